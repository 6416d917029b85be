package com.quatetec.mazusfurnaces;

import com.quatetec.mazusfurnaces.bloom.BellowsTier;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlockEntity;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;
import com.quatetec.mazusfurnaces.slag.SlagTapBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's configuration, written to {@code config/mazusfurnaces-server.properties}.
 *
 * <p>A value that cannot be read from the file falls back to the built-in default.</p>
 */
public final class ServerConfig {

    /**
     * Must stay above every field and the static block that call CONFIG. Java runs static
     * initialisers in textual order. The declaration order also sets the key order in the file:
     * configVersion, then the kilns, then the bellows, then the steam start.
     */
    private static final SimpleConfig CONFIG = new SimpleConfig("mazusfurnaces-server");

    // ---- Kilns ----

    /**
     * The configurable values of one kiln. The name of the kiln lives on the
     * {@link KilnSpec} it came from.
     */
    public record Furnace(
            KilnSpec spec,
            @Nullable ChargeFurnaceType charge,
            Supplier<Integer> maxTemperature,
            Supplier<Double> heatPerTick,
            Supplier<Double> coolPerTick,
            Supplier<Integer> minFuelTemperature,
            Supplier<Integer> maxFuelTemperature,
            @Nullable Supplier<Double> burnFactor,
            @Nullable Supplier<Integer> fuelBonus
    ) {
        public @Nullable ChargeFurnaceType charge() { return charge; }

        @Nullable
        public Supplier<Double> burnFactor() { return burnFactor; }

        @Nullable
        public Supplier<Integer> fuelBonus() { return fuelBonus; }
    }

    // ---- Bellows ----

    /** The configurable values of one {@link BellowsTier}. */
    public record Bellows(
            BellowsTier tier,
            Supplier<Integer> pumpTicks,
            Supplier<Integer> temperatureBonus,
            Supplier<Double> heatMultiplier,
            Supplier<Double> reductionMultiplier
    ) {}

    /** One entry per kiln, in the order they are synced. */
    public static final List<Furnace> FURNACES = new ArrayList<>();

    /** One entry per bellows tier, synced after the kilns. */
    public static final List<Bellows> BELLOWS = new ArrayList<>();

    /** The bloomery temperature (°C) from which the boiler makes steam and the bellows pump by themselves. */
    public static final Supplier<Integer> STEAM_START;

    // ---- Configuration version ----

    /** Version of the values in the file, used by {@link #migrateValues()}. */
    public static final Supplier<Integer> CONFIG_VERSION = CONFIG.defineInRange("configVersion", 0, 0, 1_000,
            "Vers\u00e3o do arquivo (o mod corrige sozinho padr\u00f5es antigos; n\u00e3o mude) / File version (the mod fixes old defaults by itself; don't change)");

    /**
     * Raise this together with a new step in migrateValues. A file at or above it is never
     * migrated again.
     */
    private static final int CURRENT_VERSION = 1;

    /** The bloomery's old default maxTemperature; the migration replaces it with the new default. */
    private static final int OLD_BLOOMERY_MAX = 1_300;

    static {
        // Copied so that adding the clay bloomery leaves KilnSpec.ALL as it is. The clay bloomery
        // takes the last furnace slot in the packet.
        List<KilnSpec> specs = new ArrayList<>(KilnSpec.ALL);
        specs.add(KilnSpec.CLAY_BLOOMERY);
        for (KilnSpec spec : specs) {
            String name = spec.name();
            KilnSpec.Values defaults = spec.defaults();
            // A kiln without charge has neither fuel value
            ChargeFurnaceType charge = chargeType(name);
            // For a kiln without charge, both fuel suppliers are null and no fuel keys are written
            // to the file. load then sends 0 in those slots.
            FURNACES.add(new Furnace(
                spec,
                charge,
                CONFIG.defineInRange(name + ".maxTemperature", defaults.maxTemperature(), 100, 10_000,
                    "Teto da estrutura (\u00b0C) / Highest temperature the furnace can reach (\u00b0C)"),
                CONFIG.defineInRange(name + ".heatPerTick", defaults.heatPerTick(), 0.01, 100.0,
                    "\u00b0C por tick enquanto queima, vezes o heat_rate do combust\u00edvel / \u00b0C per tick while lit, times the fuel's heat_rate"),
                CONFIG.defineInRange(name + ".coolPerTick", defaults.coolPerTick(), 0.01, 100.0,
                    "\u00b0C por tick apagado / \u00b0C per tick while out"),
                CONFIG.defineInRange(name + ".minFuelTemperature", defaults.minFuelTemperature(), 0, 100_000,
                    "S\u00f3 aceita combust\u00edveis com max_temperature a partir disso / Only takes fuels with at least this max_temperature"),
                CONFIG.defineInRange(name + ".maxFuelTemperature", defaults.maxFuelTemperature(), 0, 100_000,
                    "S\u00f3 aceita combust\u00edveis com max_temperature at\u00e9 isso (100000 = sem limite)\nOnly takes fuels with at most this max_temperature (100000 = no limit)"),
                charge == null ? null : CONFIG.defineInRange(name + ".fuelBurnFactor", charge.defaultBurnFactor(), 0.05, 10.0,
                    "Fra\u00e7\u00e3o do burn_time que cada combust\u00edvel dura aqui / Share of each fuel's burn_time it lasts here"),
                charge == null ? null : CONFIG.defineInRange(name + ".fuelBonus", charge.defaultFuelBonus(), 0, 5_000,
                    "\u00b0C somados ao max_temperature do combust\u00edvel (fole) / \u00b0C added to the fuel's max_temperature (bellows)")
            ));
        }
        for (BellowsTier tier : BellowsTier.values()) {
            String name = tier.configName();
            BellowsTier.Values defaults = tier.defaults();
            // The tier values map as follows: ticks to pumpTicks, bonus to temperatureBonus, heat
            // to heatMultiplier, cook to reductionMultiplier.
            BELLOWS.add(new Bellows(
                tier,
                CONFIG.defineInRange(name + ".pumpTicks", defaults.ticks(), 1, 12_000,
                    "Ticks que cada bombada vale (20 = 1 s) / Ticks each pump lasts (20 = 1 s)"),
                CONFIG.defineInRange(name + ".temperatureBonus", defaults.bonus(), 0, 5_000,
                    "\u00b0C somados ao teto da bloomery e ao do combust\u00edvel enquanto a bombada vale\n\u00b0C added to the bloomery's maximum and to the fuel's temperature while the pump lasts"),
                CONFIG.defineInRange(name + ".heatMultiplier", defaults.heat(), 0.1, 100.0,
                    "Multiplica o aquecimento enquanto a bombada vale / Multiplies heating while the pump lasts"),
                CONFIG.defineInRange(name + ".reductionMultiplier", defaults.cook(), 0.1, 100.0,
                    "Multiplica a velocidade da redu\u00e7\u00e3o do min\u00e9rio enquanto a bombada vale\nMultiplies how fast the ore is reduced while the pump lasts")
            ));
        }

        // Boiler and steam bellows.
        STEAM_START = CONFIG.defineInRange(BellowsTier.STEAM.configName() + ".startTemperature", SteamBellowsBlockEntity.DEFAULT_START, 0, 5_000,
                "Temperatura da bloomery (\u00b0C) a partir da qual a caldeira faz vapor e o fole bombeia sozinho\nBloomery temperature (\u00b0C) from which the boiler makes steam and the bellows pump by themselves");
    }

    // ---- Rain, charcoal mound and slag tap ----

    /** Read through {@link RainFire}. */
    public static final Supplier<Boolean> RAIN_PUTS_OUT_FIRES = CONFIG.define("rainPutsOutFires", true,
            "A chuva apaga os fogos a c\u00e9u aberto / Rain puts out the fires open to the sky");

    public static final Supplier<Integer> MOUND_PER_LOG = CONFIG.defineInRange("charcoal_mound.charcoalPerLog",
            CharcoalMoundBlockEntity.DEFAULT_PER_LOG, 1, 64,
            "Carv\u00e3o por tora carbonizada / Charcoal per charred log");

    public static final Supplier<Double> MOUND_BLOCK_CHANCE = CONFIG.defineInRange("charcoal_mound.charcoalBlockChance",
            CharcoalMoundBlockEntity.DEFAULT_BLOCK_CHANCE, 0.0, 1.0,
            "Chance de uma tora virar bloco de carv\u00e3o / Chance that a log becomes a charcoal block");

    public static final Supplier<Integer> MOUND_BURN_BASE = CONFIG.defineInRange("charcoal_mound.burnBaseSeconds",
            CharcoalMoundBlockEntity.DEFAULT_BURN_BASE, 1, 36_000,
            "Segundos de queima do monte / Seconds the mound burns");

    public static final Supplier<Integer> MOUND_BURN_PER_LOG = CONFIG.defineInRange("charcoal_mound.burnSecondsPerLog",
            CharcoalMoundBlockEntity.DEFAULT_BURN_PER_LOG, 0, 3_600,
            "Segundos somados por tora / Seconds added per log");

    public static final Supplier<Integer> SLAG_TAP_MIN_TEMPERATURE = CONFIG.defineInRange("slag_tap.tapMinTemperature",
            SlagTapBlockEntity.DEFAULT_MIN_TEMPERATURE, 0, 3_000,
            "Temperatura da fornalha (\u00b0C) a partir da qual a torneira tira esc\u00f3ria / Furnace temperature (\u00b0C) from which the tap draws slag");

    public static final Supplier<Integer> SLAG_TAP_BATCH = CONFIG.defineInRange("slag_tap.tapBatch",
            SlagTapBlockEntity.DEFAULT_BATCH, 1, 64,
            "Esc\u00f3ria tirada por lote / Slag drawn per batch");

    public static final Supplier<Integer> SLAG_TAP_SECONDS = CONFIG.defineInRange("slag_tap.tapBatchSeconds",
            SlagTapBlockEntity.DEFAULT_BATCH_SECONDS, 1, 600,
            "Segundos entre lotes / Seconds between batches");

    /** The charge of the furnace with this name, or null if it has none. */
    @Nullable
    private static ChargeFurnaceType chargeType(String name) {
        for (ChargeFurnaceType type : ChargeFurnaceType.values()) {
            // A kiln gets a charge only when its name equals a ChargeFurnaceType id exactly.
            if (type.id().equals(name)) return type;
        }
        return null;
    }

    private ServerConfig() {}

    /** Forwarded to {@link SimpleConfig#set}. */
    public static void set(String key, Object value) {
        // Only changes the value in memory. It reaches the file only through save.
        CONFIG.set(key, value);
    }

    /** Writes the config to disk; {@code apply} also re-applies it to the running game. */
    public static void save(boolean apply) {
        CONFIG.save();
        // CONFIG.save writes first, and load then clears and rereads the file. The values applied
        // are the ones just written.
        if (apply) load();
    }

    // ---- Wiring ----

    /**
     * The server's values, sent to the client. A new key must be added both in
     * {@link #load} and {@link #current} (which feed this packet) and {@link #apply}
     * (which consumes it).
     */
    public record Payload(List<float[]> values) implements CustomPacketPayload {
        public static final Type<Payload> TYPE =
                new Type<>(MazusFurnaces.id("server_config"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> write(buf, payload.values()),
                buf -> new Payload(read(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Wiring: packet, synchronisation and server-side reading. Call once at start-up. */
    public static void register() {
        // Registers the packet type so it can be sent to clients in the play phase.
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.STREAM_CODEC);

        // The server reads the file when it starts
        ServerLifecycleEvents.SERVER_STARTING.register(server -> load());

        // Also reread whenever datapacks are reloaded, before the reload syncs them to the players
        ServerLifecycleEvents.START_DATA_PACK_RELOAD.register((server, resources) -> load());

        // Back to the default values when the server stops, so stale values don't leak into the next world
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> reset());

        // Sends the server's values to the player whenever the datapack contents are synced
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register(
                (player, joined) -> ServerPlayNetworking.send(player, new Payload(current())));
    }

    /** Client side of {@link #register()}: applies what came in the packet. */
    public static void registerClient() {
        // The values are applied on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE, (payload, context) ->
                context.client().execute(() -> apply(payload.values())));

        // Disconnecting returns the client to the defaults, so the server's values
        // do not stay applied afterwards
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(ServerConfig::reset));
    }

    /**
     * Rereads the file, migrates old values if needed and applies the result to the
     * {@link KilnSpec}s, {@link ChargeFurnaceType}s, {@link BellowsTier}s and the boiler.
     */
    private static void load() {
        // Drops the cached values, so the suppliers below read the file again.
        CONFIG.reload();

        // Migrates before the suppliers are read, so the applied values are the migrated ones.
        if (migrateValues()) CONFIG.save();

        List<float[]> values = new ArrayList<>();
        for (Furnace f : FURNACES) {
            // Furnace entry layout: maxTemperature, heatPerTick, coolPerTick, minFuelTemperature,
            // maxFuelTemperature, burnFactor, fuelBonus. Every entry is 7 wide, because write and
            // read always handle 7 slots.
            values.add(new float[]{
                    f.maxTemperature().get(), f.heatPerTick().get().floatValue(),
                    f.coolPerTick().get().floatValue(),
                    f.minFuelTemperature().get(), f.maxFuelTemperature().get(),
                    f.burnFactor() == null ? 0 : f.burnFactor().get().floatValue(),
                    f.fuelBonus() == null ? 0 : f.fuelBonus().get()});
        }
        for (Bellows t : BELLOWS) {
            // Slots 0, 3, 4 and 6 go over the wire as varints, and slots 1, 2 and 5 as floats.
            // That is why the bellows put the integer bonus in slot 3 and the multipliers in slots
            // 1 and 2, out of record order.
            values.add(new float[]{
                    t.pumpTicks().get(), t.heatMultiplier().get().floatValue(),
                    t.reductionMultiplier().get().floatValue(),
                    t.temperatureBonus().get(), 0, 0, 0});
        }
        // The boiler's start temperature travels as one more entry of the same width;
        // only its first slot is used
        values.add(new float[]{STEAM_START.get(), 0, 0, 0, 0, 0, 0});

        apply(values);
    }

    /**
     * Writes these values into the game: one entry per furnace, then one per bellows,
     * then the boiler's start temperature.
     */
    private static void apply(List<float[]> values) {
        // Both bounds are checked. If the list is shorter, the kilns past its end keep their
        // current values.
        for (int i = 0; i < FURNACES.size() && i < values.size(); i++) {
            Furnace f = FURNACES.get(i);
            float[] v = values.get(i);
            f.spec().set(new KilnSpec.Values(
                    (int) v[0], v[1], v[2], (int) v[3], (int) v[4]));
            // A kiln without charge ignores slots 5 and 6.
            if (f.charge() != null) f.charge().set(v[5], (int) v[6]);
        }
        // Bellows entries start right after the furnaces. With 5 furnaces and 3 tiers, the bellows
        // are entries 5 to 7 and the steam start is entry 8.
        for (int i = 0; i < BELLOWS.size() && FURNACES.size() + i < values.size(); i++) {
            float[] v = values.get(FURNACES.size() + i);
            BELLOWS.get(i).tier().set(new BellowsTier.Values(
                    (int) v[0], (int) v[3], v[1], v[2]));
        }
        // The steam start is only set when an entry follows the bellows.
        if (values.size() > FURNACES.size() + BELLOWS.size()) {
            SteamBellowsBlockEntity.setStartTemperature(
                    (int) values.get(FURNACES.size() + BELLOWS.size())[0]);
        }
    }

    /**
     * Brings a config written by an earlier version up to the current one.
     *
     * <p>A bloomery maxTemperature still at {@link #OLD_BLOOMERY_MAX} becomes the new default;
     * any other custom value is kept and a warning is logged.</p>
     *
     * @return whether the file has to be saved back
     */
    static boolean migrateValues() {
        // A file without configVersion reads as 0 and is migrated. Once the version is written,
        // this returns straight away.
        if (CONFIG_VERSION.get() >= CURRENT_VERSION) return false;

        for (Furnace f : FURNACES) {
            // Compared by identity: only the bloomery is migrated, not the clay bloomery.
            if (f.spec() != KilnSpec.BLOOMERY) continue;
            int current = f.maxTemperature().get();
            int target = KilnSpec.BLOOMERY.defaults().maxTemperature();
            // Only the exact old default, 1300, is replaced. A fresh file already holds the new
            // default and logs nothing.
            if (current == OLD_BLOOMERY_MAX) {
                CONFIG.set(KilnSpec.BLOOMERY.name() + ".maxTemperature", target);
                MazusFurnaces.LOGGER.info(
                        "Mazu's Furnaces: bloomery maxTemperature {} -> {} (new default: the bloomery needs bellows to reach iron)",
                        current, target);
            } else if (current != target) {
                MazusFurnaces.LOGGER.warn(
                        "Mazu's Furnaces: bloomery maxTemperature kept at {} (custom value; the new default is {})",
                        current, target);
            }
        }

        // The version is written even when a custom value was kept. This way the warning is logged
        // only once and the file is saved.
        CONFIG.set("configVersion", CURRENT_VERSION);
        return true;
    }

    /** Puts every value back to its built-in default. */
    private static void reset() {
        KilnSpec.resetAll();
        BellowsTier.resetAll();
        // Must match the default of STEAM_START, 300.
        SteamBellowsBlockEntity.setStartTemperature(SteamBellowsBlockEntity.DEFAULT_START);
        ChargeFurnaceType.resetAll();
    }

    /** Takes the game's values for sending to the client. */
    private static List<float[]> current() {
        // Reads the values the game is actually using, not the file. This includes values the
        // client has received.
        List<float[]> values = new ArrayList<>();
        for (Furnace f : FURNACES) {
            KilnSpec spec = f.spec();
            values.add(new float[]{
                    spec.maxTemperature(), spec.heatPerTick(), spec.coolPerTick(),
                    spec.minFuelTemperature(), spec.maxFuelTemperature(),
                    f.charge() == null ? 0 : f.charge().burnFactor(),
                    f.charge() == null ? 0 : f.charge().fuelBonus()});
        }
        for (Bellows b : BELLOWS) {
            BellowsTier t = b.tier();
            values.add(new float[]{t.ticks(), t.heat(), t.cook(), t.bonus(), 0, 0, 0});
        }
        values.add(new float[]{
            SteamBellowsBlockEntity.startTemperature(), 0, 0, 0, 0, 0, 0});
        return values;
    }

    private static void write(RegistryFriendlyByteBuf buf, List<float[]> values) {
        // The entry count comes first. read uses it to size the list.
        buf.writeVarInt(values.size());
        for (float[] v : values) {
            // The integer slots are truncated by the cast. A value of 1.9 would arrive as 1.
            buf.writeVarInt((int) v[0]);
            buf.writeFloat(v[1]);
            buf.writeFloat(v[2]);
            buf.writeVarInt((int) v[3]);
            buf.writeVarInt((int) v[4]);
            buf.writeFloat(v[5]);
            buf.writeVarInt((int) v[6]);
        }
    }

    private static List<float[]> read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<float[]> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // The slot order must match write exactly: varint, float, float, varint, varint,
            // float, varint.
            values.add(new float[]{
                    buf.readVarInt(), buf.readFloat(), buf.readFloat(),
                    buf.readVarInt(), buf.readVarInt(), buf.readFloat(),
                    buf.readVarInt()});
        }
        return values;
    }
}

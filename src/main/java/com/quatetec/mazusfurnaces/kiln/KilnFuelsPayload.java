/*
 * Carries the server's resolved kiln fuel table to each client. On every data pack sync the server
 * builds a payload from KilnFuel.table() and sends it; the client receiver decodes it and hands
 * the map to KilnFuel.setTable. The codec writes a count, then one fixed-order record per item,
 * and read must consume fields in exactly that order.
 */
package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.MazusFurnaces;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;

/**
 * A tabela de combustíveis ({@link KilnFuel}) enviada do servidor para o cliente a cada sincronização de datapacks.
 */
public record KilnFuelsPayload(Map<Item, KilnFuel> fuels) implements CustomPacketPayload {

    public static final Type<KilnFuelsPayload> TYPE = new Type<>(MazusFurnaces.id("kiln_fuels"));
    public static final StreamCodec<RegistryFriendlyByteBuf, KilnFuelsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Registra o pacote e o envio da tabela a cada jogador quando os datapacks são sincronizados. */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, STREAM_CODEC);
        // The joined flag is ignored, so the full table is sent both when a player joins and on
        // each reload.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register((player, joined) ->
                ServerPlayNetworking.send(player, new KilnFuelsPayload(KilnFuel.table())));
    }

    /** Só no cliente: aplica a tabela recebida. */
    public static void registerClient() {
        // The receiver runs off the client's main thread; execute defers the table swap to the
        // client's own thread.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                context.client().execute(() -> KilnFuel.setTable(payload.fuels())));
    }

    private static void write(RegistryFriendlyByteBuf buf, KilnFuelsPayload payload) {
        // The count comes first so read knows how many records follow and can presize its map.
        buf.writeVarInt(payload.fuels().size());
        payload.fuels().forEach((item, fuel) -> {
            // Items travel as numeric registry ids, so server and client must share the same item
            // registry order.
            buf.writeVarInt(BuiltInRegistries.ITEM.getId(item));
            buf.writeVarInt(fuel.burnTime());
            buf.writeVarInt(fuel.maxTemperature());
            buf.writeFloat(fuel.heatRate());
        });
    }

    private static KilnFuelsPayload read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<Item, KilnFuel> fuels = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // Fields are read back in write order: id, burn time, max temperature, then the float
            // heat rate.
            Item item = BuiltInRegistries.ITEM.byId(buf.readVarInt());
            fuels.put(item, new KilnFuel(buf.readVarInt(), buf.readVarInt(), buf.readFloat()));
        }
        return new KilnFuelsPayload(fuels);
    }
}

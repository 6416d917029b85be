package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.RainFire;
import com.quatetec.mazusfurnaces.api.FurnaceProduct;
import com.quatetec.mazusfurnaces.api.IronProduct;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A clay bloomery's contents: one charge and a few pieces of fuel. Burning fuel,
 * optionally fanned by bellows, heats the charge until it becomes a bloom of iron
 * and the clay cracks open. Open-air: rain puts the fire out.
 */
public class ClayBloomeryBlockEntity extends BlockEntity {
    /**
     * Pieces waiting in the fuel list, not counting the one burning.
     */
    public static final int MAX_FUEL = 4;
    /** Temperature the charge needs before it starts cooking. */
    public static final int MIN_TEMPERATURE = 1100;
    /** Cooking progress needed before the bloom is done and the clay cracks. */
    public static final int COOK_TICKS = 2400;
    /** Slag added to the bloom when sulfurous fuel was burned under the charge. */
    public static final int SLAG_WITH_COAL = 4;
    /** Block event id syncing the hot flag. */
    private static final int EVENT_HOT = 1;
    /** Block event id syncing drying progress. */
    public static final int EVENT_DRYING = 2;
    /** Ticks after the bloom is ready before the bloomery counts as cooled. */
    public static final int SLAG_COOL_TICKS = 2400;

    /** Ticks a freshly placed bloomery takes to dry. */
    public static final int DRY_TICKS = 1200;

    /** Ores it will smelt. */
    public static final TagKey<Item> ORES = TagKey.create(Registries.ITEM, MazusFurnaces.id("clay_bloomery_ores"));
    /** Sulfur-bearing fuels; burning them under an ore charge leaves slag in the bloom. */
    public static final TagKey<Item> SULFUROUS = TagKey.create(Registries.ITEM, MazusFurnaces.id("sulfurous_fuels"));

    /**
     * The charge, one item, until it cooks.
     */
    private ItemStack ore = ItemStack.EMPTY;
    /**
     * Set when cooking finishes, and cleared by takeDrops().
     */
    private ItemStack product = ItemStack.EMPTY;
    /** Whether the temperature is at least the minimum; synced to clients. */
    private boolean hot;
    private final List<ItemStack> fuel = new ArrayList<>();
    /**
     * Taken off the front of the fuel list, and EMPTY when nothing burns.
     */
    private ItemStack burning = ItemStack.EMPTY;
    private int burnLeft;
    /**
     * Starts at, and never cools below, 20.
     */
    private float temperature = KilnSpec.AMBIENT;
    private int progress;
    private boolean ready;
    private boolean sulfur;
    /** Ticks spent drying. */
    private int drying;
    /** Ticks left on the current bellows pump, with the tier that pumped it. */
    private int pumping;
    private BellowsTier pumpTier = BellowsTier.IRON;
    /**
     * Ticks since the bloom was finished, capped at SLAG_COOL_TICKS.
     */
    private int readyTicks;
    // Fractional cooking progress carried between ticks, so bellows speed-ups
    // add up to whole progress steps.
    private float cookCarry;
    // Whether the too-cold warning has already been shown.
    private boolean coldWarned;

    public ClayBloomeryBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.CLAY_BLOOMERY_BLOCK_ENTITY.get(), pos, state);
    }

    /** Current temperature in degrees. */
    public float temperature() {
        return temperature;
    }

    public int progress() {
        return progress;
    }

    public boolean isReady() {
        return ready;
    }

    /** Whether fuel is currently burning. */
    public boolean isBurning() {
        return burnLeft > 0;
    }

    public boolean hasOre() {
        return !ore.isEmpty();
    }

    /** Whether the bloomery is hot; synced to clients. */
    public boolean isHot() {
        return hot;
    }

    /** What the bloomery will take as a charge: ore, or a furnace product. */
    public static boolean isCharge(ItemStack stack) {
        return stack.is(ORES) || FurnaceProduct.is(stack);
    }

    public int fuelCount() {
        return fuel.size();
    }

    /** Pumps the bellows at iron tier. */
    public void pump() {
        pump(BellowsTier.IRON);
    }

    /** Pumps the bellows at the given tier. A weaker tier doesn't override a
     *  stronger one while that one is still pumping. */
    public void pump(BellowsTier tier) {
        // A weaker tier is ignored while a stronger pump is still running. The same tier, a
        // stronger one, or one with an equal bonus restarts the count at its own tick length.
        if (pumping > 0 && tier != pumpTier && tier.bonus() < pumpTier.bonus()) return;
        pumping = tier.ticks();
        pumpTier = tier;
        setChanged();
    }

    /**
     * The highest temperature reachable with the fuel currently burning, capped
     * by the bloomery's own limit and raised by the bellows bonus. Zero when
     * nothing is burning.
     */
    public int ceiling() {
        if (burnLeft <= 0) return 0;
        KilnFuel f = KilnFuel.of(burning);
        int bonus = pumping > 0 ? pumpTier.bonus() : 0;
        // This must match the target used in tick(), or tooCold() and the warning disagree with
        // the real heating. Fuel with no KilnFuel entry caps at 20. The bellows bonus lifts both
        // limits.
        return Math.min(KilnSpec.CLAY_BLOOMERY.maxTemperature() + bonus,
                (f == null ? KilnSpec.AMBIENT : f.maxTemperature()) + bonus);
    }

    /** A charge waiting in here that the current fire can't bring to cooking heat. */
    public boolean tooCold() {
        int ceiling = ceiling();
        // A ceiling of zero means no fire, which doesn't count as too cold.
        return !ore.isEmpty() && !ready && ceiling > 0 && ceiling < MIN_TEMPERATURE;
    }

    /** The too-cold line, naming the cap and whether the bellows can reach it. */
    public Component coldMessage() {
        int ceiling = ceiling();
        // Point to the bellows when they alone would lift the ceiling past the minimum.
        String key = pumping == 0 && ceiling + BellowsTier.maxBonus() >= MIN_TEMPERATURE
                ? "message.mazusfurnaces.clay_bloomery.too_cold"
                : "message.mazusfurnaces.clay_bloomery.too_cold_fuel";
        return Component.translatable(key, ceiling, MIN_TEMPERATURE);
    }

    /** Whether the bellows are currently pumping. */
    public boolean isPumped() {
        return pumping > 0;
    }

    /** The pump tier behind the current draft. */
    public BellowsTier pumpTier() {
        return pumpTier;
    }

    /** Block event parameter for the drying ticks, at 20-tick resolution. */
    public static int dryingParam(int dryingTicks) {
        // The client multiplies this back by 20, so it sees drying rounded down to a whole second.
        // For example, 1210 ticks is sent as 60 and read back as 1200.
        return dryingTicks / 20;
    }

    /** Drying progress as a percentage, 0-100. */
    public int dryPercent() {
        // For example, 600 of 1200 ticks gives 50. The clamp holds the value at 100 if drying runs
        // past DRY_TICKS.
        return Math.min(100, drying * 100 / DRY_TICKS);
    }

    /** Fuel accepted by the clay bloomery's kiln spec. */
    public static boolean acceptsFuel(ItemStack stack) {
        return KilnSpec.CLAY_BLOOMERY.acceptsFuel(stack);
    }

    public boolean addFuel(ItemStack stack) {
        // Only one item is taken, as a copy. The caller's stack is not shrunk here.
        if (ready || fuel.size() >= MAX_FUEL || !acceptsFuel(stack)) return false;
        fuel.add(stack.copyWithCount(1));
        setChanged();
        return true;
    }

    public boolean addOre(ItemStack stack) {
        // The charge slot stays closed while a finished bloom is inside, until takeDrops() clears
        // it.
        if (ready || !ore.isEmpty() || !isCharge(stack)) return false;
        ore = stack.copyWithCount(1);
        setChanged();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  ClayBloomeryBlockEntity be) {
        be.tick(level, pos, state);
    }

    private void tick(Level level, BlockPos pos, BlockState state) {
        boolean changed = false;
        // Freshly placed walls dry out over DRY_TICKS.
        if (!state.getValue(ClayBloomeryBlock.DRY)) {
            // Sync drying progress to clients once a second.
            if (++drying % 20 == 0) level.blockEvent(pos, state.getBlock(), EVENT_DRYING, dryingParam(drying));
            if (drying >= DRY_TICKS) {
                // Keep the local state in step, or the LIT/READY/COOLED update below would write
                // back DRY=false.
                state = state.setValue(ClayBloomeryBlock.DRY, true);
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(pos, state, Block.UPDATE_ALL);
                dried(level, pos);
            }
            setChanged();
        }

        // The bloomery is open to the sky, so rain (when rainPutsOutFires) puts the fire out and
        // keeps new fuel from catching.
        boolean rain = RainFire.enabled() && level.isRainingAt(pos.above(2));
        if (rain && burnLeft > 0) {
            burnLeft = 0;
            // The burning piece is lost, not returned to the fuel list.
            burning = ItemStack.EMPTY;
            rainedOut(level, pos);
            changed = true;
        }

        if (burnLeft <= 0 && !fuel.isEmpty() && !rain) {
            burning = fuel.remove(0);
            KilnFuel f = KilnFuel.of(burning);
            // Fuel with no KilnFuel entry is used up with no burn time, and the next piece is
            // tried on the following tick.
            burnLeft = f == null ? 0 : f.burnTime();
            changed = true;
        }

        KilnSpec spec = KilnSpec.CLAY_BLOOMERY;
        if (burnLeft > 0) {
            // The count drops before heating, so the last tick still heats before the burning slot
            // is cleared below.
            burnLeft--;
            KilnFuel f = KilnFuel.of(burning);
            // Bellows raise the target and speed up heating; cooling toward a
            // lower target stays at the normal rate.
            int bonus = pumping > 0 ? pumpTier.bonus() : 0;
            float target = Math.min(spec.maxTemperature() + bonus,
                    (f == null ? KilnSpec.AMBIENT : f.maxTemperature()) + bonus);
            float rate = spec.heatPerTick() * (f == null ? 1f : f.heatRate())
                    * (pumping > 0 ? pumpTier.heat() : 1f);
            // Move toward the target from either side without overshooting it.
            temperature = temperature < target ? Math.min(target, temperature + rate)
                    : Math.max(target, temperature - spec.coolPerTick());
            // Sulfurous fuel taints an ore charge; the slag is added when the bloom is taken.
            if (!ore.isEmpty() && !ready && !FurnaceProduct.is(ore) && burning.is(SULFUROUS)) sulfur = true;
            if (burnLeft == 0) burning = ItemStack.EMPTY;
            changed = true;
        } else if (temperature > KilnSpec.AMBIENT) {
            temperature = Math.max(KilnSpec.AMBIENT, temperature - spec.coolPerTick());
            changed = true;
        }

        // Counts only up to SLAG_COOL_TICKS, which sets the COOLED state.
        if (ready && readyTicks < SLAG_COOL_TICKS) {
            readyTicks++;
            changed = true;
        }

        if (!ore.isEmpty() && !ready && temperature >= MIN_TEMPERATURE) {
            // The fractional carry keeps a non-integer bellows rate exact. At 1.5 per tick, steps
            // alternate 1, 2, 1, 2.
            cookCarry += pumping > 0 ? pumpTier.cook() : 1f;
            int step = (int) cookCarry;
            cookCarry -= step;
            progress += step;
            if (progress >= COOK_TICKS) {
                ready = true;
                // A furnace product charge comes back as itself; ore becomes fresh iron.
                product = FurnaceProduct.is(ore) ? ore : freshIron(level);
                ore = ItemStack.EMPTY;
                crackOpen(level, pos, state);
            }
            changed = true;
        }

        // Warn nearby players once when the charge can't reach cooking heat and
        // the temperature has levelled off at the ceiling.
        if (tooCold() && temperature >= ceiling() - 0.5f) {
            // Send only once per arming, not every tick while it stays cold.
            if (!coldWarned) {
                coldWarned = true;
                Component msg = coldMessage();
                for (Player player : level.players())
                    if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64)
                        player.sendOverlayMessage(msg);
            }
        } else if (pumping > 0 || burnLeft <= 0) {
            // Re-arm the warning while pumping or once the fire is out.
            coldWarned = false;
        }

        // Decrement after every use this tick, so a pump of N ticks affects exactly N ticks.
        if (pumping > 0) pumping--;

        boolean cooled = ready && readyTicks >= SLAG_COOL_TICKS;
        boolean nowHot = temperature >= MIN_TEMPERATURE;
        if (nowHot != hot) {
            hot = nowHot;
            // Send only on change, so clients get one event per crossing of MIN_TEMPERATURE.
            level.blockEvent(pos, state.getBlock(), EVENT_HOT, hot ? 1 : 0);
        }
        boolean lit = burnLeft > 0;
        // Write the block only when a property differs, to avoid a block update every tick.
        if (state.getValue(ClayBloomeryBlock.LIT) != lit
                || state.getValue(ClayBloomeryBlock.READY) != ready
                || state.getValue(ClayBloomeryBlock.COOLED) != cooled) {
            level.setBlock(pos, state.setValue(ClayBloomeryBlock.LIT, lit)
                            .setValue(ClayBloomeryBlock.READY, ready)
                            .setValue(ClayBloomeryBlock.COOLED, cooled),
                    Block.UPDATE_ALL);
        }

        if (changed) setChanged();
    }

    private ItemStack freshIron(Level level) {
        ItemStack iron = new ItemStack(IronProduct.get());
        FurnaceProduct piece = FurnaceProduct.of(iron);
        // Merging into an empty stack at the current temperature gives a fresh piece. Without a
        // FurnaceProduct, it stays a plain item.
        return piece == null ? iron : piece.merge(ItemStack.EMPTY, iron, temperature, level);
    }

    /** Sound and smoke when rain puts the fire out. */
    private static void rainedOut(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 1.0f);
        if (level instanceof ServerLevel server)
            server.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1.46875,
                    pos.getZ() + 0.5, 8, 0.15, 0.1, 0.15, 0.02);
    }

    /** Sound and steam when the walls finish drying. */
    private static void dried(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.DECORATED_POT_HIT, SoundSource.BLOCKS, 0.8f, 1.5f);
        if (level instanceof ServerLevel server)
            server.sendParticles(ParticleTypes.WHITE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.7,
                    pos.getZ() + 0.5, 12, 0.3, 0.4, 0.3, 0.01);
    }

    /** Sounds and lava at the front when the finished bloomery cracks open. */
    private static void crackOpen(Level level, BlockPos pos, BlockState state) {
        level.playSound(null, pos, SoundEvents.DECORATED_POT_HIT, SoundSource.BLOCKS, 1.2f, 0.6f);
        level.playSound(null, pos, SoundEvents.DECORATED_POT_SHATTER, SoundSource.BLOCKS, 0.5f, 1.4f);
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY_LAVA, SoundSource.BLOCKS, 0.9f, 0.8f);
        level.playSound(null, pos, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.8f, 0.9f);

        if (level instanceof ServerLevel server) {
            Direction facing = state.getValue(ClayBloomeryBlock.FACING);
            // Places the lava just inside the front face.
            double x = pos.getX() + 0.5 + facing.getStepX() * 0.45;
            double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.45;
            server.sendParticles(ParticleTypes.LAVA, x, pos.getY() + 0.35, z, 6, 0.08, 0.1, 0.08, 0.0);
            server.sendParticles(ParticleTypes.DRIPPING_LAVA, x, pos.getY() + 0.3, z, 4, 0.1, 0.12, 0.1, 0.0);
        }
    }

    /** Empties the bloomery and returns its contents: the finished iron (with slag
     *  if sulfur got in) or the uncooked charge, plus any unburned fuel. */
    public List<ItemStack> takeDrops(Level level) {
        List<ItemStack> drops = new ArrayList<>();
        if (ready) {
            // If no product was stored, fresh iron is made at the current temperature.
            ItemStack iron = product.isEmpty() ? freshIron(level) : product.copy();
            FurnaceProduct piece = FurnaceProduct.of(iron);
            if (piece != null) {
                // Stamps the bloom with the current temperature and game time.
                piece.setTemperature(iron, temperature, level.getGameTime());
                if (sulfur) piece.addSlag(iron, SLAG_WITH_COAL);
            }
            drops.add(iron);
            // Slag that can't be added to the iron is dropped as its own stack.
            if (piece == null && sulfur) drops.add(new ItemStack(ModRegistries.SULFUR_SLAG.get(), SLAG_WITH_COAL));
        } else if (!ore.isEmpty()) {
            drops.add(ore);
        }
        // Only waiting fuel is returned. The piece already burning is kept.
        drops.addAll(fuel);
        // The fire, temperature and drying are left as they are. Only the contents and cooking
        // state reset.
        ore = ItemStack.EMPTY;
        product = ItemStack.EMPTY;
        fuel.clear();
        ready = false;
        readyTicks = 0;
        sulfur = false;
        progress = 0;
        setChanged();
        return drops;
    }

    // Drops the contents into the world.
    public void dropContents(ServerLevel level, BlockPos pos) {
        for (ItemStack stack : takeDrops(level))
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, stack);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            // Read before dropContents resets it.
            boolean ready = isReady();
            dropContents(server, pos);
            // Return the tuyere if one was fitted.
            if (state.getValue(ClayBloomeryBlock.TUYERE))
                Containers.dropItemStack(server, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, new ItemStack(ModRegistries.TUYERE.get()));
            // The clay walls break into 4-8 cob bricks.
            int bricks = ClayBloomeryBlock.MIN_BRICKS_BACK
                    + server.getRandom().nextInt(ClayBloomeryBlock.MAX_BRICKS_BACK - ClayBloomeryBlock.MIN_BRICKS_BACK + 1);
            Containers.dropItemStack(server, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, new ItemStack(ModRegistries.COB_BRICK.get(), bricks));
            server.playSound(null, pos, SoundEvents.DECORATED_POT_SHATTER, SoundSource.BLOCKS, 1.0f, 0.6f);
            // Sparks if a finished bloom was inside.
            if (ready)
                server.sendParticles(ModRegistries.SPARK.get(), pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, 20, 0.25, 0.15, 0.25, 0.15);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        // Empty stacks are left out. loadAdditional reads a missing key back as EMPTY.
        if (!ore.isEmpty()) tag.store("Ore", ItemStack.CODEC, ore);
        if (!product.isEmpty()) tag.store("Product", ItemStack.CODEC, product);
        tag.putBoolean("Hot", hot);
        // Written in order, because fuel burns first-added first.
        var fuelOut = tag.list("Fuel", ItemStack.CODEC);
        fuel.forEach(fuelOut::add);
        if (!burning.isEmpty()) tag.store("Burning", ItemStack.CODEC, burning);
        tag.putInt("BurnLeft", burnLeft);
        tag.putFloat("Temperature", temperature);
        tag.putInt("Progress", progress);
        tag.putBoolean("Ready", ready);
        tag.putBoolean("Sulfur", sulfur);
        tag.putInt("ReadyTicks", readyTicks);
        tag.putInt("Drying", drying);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client gets only the hot flag and drying progress. The marker tells loadAdditional
        // to take the short path, so client fields outside the tag are not reset.
        CompoundTag tag = new CompoundTag();
        tag.putInt("UpdateTag", 1);
        tag.putBoolean("Hot", hot);
        tag.putInt("Drying", drying);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_HOT) {
            // Mirrors the EVENT_HOT sent from tick().
            hot = param != 0;
            return true;
        }
        if (id == EVENT_DRYING) {
            // Undoes dryingParam(), giving a multiple of 20.
            drying = param * 20;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    private void handleUpdateTag(ValueInput tag) {
        hot = tag.getBooleanOr("Hot", false);
        drying = tag.getIntOr("Drying", 0);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        // saveAdditional never writes UpdateTag, so a saved tag always takes the full path.
        if (tag.getIntOr("UpdateTag", 0) == 1) {
            handleUpdateTag(tag);
            return;
        }
        super.loadAdditional(tag);
        ore = tag.read("Ore", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        product = tag.read("Product", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        hot = tag.getBooleanOr("Hot", false);
        // Clear first, or a reload would append to fuel already held.
        fuel.clear();
        tag.listOrEmpty("Fuel", ItemStack.CODEC).forEach(fuel::add);
        burning = tag.read("Burning", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        burnLeft = tag.getIntOr("BurnLeft", 0);
        // 20 is the ambient floor that cooling stops at.
        temperature = tag.getFloatOr("Temperature", KilnSpec.AMBIENT);
        progress = tag.getIntOr("Progress", 0);
        ready = tag.getBooleanOr("Ready", false);
        sulfur = tag.getBooleanOr("Sulfur", false);
        readyTicks = tag.getIntOr("ReadyTicks", 0);
        drying = tag.getIntOr("Drying", 0);
    }
}

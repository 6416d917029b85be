/*
 * Runs a fuel-fired kiln block: each server tick burns fuel, moves the chamber temperature toward
 * what the fuel allows, cooks the input into the result slot once it is hot enough, and, on kilns
 * with an upgraded spec, builds wear while the chamber runs past the safe temperature until the
 * kiln crumbles. serverTick drives all of this in a fixed order. It shares the slot list and the
 * heat, fuel, cook and wear fields with the container, face-access, persistence and GUI data
 * methods. Clients get a trimmed update tag with just the shown input, result and overheat flag,
 * which loadAdditional routes to handleUpdateTag instead of the full load. Wear also travels with
 * the item through a custom data component.
 */
package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.ModAdvancements;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractKilnBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;

    /**
     * Face slot tables returned by getSlotsForFace: input from above, fuel from the sides, and
     * result plus fuel from below, where canTakeItemThroughFace limits what leaves. The upgrade
     * slot is in no table, so hoppers and pipes never reach it.
     */
    private static final int[] SLOTS_UP = new int[] {SLOT_INPUT};
    private static final int[] SLOTS_SIDES = new int[] {SLOT_FUEL};
    private static final int[] SLOTS_DOWN = new int[] {SLOT_RESULT, SLOT_FUEL};

    /** Extra slot for the upgrade item, present only on kilns that have an upgraded spec. */
    public static final int SLOT_UPGRADE = 3;

    /** Wear amount at which the kiln crumbles. */
    public static final float MAX_WEAR = 24000.0F;

    /**
     * Base spec; spec() swaps in upgradedSpec only while an upgrade item sits in the upgrade slot.
     */
    private final KilnSpec spec;

    /** Spec the kiln takes on once an upgrade item sits in the upgrade slot, if any. */
    @Nullable private final KilnSpec upgradedSpec;

    /**
     * Three slots (input, fuel, result), or four when an upgraded spec exists; loadAdditional
     * reallocates at the same size.
     */
    private NonNullList<ItemStack> items;

    /** Accumulated heat stress; {@link #MAX_WEAR} crumbles the kiln. */
    private float wear;

    /** Last visual crack stage broadcast to clients, or -1 if none. */
    private int lastCrackStage = -1;

    /** Ticks remaining on the currently combusting fuel item. */
    private int litTime;

    /** Burn time of the currently combusting fuel item, for rendering. */
    private int litDuration;

    /** Max temperature the current fuel item can bring the chamber to, in °C. */
    private int fuelTemperature;

    /** Heat rate multiplier of the current fuel item. */
    private float fuelHeatRate = 1.0F;

    /** Chamber temperature in °C; follows {@link #fuelTemperature} as it warms or cools. */
    private float temperature = KilnSpec.AMBIENT;

    /** Progress on the current cook, advanced by the spec's temperature-dependent speed multiplier. */
    private float cookProgress;

    /** Total ticks needed for the current recipe. */
    private int cookTotal;

    /** Minimum temperature the current recipe needs to run, synced to the GUI. */
    private int recipeMinTemperature;

    /** Experience stored up in the kiln, awarded to a player or dropped when the kiln is removed. */
    private float storedExperience;

    /** Last items broadcast to clients, to avoid redundant block updates. */
    @Nullable private Item lastSyncedInput;

    @Nullable private Item lastSyncedResult;

    /**
     * Overheat flag as last broadcast; a flip alone triggers a block update so clients see the new
     * state.
     */
    private boolean lastSyncedOverheating;

    /** Overheating flag as last received from the server, for client-side rendering. */
    private boolean clientOverheating;

    /** Items of the last received server sync, for client-side rendering. */
    private ItemStack clientInput = ItemStack.EMPTY;

    /**
     * Like clientInput, holds a one-item copy, since getUpdateTag trims the count before sending.
     */
    private ItemStack clientResult = ItemStack.EMPTY;

    protected AbstractKilnBlockEntity(
            BlockEntityType<?> type, BlockPos pos, BlockState state, KilnSpec spec) {
        // Kiln without an upgrade path: no fourth slot, and canOverheat stays false.
        this(type, pos, state, spec, null);
    }

    protected AbstractKilnBlockEntity(
            BlockEntityType<?> type,
            BlockPos pos,
            BlockState state,
            KilnSpec spec,
            @Nullable KilnSpec upgradedSpec) {
        super(type, pos, state);
        this.spec = spec;
        this.upgradedSpec = upgradedSpec;
        // SLOT_UPGRADE + 1 gives four slots, so index 3 exists only when an upgraded spec can
        // apply; isUpgraded checks the size before reading it.
        this.items =
                NonNullList.withSize(upgradedSpec != null ? SLOT_UPGRADE + 1 : 3, ItemStack.EMPTY);
    }

    public KilnSpec spec() {
        // Recomputed on each call from the upgrade slot, so taking the upgrade item out reverts
        // heat rates, accepted fuel and the safe limit at once.
        return isUpgraded() ? upgradedSpec : spec;
    }

    /** Whether this kiln has an upgraded spec at all, and can thereby overheat. */
    protected boolean canOverheat() {
        return upgradedSpec != null;
    }

    /** Whether the chamber is past the kiln's safe temperature, and thereby accumulating wear. */
    public boolean isOverheating() {
        // Measured against spec(), so the limit is the upgraded spec's while the upgrade is in and
        // the base spec's otherwise.
        return canOverheat() && temperature > spec().maxTemperature();
    }

    /** Client-side overheat state, as last synced with the block entity data packet. */
    public boolean isClientOverheating() {
        return clientOverheating;
    }

    public float temperature() {
        return temperature;
    }

    /** Fraction of the way to crumbling. */
    public float wearFraction() {
        // Ranges 0 to 1 for wear up to MAX_WEAR; e.g. 6000 wear gives 0.25.
        return wear / MAX_WEAR;
    }

    /** Eases accumulated wear by the given amount, if there's any to ease. */
    public boolean repair(float amount) {
        // Nothing to ease: returns false without marking the block entity changed.
        if (wear <= 0.0F) {
            return false;
        }

        // Clamped at zero, so a repair larger than the wear leaves exactly 0; the next tick's
        // refreshCracks then drops the stage to -1 and clears the overlay.
        wear = Math.max(0.0F, wear - amount);
        setChanged();
        return true;
    }

    private boolean isUpgraded() {
        return upgradedSpec != null
                && items.size() > SLOT_UPGRADE
                && ChargeFurnaceType.isUpgrade(items.get(SLOT_UPGRADE));
    }

    /** Accumulates {@link #wear} while the chamber is past the safe temperature; crumbles the kiln at {@link #MAX_WEAR}. */
    private void overheat(Level level, BlockPos pos) {
        // Excess over the current spec's safe limit; when not overheating, cracks are still
        // refreshed so a repair shows up.
        float excess = temperature - spec().maxTemperature();
        if (!canOverheat() || excess <= 0.0F) {
            refreshCracks(level, pos, false);
            return;
        }

        // One wear per 100 °C of excess each tick: 300 °C over adds 3, so from zero wear the kiln
        // crumbles after 8000 ticks at that heat.
        wear += excess / 100.0F;
        if (wear >= MAX_WEAR) {
            // Returns straight after crumbling; serverTick then finds the block gone and stops.
            crumble(level, pos);
            return;
        }

        refreshCracks(level, pos, true);
    }

    /** Broadcasts progressive cracking, and the odd creak on top of it. */
    private void refreshCracks(Level level, BlockPos pos, boolean overheating) {
        // Ten stages 0 to 9 from the wear fraction, e.g. 6000 wear gives (int) 2.5 = 2; wear at or
        // below zero maps to -1, which clears the overlay.
        int stage = wear <= 0.0F ? -1 : Math.min(9, (int) (wear / MAX_WEAR * 10));
        // Skips an unchanged stage, but re-sends a shown stage every 200 game ticks so clients
        // keep getting it.
        if (stage == lastCrackStage && (stage < 0 || level.getGameTime() % 200L != 0L)) {
            return;
        }

        // played on rising transitions only, and only while actually overheating
        if (overheating && stage > lastCrackStage && lastCrackStage >= 0) {
            level.playSound(
                    null,
                    pos,
                    SoundEvents.DECORATED_POT_HIT,
                    SoundSource.BLOCKS,
                    0.8F,
                    0.6F);
        }

        // Stored before broadcasting so the next call compares against it; the field is not saved,
        // so after a load it starts at -1 and the first tick with wear re-sends the stage.
        lastCrackStage = stage;
        for (BlockPos part : crackedParts(pos)) {
            // Each part uses its own id from crackId, so the overlays of several parts don't
            // replace each other.
            level.destroyBlockProgress(crackId(part), part, stage);
        }

        setChanged();
    }

    /** The kiln crumbles: contents spill, parts break, and the block comes apart. */
    private void crumble(Level level, BlockPos pos) {
        BlockState state = getBlockState();
        // Contents drop before the blocks are removed, while this container still holds them.
        Containers.dropContents(level, pos, this);
        if (level instanceof ServerLevel server) {
            ModAdvancements.awardNearby(server, pos, 16, "crumbled");
        }

        level.playSound(null, pos, SoundEvents.DECORATED_POT_SHATTER, SoundSource.BLOCKS, 1.0F, 0.7F);

        // clear the crack overlay and show break particles for every part
        List<BlockPos> parts = crackedParts(pos);
        for (BlockPos part : parts) {
            level.destroyBlockProgress(crackId(part), part, -1);
            level.levelEvent(2001, part, Block.getId(level.getBlockState(part)));
        }

        // remove the parts in reverse order, without drops (flags: update all, suppress drops)
        for (BlockPos part : parts.reversed()) {
            // Positions that no longer hold the kiln's block are left alone.
            if (level.getBlockState(part).is(state.getBlock())) {
                level.setBlock(part, Blocks.AIR.defaultBlockState(), 35);
            }
        }
    }

    /** Every block this kiln occupies, for cracking all of them. */
    protected List<BlockPos> crackedParts(BlockPos pos) {
        // Single-block kilns crack only their own position; subclasses can return more parts, and
        // crumble removes the list in reverse.
        return List.of(pos);
    }

    /** Stable negative id derived from the block position. */
    private static int crackId(BlockPos pos) {
        // Keeps the position's low 30 bits and negates, giving -1 down to -1073741824 with no int
        // overflow, so the ids are always negative.
        return -1 - (int) (pos.asLong() & 0x3FFFFFFF);
    }

    @Override
    public void setRemoved() {
        // Only the server clears overlays, and only when a stage was shown, so a removed kiln
        // leaves no cracks behind.
        if (level != null && !level.isClientSide() && lastCrackStage >= 0) {
            for (BlockPos part : crackedParts(worldPosition)) {
                level.destroyBlockProgress(crackId(part), part, -1);
            }
        }

        super.setRemoved();
    }

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, AbstractKilnBlockEntity kiln) {
        // Captured before litTime drops, so fuel burning out this tick still counts as a lit
        // change further down.
        boolean wasLit = kiln.isLit();
        boolean changed = false;

        if (kiln.isLit()) {
            kiln.litTime--;
        }

        ItemStack input = kiln.items.get(SLOT_INPUT);
        // The recipe is looked up every tick from the current input, filtered to this kiln type
        // via kilnName().
        RecipeHolder<KilnRecipe> recipe = findRecipe(level, input, kiln.kilnName());
        // Decided before fuel is taken, so fuel is only lit when the input can actually be cooked
        // into the result slot.
        boolean canCook = kiln.canCook(level.registryAccess(), recipe);
        // Kept for the GUI and the cook check below; 0 when there is no recipe.
        kiln.recipeMinTemperature = recipe == null ? 0 : recipe.value().getMinTemperature();

        // A water bucket in the fuel slot is always swapped for an empty bucket, even when unlit;
        // when lit it also puts the fire out at once by zeroing litTime.
        if (isWater(kiln.items.get(SLOT_FUEL))) {
            kiln.items.set(SLOT_FUEL, new ItemStack(Items.BUCKET));
            if (kiln.isLit()) {
                kiln.litTime = 0;
                if (kiln.isOverheating()) {
                    // Awarded only if the chamber was past its safe limit at the moment of
                    // quenching.
                    ModAdvancements.awardNearby((ServerLevel) level, pos, 8, "firefighter");
                }

                level.playSound(
                        null,
                        pos,
                        SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.BLOCKS,
                        1.0F,
                        0.8F);

                if (level instanceof ServerLevel server) {
                    server.sendParticles(
                            ParticleTypes.CLOUD,
                            pos.getX() + 0.5D,
                            pos.getY() + 0.4D,
                            pos.getZ() + 0.5D,
                            16,
                            0.3D,
                            0.2D,
                            0.3D,
                            0.03D);
                }
            }

            changed = true;
        }

        ItemStack fuelStack = kiln.items.get(SLOT_FUEL);
        // New fuel lights only after the previous item has burned out, so a lit kiln never takes a
        // second item early.
        if (!kiln.isLit() && canCook && kiln.spec().acceptsFuel(fuelStack)) {
            KilnFuel fuel = KilnFuel.of(fuelStack);
            kiln.litTime = fuel.burnTime();
            kiln.litDuration = fuel.burnTime();
            // Burn time, temperature ceiling and heat rate are fixed at ignition and hold for this
            // fuel item's whole burn.
            kiln.fuelTemperature = fuel.maxTemperature();
            kiln.fuelHeatRate = fuel.heatRate();

            ItemStackTemplate remainder = fuelStack.getCraftingRemainder();

            // Fuel with a crafting remainder is replaced by that remainder instead of being
            // shrunk.
            if (remainder != null) {
                kiln.items.set(SLOT_FUEL, remainder.create());
            } else {
                fuelStack.shrink(1);
            }

            changed = true;

            if ("pit_kiln".equals(kiln.kilnName())
                    && level instanceof ServerLevel server) {
                ModAdvancements.awardNearby(server, pos, 8, "pit_kiln");
            }
        }

        float oldTemperature = kiln.temperature;
        // Runs after the fuel step, so fresh fuel raises the target on the same tick and a quench
        // starts cooling at once.
        kiln.updateTemperature();

        // Checked once every 20 game ticks rather than every tick.
        if (kiln.temperature >= 1800.0F
                && level.getGameTime() % 20L == 0L
                && level instanceof ServerLevel server) {
            ModAdvancements.awardNearby(server, pos, 16, "hot_surface");
        }

        // May crumble the kiln and remove this block; the check below stops the tick before it
        // touches a removed kiln.
        kiln.overheat(level, pos);
        if (kiln.isRemoved() || !level.getBlockState(pos).is(state.getBlock())) {
            return; // crumbled during the tick above
        }

        if (canCook && kiln.temperature >= kiln.recipeMinTemperature) {
            // cookTotal is reread from the recipe each tick, so a different input's recipe takes
            // effect immediately.
            kiln.cookTotal = recipe.value().getCookingTime();

            // advance by the spec's temperature-dependent speed
            kiln.cookProgress += kiln.spec().speedMultiplier(kiln.temperature, kiln.recipeMinTemperature);

            // Progress past cookTotal is not carried over: it restarts at 0 after each item.
            if (kiln.cookProgress >= kiln.cookTotal) {
                kiln.cookProgress = 0.0F;
                kiln.cook(level.registryAccess(), recipe);
                changed = true;
            }
        } else if (canCook) {
            // The input is cookable but the chamber is below recipeMinTemperature; e.g. progress
            // 50 drains to 0 over 25 cold ticks.
            kiln.cookTotal = recipe.value().getCookingTime();

            // too cold to cook: progress decays instead of resetting
            kiln.cookProgress = Math.max(0.0F, kiln.cookProgress - 2.0F);
        } else {
            // No cookable recipe (no input, no match, or a full result slot): progress is cleared.
            kiln.cookProgress = 0.0F;
        }

        // Sets the block's LIT property only on an on/off change, and only for block states that
        // have it.
        if (wasLit != kiln.isLit() && state.hasProperty(BlockStateProperties.LIT)) {
            state = state.setValue(BlockStateProperties.LIT, kiln.isLit());
            level.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }

        // && binds tighter than ||: saves on any change, but marks a pure temperature drift only
        // once every 20 ticks.
        if (changed || kiln.temperature != oldTemperature && level.getGameTime() % 20L == 0L) {
            setChanged(level, pos, state);
        }

        // item rendering needs the synced inventory, so push it to nearby clients when the items change
        Item shownInput = kiln.items.get(SLOT_INPUT).getItem();
        Item shownResult = kiln.items.get(SLOT_RESULT).getItem();
        boolean overheating = kiln.isOverheating();

        // Compares items by type, not count, plus the overheat flag; when all match, nothing shown
        // has changed and no packet goes out.
        if (shownInput != kiln.lastSyncedInput
                || shownResult != kiln.lastSyncedResult
                || overheating != kiln.lastSyncedOverheating) {
            kiln.lastSyncedOverheating = overheating;
            kiln.lastSyncedInput = shownInput;
            kiln.lastSyncedResult = shownResult;
            // Passing the same state twice pushes only the block entity data, through
            // getUpdatePacket and getUpdateTag.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);

        // Counts are trimmed to one, so clients learn which item sits in the slot, not how many.
        tag.store("Input", ItemStack.OPTIONAL_CODEC, ops, items.get(SLOT_INPUT).copyWithCount(1));
        tag.store("Result", ItemStack.OPTIONAL_CODEC, ops, items.get(SLOT_RESULT).copyWithCount(1));
        tag.putBoolean("Overheating", isOverheating());
        // The marker tells loadAdditional to take the short path, so the client keeps what the tag
        // does not carry.
        tag.putInt("UpdateTag", 1);

        return tag;
    }

    private void handleUpdateTag(ValueInput tag) {
        // Missing entries fall back to empty stacks and false, so a partial tag clears the display
        // instead of failing.
        clientInput = tag.read("Input", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        clientResult = tag.read("Result", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        clientOverheating = tag.getBooleanOr("Overheating", false);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's trimmed tag, which the client reads through
        // loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public ItemStack getClientInput() {
        return clientInput;
    }

    public ItemStack getClientResult() {
        return clientResult;
    }

    private void updateTemperature() {
        // Target is ambient when unlit; lit kilns aim at the fuel's ceiling, capped by the spec's
        // safe limit unless the kiln can overheat.
        float target;
        if (!isLit()) {
            target = KilnSpec.AMBIENT;
        } else if (canOverheat()) {
            // not capped by the kiln: past maxTemperature it accumulates wear instead
            target = fuelTemperature;
        } else {
            target = Math.min(spec().maxTemperature(), fuelTemperature);
        }

        if (temperature < target) {
            // Warms by heatPerTick scaled by the fuel's heat rate and cools by coolPerTick, each
            // clamped so it never overshoots the target.
            temperature = Math.min(target, temperature + spec().heatPerTick() * fuelHeatRate);
        } else if (temperature > target) {
            temperature = Math.max(target, temperature - spec().coolPerTick());
        }
    }

    public static boolean isWater(ItemStack stack) {
        return stack.is(Items.WATER_BUCKET);
    }

    public boolean isLit() {
        // litTime counts down in serverTick; at 0 the kiln is unlit.
        return litTime > 0;
    }

    private boolean canCook(RegistryAccess registryAccess, @Nullable RecipeHolder<KilnRecipe> recipe) {
        // No recipe or empty input means nothing to cook.
        if (recipe == null || items.get(SLOT_INPUT).isEmpty()) {
            return false;
        }

        // Assembles a result only to test it; cook assembles it again when the item is made.
        ItemStack result = recipe.value().assemble(new SingleRecipeInput(items.get(SLOT_INPUT)));

        if (result.isEmpty()) {
            return false;
        }

        ItemStack output = items.get(SLOT_RESULT);
        if (output.isEmpty()) {
            return true;
        }

        if (!ItemStack.isSameItemSameComponents(output, result)) {
            return false;
        }

        // Must fit under both the container limit and the item's own stack limit; e.g. 63 plus 2
        // fails for a 64-stack item.
        int total = output.getCount() + result.getCount();
        return total <= getMaxStackSize() && total <= output.getMaxStackSize();
    }

    private void cook(RegistryAccess registryAccess, RecipeHolder<KilnRecipe> recipe) {
        ItemStack input = items.get(SLOT_INPUT);
        ItemStack result = recipe.value().assemble(new SingleRecipeInput(input));
        ItemStack output = items.get(SLOT_RESULT);
        float chance = recipe.value().getChance();

        // A chance of 1 or more always yields; otherwise a random roll decides, and with no level
        // the result is always given.
        if (chance >= 1.0F
                || level == null
                || level.getRandom().nextFloat() < chance) {
            if (output.isEmpty()) {
                items.set(SLOT_RESULT, result.copy());
            } else {
                output.grow(result.getCount());
            }
        }

        // The input and experience are spent even when the chance roll yields nothing.
        input.shrink(1);
        storedExperience += recipe.value().getExperience();
    }

    public void popExperience(ServerPlayer player) {
        // Fractional experience rounds up by chance: 2.3 stored gives 2, plus 1 with probability
        // 0.3.
        int amount = Mth.floor(storedExperience);
        float fraction = Mth.frac(storedExperience);
        if (fraction != 0.0F && player.getRandom().nextFloat() < fraction) {
            amount++;
        }

        // Cleared before awarding so the same experience cannot be paid out twice.
        storedExperience = 0.0F;
        ExperienceOrb.award(player.level(), player.position(), amount);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel server) {
            // Experience drops on the server before removal goes on, so a broken kiln still pays
            // out what it stored.
            dropExperience(server, pos);
        }

        super.preRemoveSideEffects(pos, state);
    }

    /** Drops any pending experience as orbs at the given position. */
    public void dropExperience(ServerLevel level, BlockPos pos) {
        int amount = Mth.floor(storedExperience);
        if (level.getRandom().nextFloat() < Mth.frac(storedExperience)) {
            amount++;
        }

        storedExperience = 0.0F;
        // Unlike popExperience, awards nothing when the amount is zero.
        if (amount > 0) {
            ExperienceOrb.award(level, Vec3.atCenterOf(pos), amount);
        }
    }

    @Override
    public int getContainerSize() {
        // Follows the slot list, so it is 3 or 4 depending on the upgrade path.
        return items.size();
    }

    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    protected void setItems(NonNullList<ItemStack> items) {
        // Swaps the list used by every slot method; no size check is made.
        this.items = items;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack previous = items.get(slot);
        // Checked against the previous stack before it is overwritten; an empty new stack never
        // counts as the same item.
        boolean sameItem = !stack.isEmpty() && ItemStack.isSameItemSameComponents(previous, stack);
        items.set(slot, stack);
        // Trims the placed stack in place to the slot's limit, after it is stored.
        stack.limitSize(getMaxStackSize(stack));

        // Changing the input to another item or clearing it restarts cooking; topping up the same
        // item keeps the progress.
        if (slot == SLOT_INPUT && !sameItem) {
            cookProgress = 0.0F;
        }

        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_INPUT -> true;
            // The fuel slot takes fuel the current spec accepts, or a water bucket to quench the
            // fire.
            case SLOT_FUEL -> spec().acceptsFuel(stack) || isWater(stack);
            case SLOT_RESULT -> false;
            // Only kilns with an upgraded spec accept upgrade items in slot 3.
            case SLOT_UPGRADE -> upgradedSpec != null && ChargeFurnaceType.isUpgrade(stack);
            default -> true;
        };
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return switch (side) {
            case DOWN -> SLOTS_DOWN;
            case UP -> SLOTS_UP;
            default -> SLOTS_SIDES;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Face checks defer to canPlaceItem; getSlotsForFace already limits which slots each face
        // can see.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // From below only: results always, and fuel-slot items only once the current spec won't
        // burn them, such as the empty bucket left by a water quench.
        return side == Direction.DOWN
                && (slot == SLOT_RESULT || slot == SLOT_FUEL && !spec().acceptsFuel(stack));
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Zero wear writes nothing, so unworn kilns carry no custom data.
        if (wear > 0.0F) {
            CompoundTag tag = new CompoundTag();
            tag.putFloat(WEAR_TAG, wear);
            components.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        // A missing component or key reads as zero wear.
        wear = input.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getFloatOr(WEAR_TAG, 0.0F);
    }

    /**
     * Key shared by the custom data component reading and writing wear.
     */
    public static final String WEAR_TAG = "mazusfurnaces_wear";

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        ContainerHelper.saveAllItems(tag, items);
        // recipeMinTemperature and the crack and sync trackers are not saved; serverTick
        // recomputes or resends them.
        tag.putInt("LitTime", litTime);
        tag.putInt("LitDuration", litDuration);
        tag.putInt("FuelTemperature", fuelTemperature);
        tag.putFloat("FuelHeatRate", fuelHeatRate);
        tag.putFloat("TemperatureC", temperature);
        tag.putFloat("CookProgress", cookProgress);
        tag.putInt("CookTotal", cookTotal);
        tag.putFloat("StoredExperience", storedExperience);
        tag.putFloat("Wear", wear);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        // The marker is set only by getUpdateTag: the client stores the display fields and keeps
        // all other state as it was.
        if (tag.getIntOr("UpdateTag", 0) == 1) {
            handleUpdateTag(tag);
            return;
        }
        super.loadAdditional(tag);
        // Reallocated at the current slot count, which the constructor set; stacks held before the
        // load are dropped.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items);
        litTime = tag.getIntOr("LitTime", 0);
        litDuration = tag.getIntOr("LitDuration", 0);
        fuelTemperature = tag.getIntOr("FuelTemperature", 0);
        fuelHeatRate = tag.getFloatOr("FuelHeatRate", 1.0F);
        // Missing keys give a cold, unlit kiln with no progress or wear.
        temperature = tag.getFloatOr("TemperatureC", KilnSpec.AMBIENT);
        cookProgress = tag.getFloatOr("CookProgress", 0.0F);
        cookTotal = tag.getIntOr("CookTotal", 0);
        storedExperience = tag.getFloatOr("StoredExperience", 0.0F);
        wear = tag.getFloatOr("Wear", 0.0F);
    }

    /**
     * Recipe filter key; serverTick also compares it with "pit_kiln" for the ignition advancement.
     */
    protected abstract String kilnName();

    @Nullable
    public static RecipeHolder<KilnRecipe> findRecipe(Level level, ItemStack stack, String kilnName) {
        // An empty stack skips the lookup.
        if (stack.isEmpty()) {
            return null;
        }

        // Takes the first matching recipe meant for this kiln; with several matches, the first the
        // stream yields wins.
        return ModRecipes.map(level)
                .getRecipesFor(ModRegistries.KILN_RECIPE.get(), new SingleRecipeInput(stack), level)
                .filter(recipe -> recipe.value().isFor(kilnName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Syncs GUI values as ints; cook progress and total are scaled by 10 so one decimal survives,
     * and wear is sent in thousandths.
     */
    protected final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case KilnMenu.DATA_LIT_TIME -> litTime;
                case KilnMenu.DATA_LIT_DURATION -> litDuration;
                // e.g. progress 12.37 sends 123 and reads back as 12.3.
                case KilnMenu.DATA_COOK_PROGRESS -> (int) (cookProgress * 10.0F);
                case KilnMenu.DATA_COOK_TOTAL -> cookTotal * 10;
                case KilnMenu.DATA_TEMPERATURE -> Math.round(temperature);
                case KilnMenu.DATA_RECIPE_MIN -> recipeMinTemperature;
                case KilnMenu.DATA_FUEL_TEMPERATURE -> isLit() ? fuelTemperature : 0;
                case KilnMenu.DATA_UPGRADED -> isUpgraded() ? 1 : 0;
                // e.g. 6000 wear sends 250.
                case KilnMenu.DATA_WEAR -> Math.round(wear / MAX_WEAR * 1000.0F);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Writes back only these indices; the upgraded and wear values that get sends have no
            // branch here and are dropped.
            switch (index) {
                case KilnMenu.DATA_LIT_TIME -> litTime = value;
                case KilnMenu.DATA_LIT_DURATION -> litDuration = value;
                case KilnMenu.DATA_COOK_PROGRESS -> cookProgress = value / 10.0F;
                case KilnMenu.DATA_COOK_TOTAL -> cookTotal = value / 10;
                case KilnMenu.DATA_TEMPERATURE -> temperature = value;
                case KilnMenu.DATA_RECIPE_MIN -> recipeMinTemperature = value;
                case KilnMenu.DATA_FUEL_TEMPERATURE -> fuelTemperature = value;
            }
        }

        @Override
        public int getCount() {
            return KilnMenu.DATA_COUNT;
        }
    };
}

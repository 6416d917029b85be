/*
 * Runs one metal casting at a time from the iron furnace on a horizontal neighbour, shaped by a
 * nine-cell pattern of strings. While idle, the cells are edited by click, stamp, digAll and
 * fillAll. The pattern is re-matched against MoldRecipes into a preview that clients receive
 * through the update tag. pour moves bars out of furnace slot 9 into pending, metal, barsUsed and
 * needed, and serverTick then counts hot down. After cooling, the piece either waits for extras
 * (insert or setItem) or is pushed down by deliverBelow, and otherwise leaves through pop, take or
 * removeItem. Every state change goes through changed(), which re-matches, marks the entity dirty
 * and sends a client update.
 */
package com.quatetec.mazusfurnaces.mold;

import com.mojang.serialization.Codec;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlock;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The sand-mold table. 3x3 of cells; each either dug out ("#"), marked with an item id, or
 * packed with sand. The pattern is matched against the mold recipes on every change; a match
 * for the adjacent iron furnace's metal shows as a preview. On Pour the bars are taken from the
 * furnace and the cast cools for {@link #HOT_TICKS}. Afterwards the pattern's extras can be fed
 * by hand or by hoppers, and the finished piece is pushed into the container below, or waits
 * in the mold until it can leave or is taken.
 */
public class SandMoldBlockEntity extends BlockEntity implements ExtendedMenuProvider<BlockPos>, WorldlyContainer {
    /**
     * Cooling length in server ticks: serverTick takes one off per tick, so smoke puffs at 50, 40,
     * 30, 20 and 10 and the extinguish sound plays at 0.
     */
    public static final int HOT_TICKS = 60;
    /**
     * Must equal the number of indices the data object answers (0 to 6) and the size of the menu's
     * client-side SimpleContainerData, or synced values shift or go missing.
     */
    public static final int DATA_COUNT = 7;

    /**
     * Nine cells, indices 0 to 8: "" is packed sand, "#" is dug out, and any other value is an
     * item id written by MoldRecipes.id.
     */
    private String[] cells = MoldRecipes.empty();

    /**
     * The cast piece, from pour until it leaves; while it is non-empty the mold is busy, so the
     * pattern can't be edited and nothing can be poured.
     */
    private ItemStack pending = ItemStack.EMPTY;
    @Nullable
    private MoldRecipes.Metal metal;        // what was poured
    /**
     * Only meaningful while pending is non-empty; finished() sets it back to 0.
     */
    private int barsUsed;                   // refunded if the casting is broken before it is complete
    /**
     * May hold the same item more than once; each insert removes a single occurrence, so every
     * copy must be supplied separately.
     */
    private final List<Item> needed = new ArrayList<>();
    /**
     * Everything fed into the current cast, kept so dropContents can hand it back one item per
     * entry.
     */
    private final List<Item> inserted = new ArrayList<>();
    private int hot;                        // counts down while cooling
    /**
     * Persisted; when set, serverTick tries pour every 20 game ticks while the mold is idle.
     */
    private boolean autoPour;
    private ItemStack preview = ItemStack.EMPTY;
    /** Metal the preview is cast from. */
    @Nullable
    private MoldRecipes.Metal previewMetal;
    /** Cheap fingerprint of what inputs were last matched, so the piece is only looked up when it changes. */
    private String previewKey = "";

    /**
     * Computed live on every get instead of being stored, so the menu always shows the current
     * furnace state; set ignores writes, so clients can't change anything through it.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            ChargeFurnaceBlockEntity f = furnace();
            return switch (index) {
                case 0 -> f == null ? 0 : 1;
                case 1 -> {
                    // Furnace slot 9 is the bar slot, the same one pour spends from. The metal is
                    // sent as ordinal + 1 so that 0 can mean none.
                    MoldRecipes.Metal m = f == null ? null : MoldRecipes.Metal.of(f.getItem(ChargeFurnaceBlockEntity.SLOT_RESULT));
                    yield m == null ? 0 : m.ordinal() + 1;
                }
                case 2 -> f == null ? 0 : f.getItem(ChargeFurnaceBlockEntity.SLOT_RESULT).getCount();
                // Rounded to an int because container data only carries ints.
                case 3 -> f == null ? 0 : Math.round(f.temperature());
                case 4 -> hot;
                case 5 -> awaiting() ? 1 : 0;
                case 6 -> autoPour ? 1 : 0;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) { /* server-authoritative */ }
        @Override public int getCount() { return DATA_COUNT; }
    };

    public SandMoldBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.SAND_MOLD_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Returns a copy so callers can't alter the pattern without going through click and changed().
     */
    public String[] cells() { return cells.clone(); }
    public ItemStack pending() { return pending; }
    public int hot() { return hot; }
    @Nullable public MoldRecipes.Metal metal() { return metal; }
    public boolean autoPour() { return autoPour; }
    /** What currently casts: the matched piece, or EMPTY. */
    public ItemStack preview() { return preview; }
    @Nullable public MoldRecipes.Metal previewMetal() { return previewMetal; }

    /** The match behind the preview, or null. */
    @Nullable
    public MoldRecipes.Match previewMatch() {
        // The bar count and extras are recomputed from the current cells instead of being stored;
        // they are correct only as long as the cells haven't changed since the last re-match.
        return preview.isEmpty() || previewMetal == null
                ? null
                : new MoldRecipes.Match(previewMetal, preview, MoldRecipes.bars(cells), MoldRecipes.extras(cells));
    }

    /**
     * Re-match only when the inputs actually changed. Returns true when the visible preview
     * changed (so the caller can resync contents).
     */
    private boolean refreshPreview() {
        // Server only; clients receive preview and previewMetal through the update tag that
        // saveAdditional fills.
        if (level == null || level.isClientSide()) return false;
        ChargeFurnaceBlockEntity f = furnace();
        MoldRecipes.Metal metal = f == null ? null : MoldRecipes.Metal.of(f.getItem(ChargeFurnaceBlockEntity.SLOT_RESULT));
        // Example: all cells "#" and no furnace gives "#|#|#|#|#|#|#|#|#null". Any edit to a cell
        // or a change of the furnace's metal gives a new key and a new lookup.
        String key = String.join("|", cells) + metal;
        if (key.equals(previewKey)) return false;
        previewKey = key;
        // findAny is called even when metal is null, so a pattern can preview without a furnace.
        MoldRecipes.Match match = MoldRecipes.findAny(level, cells, metal);
        ItemStack piece = match == null ? ItemStack.EMPTY : match.result();
        MoldRecipes.Metal pieceMetal = match == null ? null : match.metal();
        // The key moved but the visible result did not, so callers are told that no resync is
        // needed.
        if (ItemStack.matches(piece, preview) && pieceMetal == previewMetal) return false;
        preview = piece;
        previewMetal = pieceMetal;
        return true;
    }
    /** The cooled casting still waits for its extras. */
    public boolean awaiting() { return !pending.isEmpty() && hot == 0 && !needed.isEmpty(); }
    /** The cooled casting is complete and waits to leave or for {@link #take}. */
    public boolean ready() { return !pending.isEmpty() && hot == 0 && needed.isEmpty(); }

    /**
     * True from pour until the piece leaves, including the whole cooling time.
     */
    public boolean busy() { return !pending.isEmpty(); }
    public List<Item> needed() { return List.copyOf(needed); }

    /** The iron furnace touching this mold, or null. */
    @Nullable
    public ChargeFurnaceBlockEntity furnace() {
        // furnaceSide only finds a neighbour of the iron furnace block. masterPos then maps that
        // block to the multiblock's master, and the block entity there must also be of the
        // IRON_FURNACE kind.
        Direction side = furnaceSide();
        if (side == null || level == null) return null;
        BlockPos pos = worldPosition.relative(side);
        pos = ChargeFurnaceBlock.masterPos(pos, level.getBlockState(pos));
        return level.getBlockEntity(pos) instanceof ChargeFurnaceBlockEntity f
                && f.kind() == ChargeFurnaceType.IRON_FURNACE ? f : null;
    }

    @Nullable
    public Direction furnaceSide() {
        if (level == null) return null;
        // The first horizontal direction with an iron furnace wins; any other adjacent furnace is
        // ignored.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(worldPosition.relative(d)).is(ModRegistries.IRON_FURNACE.get())) return d;
        }
        return null;
    }

    // === packing the pattern ===

    /** Read a known mold shape back into the table ({@link MoldRecipes#stamp}). False if unknown. */
    public boolean stamp(ItemStack held) {
        // Refused while a cast is in progress. MoldRecipes.stamp returns null for an item that
        // holds no known shape, and the table stays unchanged.
        if (busy()) return false;
        String[] pattern = MoldRecipes.stamp(level, held);
        if (pattern == null) return false;
        cells = pattern;
        level.playSound(null, worldPosition, SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 1.0f, 0.8f);
        changed();
        return true;
    }

    /** Dig, mark or pack one cell with the carried item. Ignored while casting. */
    public void click(int index, ItemStack carried) {
        // Out-of-range indices are dropped here, so the menu may forward any button id from 0 to
        // 8.
        if (index < 0 || index > 8 || busy()) return;
        String old = cells[index];
        String now;
        if (carried.isEmpty()) {
            // Empty hand: toggle between packed and dug out.
            now = old.isEmpty() ? "#" : "";
        } else {
            // A metal digs a plain hole; any other item marks the cell with its id.
            // The same mark again packs the cell.
            String id = MoldRecipes.Metal.of(carried) != null ? "#" : MoldRecipes.id(carried.getItem());
            // Example: on a "#" cell, a metal yields "#" again and packs the cell to "". A marked
            // cell clicked with a metal becomes "#". A packed cell clicked with a stick gets the
            // stick's id, and a second stick click packs it.
            now = old.equals(id) ? "" : id;
        }
        cells[index] = now;
        // The place sound plays when the cell ends up packed and the break sound when it ends up
        // dug or marked.
        level.playSound(null, worldPosition, now.isEmpty() ? SoundEvents.SAND_PLACE : SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.7f, 1.0f);
        changed();
    }

    /** Dig out every cell. Ignored while casting. */
    public void digAll() {
        if (busy()) return;
        // A fresh array, so earlier copies handed out by cells() stay unaffected.
        cells = new String[9];
        Arrays.fill(cells, "#");
        level.playSound(null, worldPosition, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.8f, 1.0f);
        changed();
    }

    /** Pack every cell back with sand — the one-button mold reset. Ignored while casting. */
    public void fillAll() {
        if (busy()) return;
        cells = MoldRecipes.empty();
        level.playSound(null, worldPosition, SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 0.8f, 1.0f);
        changed();
    }

    /** Automatic pouring. Off by default. */
    public void setAutoPour(boolean on) {
        autoPour = on;
        changed();
    }

    /**
     * The pour that would fire right now: the matched pattern for the furnace's metal, hot
     * enough, and enough bars in the furnace. Null otherwise.
     */
    @Nullable
    public MoldRecipes.Match pourable() {
        // Every condition is re-checked on each call, so pour and auto-pour never depend on a
        // stale preview.
        if (busy()) return null;
        ChargeFurnaceBlockEntity f = furnace();
        if (f == null) return null;
        ItemStack bars = f.getItem(ChargeFurnaceBlockEntity.SLOT_RESULT);
        MoldRecipes.Metal m = MoldRecipes.Metal.of(bars);
        // Allows one degree below the metal's pourTemperature: with a pour temperature of 1000, a
        // furnace at 999 still pours.
        if (m == null || f.temperature() < m.pourTemperature - 1) return null;
        // Matched with find for the furnace's actual metal, not with the cached previewMatch.
        MoldRecipes.Match match = MoldRecipes.find(level, cells, m);
        // A matching pattern with too few bars in the furnace counts as not pourable.
        return match != null && bars.getCount() >= match.bars() ? match : null;
    }

    /** Spend the furnace's bars and start the cooling. Returns whether anything was spent. */
    public boolean pour() {
        MoldRecipes.Match match = pourable();
        if (match == null) return false;
        ChargeFurnaceBlockEntity f = furnace();
        // f is not null here because pourable made the same lookup within this call; the bars
        // leave the furnace before the cast state is set.
        f.removeItem(ChargeFurnaceBlockEntity.SLOT_RESULT, match.bars());
        f.setChanged();
        // A copy, so later split or hopper transfers on pending can't alter the recipe's result
        // stack.
        pending = match.result().copy();
        metal = match.metal();
        barsUsed = match.bars();
        needed.clear();
        // inserted is cleared so that a refund from dropContents covers only this cast.
        needed.addAll(match.extras());
        inserted.clear();
        // From here serverTick counts down; pending stays non-empty, so the mold is busy until the
        // piece leaves.
        hot = HOT_TICKS;
        level.playSound(null, worldPosition, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 1.0f, 0.9f);
        level.playSound(null, worldPosition, SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 0.8f, 1.2f);
        changed();
        return true;
    }

    /**
     * Push the still needed extras from the held stack into the awaiting casting.
     * Returns true if it took anything.
     */
    public boolean insert(ItemStack held, Player player) {
        // Only a cooled cast that still lacks extras accepts items.
        if (!awaiting() || held.isEmpty()) return false;
        int n = 0;
        // Takes one item per matching needed entry, up to the held count. Example: needed [stick,
        // stick, string] and 5 sticks held gives n = 2 and leaves needed as [string].
        while (n < held.getCount() && needed.contains(held.getItem())) {
            needed.remove(held.getItem());
            inserted.add(held.getItem());
            n++;
        }
        if (n == 0) return false;
        // In creative mode the held stack is left as it was.
        if (!player.getAbilities().instabuild) held.shrink(n);
        level.playSound(null, worldPosition, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.8f, 1.0f);
        afterInsert(player);
        return true;
    }

    /**
     * Once the piece is whole it is pushed into the container below; if that fails, a player's
     * insert pops it out of the mold instead, otherwise it waits.
     */
    private void afterInsert(@Nullable Player player) {
        // Still incomplete: only sync and keep waiting.
        if (!needed.isEmpty()) {
            changed();
            return;
        }
        // With no player (a hopper insert), a piece that can't leave downward stays in the mold;
        // deliverBelow has already synced if it succeeded.
        if (!deliverBelow() && player == null) {
            changed();
            return;
        }
        // After a player's final insert, whatever deliverBelow could not move, including a
        // part-moved remainder, pops out upward.
        if (player != null && !pending.isEmpty()) pop();
    }

    /**
     * Push the finished piece into whatever sits below. Returns true once the piece has
     * fully left the mold.
     */
    private boolean deliverBelow() {
        if (pending.isEmpty()) return false;
        // Kept to detect a partial transfer into a nearly full container below.
        int before = pending.getCount();
        Container below = HopperBlockEntity.getContainerAt(level, worldPosition.below());
        if (below == null) return false; // nothing below: the piece waits
        // addItem returns the part that didn't fit; Direction.UP is the face of the lower
        // container the piece enters through.
        pending = HopperBlockEntity.addItem(null, below, pending, Direction.UP);
        if (pending.isEmpty()) {
            level.playSound(null, worldPosition, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.8f, 1.2f);
            finished();
            changed();
            return true;
        }
        // A partial move still changes the stored piece, so clients are synced even though the
        // piece has not left.
        if (pending.getCount() != before) changed();
        return false;
    }

    /** Take a ready piece. Returns whether anything was taken. */
    public boolean take(Player player) {
        // Only a cooled and complete piece can be taken; hot or awaiting casts refuse.
        if (!ready()) return false;
        pop();
        return true;
    }

    /** The piece leaves the mold and is spat upward as an item entity. */
    private void pop() {
        // pending is cleared before the entity spawns, so the piece can't be duplicated through
        // the container view.
        ItemStack piece = pending;
        pending = ItemStack.EMPTY;
        finished();
        ItemEntity entity = new ItemEntity(level,
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.7, worldPosition.getZ() + 0.5, piece);
        // Mostly upward at 0.3, with a small Gaussian sideways drift.
        entity.setDeltaMovement(level.getRandom().nextGaussian() * 0.03, 0.3, level.getRandom().nextGaussian() * 0.03);
        entity.setPickUpDelay(5);
        level.addFreshEntity(entity);
        level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8f, 0.7f);
        level.playSound(null, worldPosition, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.8f, 1.2f);
        changed();
    }

    /**
     * Resets the cast bookkeeping but keeps metal. That field is read only while pending is
     * non-empty, and pour overwrites it before every new cast.
     */
    private void finished() {
        pending = ItemStack.EMPTY;
        barsUsed = 0;
        needed.clear();
        inserted.clear();
    }

    // === breaking ===

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops only on the server, so clients don't spawn phantom items.
        if (level != null && !level.isClientSide()) dropContents(level, pos);
    }

    /** Spill whatever the cast carries: a ready piece, or the bars plus the inserted extras. */
    void dropContents(Level level, BlockPos pos) {
        // No cast in progress means nothing to spill; the pattern itself is never dropped.
        if (pending.isEmpty()) return;
        List<ItemStack> out = new ArrayList<>();
        // A complete cooled piece drops as itself. Example of the other case: a cast of 3 bars
        // with one stick inserted drops 3 of metal.ingot plus 1 stick, and the unfinished piece is
        // lost.
        if (hot == 0 && needed.isEmpty()) {
            out.add(pending);
        } else {
            if (metal != null && barsUsed > 0) out.add(new ItemStack(metal.ingot, barsUsed));
            for (Item i : inserted) out.add(new ItemStack(i));
        }
        for (ItemStack s : out) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, s);
        }
        // Clears the piece so a second call drops nothing.
        pending = ItemStack.EMPTY;
    }

    // === sync, tick ===

    private void changed() {
        // The preview is re-matched first so that the saved data and the update packet already
        // carry it; its return value is ignored because a sync follows anyway.
        refreshPreview();
        setChanged();
        // UPDATE_CLIENTS resends the block entity data without changing the block state.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Runs every tick while hot; otherwise the re-match, the delivery retry and auto-pour run only
     * on game ticks divisible by 20, about once a second.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SandMoldBlockEntity be) {
        if (be.hot > 0) {
            be.hot--;
            // At the end of cooling, delivery is tried only when no extras are missing;
            // deliverBelow syncs itself on success, otherwise changed() shows the cooled state.
            if (be.hot == 0) {
                level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4f, 1.6f);
                // A piece missing extras keeps waiting for them; a complete one is pushed below now.
                if (!be.needed.isEmpty() || !be.deliverBelow()) be.changed();
            } else if (be.hot % 10 == 0 && level instanceof ServerLevel sl) {
                // Two smoke particles every tenth tick of the countdown.
                sl.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 2, 0.2, 0.05, 0.2, 0.01);
            }
        } else if (level.getGameTime() % 20 == 0) {
            // Re-match the preview when the furnace's contents changed.
            if (be.refreshPreview()) {
                // Syncs directly; going through changed() would run refreshPreview again for
                // nothing.
                be.setChanged();
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
            }
            // A piece that could not leave before (nothing below, or full) leaves now.
            if (be.ready()) be.deliverBelow();
            else if (be.autoPour && !be.busy()) be.pour();
        }
    }

    // === menu / container plumbing ===

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.mazusfurnaces.sand_mold");
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        // The position is sent to the client, where it feeds SandMoldMenu's client constructor.
        return worldPosition;
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Passes the live data object, so the menu's synced values are read from this block entity
        // each time.
        return new SandMoldMenu(id, inventory, this, data);
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared: a player within 8 blocks of the block centre keeps the container open.
        return !isRemoved() && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64;
    }

    // One slot: the finished piece goes out, the needed extras come in.
    @Override public int getContainerSize() { return 1; }
    /**
     * A hot or awaiting cast reports empty, so hoppers see an item only once it is ready.
     */
    @Override public boolean isEmpty() { return !ready(); }
    /**
     * The single slot shows the piece only when it is ready; the slot index is not checked.
     */
    @Override public ItemStack getItem(int slot) { return ready() ? pending : ItemStack.EMPTY; }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Only ready pieces can be pulled. split takes at most what is there, and an emptied piece
        // resets the cast through finished().
        if (!ready() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = pending.split(amount);
        if (pending.isEmpty()) finished();
        changed();
        return out;
    }

    /**
     * Goes through removeItem, so even this path syncs clients and resets the cast.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) { return removeItem(slot, pending.getCount()); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // While awaiting, this consumes needed items the same way insert does, without a player,
        // so nothing pops out.
        if (stack.isEmpty()) return;
        if (awaiting()) {
            // Take as many of the still needed extras as the stack holds.
            int n = 0;
            while (n < stack.getCount() && needed.contains(stack.getItem())) {
                needed.remove(stack.getItem());
                inserted.add(stack.getItem());
                n++;
            }
            if (n > 0) afterInsert(null);
        } else if (!busy() && hot == 0) {
            // An idle, cooled mold stores the stack as its piece with no metal or bars recorded.
            pending = stack;
            changed();
        }
    }

    /**
     * Hoppers may push only items still listed in needed, and only while the cast awaits them.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        return awaiting() && needed.contains(stack.getItem());
    }
    /**
     * Every face sees the same single slot.
     */
    @Override public int[] getSlotsForFace(Direction side) { return new int[] {0}; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return canPlaceItem(slot, stack); }
    /**
     * Extraction is allowed from any face once the piece is ready.
     */
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return ready(); }
    @Override public void clearContent() { }

    // === persistence ===

    @Override
    protected void saveAdditional(ValueOutput tag) {
        // The pattern and flags are always written. The cast fields are written only while a piece
        // exists, and loadAdditional falls back to 0 or empty when they are absent.
        super.saveAdditional(tag);
        ValueOutput.TypedOutputList<String> list = tag.list("Cells", Codec.STRING);
        for (String c : cells) list.add(c);
        tag.putInt("Hot", hot);
        tag.putBoolean("AutoPour", autoPour);
        if (!pending.isEmpty()) {
            tag.store("Pending", ItemStack.CODEC, pending);
            tag.putInt("Bars", barsUsed);
            if (metal != null) tag.putString("Metal", metal.key());
            // Items are saved as MoldRecipes ids and turned back into items by readItems.
            items(tag.list("Needed", Codec.STRING), needed);
            items(tag.list("Inserted", Codec.STRING), inserted);
        }
        // The preview is saved as well because the update tag is this same data, which is how
        // clients learn a preview they never compute.
        if (!preview.isEmpty() && previewMetal != null) {
            tag.store("Preview", ItemStack.CODEC, preview);
            tag.putString("PreviewMetal", previewMetal.key());
        }
    }

    private static void items(ValueOutput.TypedOutputList<String> list, List<Item> items) {
        for (Item i : items) list.add(MoldRecipes.id(i));
    }

    /**
     * Clears the target first; ids MoldRecipes.item can't resolve are skipped, so such an entry
     * drops out of the list.
     */
    private static void readItems(ValueInput.TypedInputList<String> list, List<Item> into) {
        into.clear();
        for (String id : list) {
            Item i = MoldRecipes.item(id);
            if (i != null) into.add(i);
        }
    }

    @Nullable
    private static MoldRecipes.Metal metal(String key) {
        for (MoldRecipes.Metal m : MoldRecipes.Metal.values()) {
            if (m.key().equals(key)) return m;
        }
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        // Starts from the empty pattern, so a short or missing list leaves the remaining cells at
        // that default, and entries past nine are ignored.
        cells = MoldRecipes.empty();
        int i = 0;
        for (String c : tag.listOrEmpty("Cells", Codec.STRING)) {
            if (i < 9) cells[i++] = c;
        }
        hot = tag.getIntOr("Hot", 0);
        autoPour = tag.getBooleanOr("AutoPour", false);
        pending = tag.read("Pending", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        barsUsed = tag.getIntOr("Bars", 0);
        metal = metal(tag.getStringOr("Metal", ""));
        readItems(tag.listOrEmpty("Needed", Codec.STRING), needed);
        readItems(tag.listOrEmpty("Inserted", Codec.STRING), inserted);
        preview = tag.read("Preview", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        previewMetal = metal(tag.getStringOr("PreviewMetal", ""));
        previewKey = ""; // a reloaded cast must be matched once
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save data, so clients receive the cells, the piece, the cast fields and the
        // preview.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Built from getUpdateTag, so each sendBlockUpdated carries the same full data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}

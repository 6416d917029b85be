/*
 * Runs a slag tap that drains sulfur slag from the charge furnace in front of it into an internal
 * bucket of up to 64 items. Every 10 game ticks serverTick checks the furnace's temperature,
 * builds up a timer while it is hot, and calls drain() when a batch period completes. Each change
 * to the bucket goes through changed(), which refreshes the block's LIT, FLOWING and LEVEL
 * properties. The bucket can be emptied into a player's inventory, taken out as a one-slot
 * take-only container, or dropped when the block is removed. Only the item count and the timer are
 * saved.
 */
package com.quatetec.mazusfurnaces.slag;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.ServerConfig;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlock;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * O balde da torneira de escória. Com a fornalha de carga à frente quente,
 * a cada lote a torneira tira escória de enxofre da fornalha para o balde,
 * até a capacidade dele.
 */
public class SlagTapBlockEntity extends BlockEntity implements WorldlyContainer {

    /**
     * This is both the bucket's hard limit in drain() and the value the saved count is clamped to
     * on load.
     */
    public static final int CAPACITY = 64;
    public static final int DEFAULT_MIN_TEMPERATURE = 1000;
    public static final int DEFAULT_BATCH = 4;

    public static final int DEFAULT_BATCH_SECONDS = 5;
    /**
     * After a drain, FLOWING stays on for this many game ticks while the furnace remains hot.
     */
    private static final int FLOW_TICKS = 50;

    /** A escória guardada; só sai pelos lados, não entra. */
    private ItemStack bucket = ItemStack.EMPTY;
    /**
     * Counts game ticks spent hot since the last batch, in steps of 10. With 5 configured seconds,
     * batchTicks() is 100, so a drain happens on the tenth hot check.
     */
    private int timer;
    /**
     * Counts down once per tick toward 0 and is reset to FLOW_TICKS by every drain.
     */
    private int flowing;

    public SlagTapBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.SLAG_TAP_BLOCK_ENTITY.get(), pos, state);
    }

    public int slag() {
        return bucket.getCount();
    }

    public static int minTemperature() {
        return ServerConfig.SLAG_TAP_MIN_TEMPERATURE.get();
    }

    public static int batch() {
        return ServerConfig.SLAG_TAP_BATCH.get();
    }

    public static int batchTicks() {
        // Config seconds are turned into game ticks at 20 per second.
        return 20 * ServerConfig.SLAG_TAP_SECONDS.get();
    }

    /** A fornalha de carga à frente da torneira, ou null se não há nenhuma. */
    @Nullable
    public static ChargeFurnaceBlockEntity furnace(Level level, BlockPos tap, Direction toFurnace) {
        BlockPos pos = tap.relative(toFurnace);
        BlockState state = level.getBlockState(pos);
        if (!SlagTapBlock.furnaceAt(state)) {
            return null;
        }
        // The block next to the tap is resolved through ChargeFurnaceBlock.masterPos, and the
        // block entity at that position is returned only if it is a ChargeFurnaceBlockEntity.
        return level.getBlockEntity(ChargeFurnaceBlock.masterPos(pos, state)) instanceof ChargeFurnaceBlockEntity f ? f : null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SlagTapBlockEntity tap) {
        // This decrements before the 10-tick gate, so flowing counts real ticks rather than
        // checks.
        if (tap.flowing > 0) {
            tap.flowing--;
        }
        if (level.getGameTime() % 10L != 0L) {
            return;
        }

        Direction facing = state.getValue(SlagTapBlock.FACING);
        ChargeFurnaceBlockEntity furnace = furnace(level, pos, facing);
        // A missing furnace counts the same as a cold one.
        boolean hot = furnace != null && furnace.temperature() >= minTemperature();
        if (hot) {
            tap.timer += 10;
            if (tap.timer >= batchTicks()) {
                tap.timer = 0;
                tap.drain(furnace);
            }
        } else {
            // Um forno que apagou volta com o ciclo do zero.
            tap.timer = 0;
        }
        tap.updateState(state, hot);
    }

    /** Tira de uma vez só o que caberia num passo do ciclo normal.
     * Devolve o quanto saiu. */
    public int drainOnce() {
        // The temperature check matches serverTick, but the timer is neither consulted nor reset,
        // so a scheduled batch still comes on time.
        ChargeFurnaceBlockEntity furnace = furnace(level, worldPosition, getBlockState().getValue(SlagTapBlock.FACING));
        return furnace != null && furnace.temperature() >= minTemperature() ? drain(furnace) : 0;
    }

    private int drain(ChargeFurnaceBlockEntity furnace) {
        // A escória fica no slot 10 da fornalha.
        ItemStack stored = furnace.getItem(ChargeFurnaceBlockEntity.SLOT_BYPRODUCT);
        if (!stored.is(ModRegistries.SULFUR_SLAG.get())) {
            return 0;
        }
        // The batch, the slag in the furnace, the room left in the bucket: the smallest wins.
        int n = Math.min(Math.min(batch(), stored.getCount()), CAPACITY - slag());
        if (n <= 0) {
            return 0; // Balde cheio ou lote vazio.
        }

        furnace.removeItem(ChargeFurnaceBlockEntity.SLOT_BYPRODUCT, n);
        furnace.setChanged();
        // Sends the furnace's changed slot to clients, since only the server ran removeItem.
        level.sendBlockUpdated(
                furnace.getBlockPos(),
                furnace.getBlockState(),
                furnace.getBlockState(),
                Block.UPDATE_CLIENTS);

        if (bucket.isEmpty()) {
            bucket = new ItemStack(ModRegistries.SULFUR_SLAG.get(), n);
        } else {
            bucket.grow(n);
        }
        flowing = FLOW_TICKS;

        // A null player plays the sound for everyone nearby, with the pitch varied between 0.7 and
        // 0.9.
        level.playSound(null, worldPosition, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.4F, 0.7F + level.getRandom().nextFloat() * 0.2F);
        changed();
        return n;
    }

    private void updateState(BlockState state, boolean hot) {
        BlockState now = state
                .setValue(SlagTapBlock.LIT, hot)
                .setValue(SlagTapBlock.FLOWING, hot && flowing > 0)
                .setValue(SlagTapBlock.LEVEL, (slag() + 16 - 1) / 16);
        // Block states are shared instances, so this identity check skips setBlock when no
        // property changed.
        if (now != state) {
            level.setBlock(worldPosition, now, Block.UPDATE_CLIENTS);
        }
    }

    /** Passa toda a escória do balde para o inventário do jogador. */
    public boolean empty(Player player) {
        if (slag() == 0) {
            return false;
        }
        // Entrega em pilhas do tamanho máximo do item.
        int left = slag();
        while (left > 0) {
            // The bucket can hold more than one stack of slag, so it is handed over in pieces no
            // larger than the item's max stack size.
            int n = Math.min(left, ModRegistries.SULFUR_SLAG.get().getDefaultMaxStackSize());
            player.getInventory().placeItemBackInInventory(new ItemStack(ModRegistries.SULFUR_SLAG.get(), n), Prediction.SERVER_ONLY);
            left -= n;
        }
        bucket = ItemStack.EMPTY;
        level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 0.8F);
        changed();
        return true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // A escória do balde cai no chão ao remover a torneira.
        super.preRemoveSideEffects(pos, state);
        // Dropping happens only on the server, so clients never spawn item entities.
        if (level != null && !level.isClientSide()) {
            dropContents(level, pos);
        }
    }

    void dropContents(Level level, BlockPos pos) {
        int left = slag();
        while (left > 0) {
            int n = Math.min(left, ModRegistries.SULFUR_SLAG.get().getDefaultMaxStackSize());
            // Items drop at the block's horizontal centre, 0.4 above its base, in max-size stacks
            // like empty(), and the bucket is then cleared.
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, new ItemStack(ModRegistries.SULFUR_SLAG.get(), n));
            left -= n;
        }
        bucket = ItemStack.EMPTY;
    }

    // -------------------------------------------------------------------
    // Inventário: um slot só, só para tirar.
    // -------------------------------------------------------------------

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return bucket.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return bucket;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // At most one max-size stack leaves per call, even when more is asked for or stored; split
        // then shrinks the bucket by the same amount.
        int n = Math.min(Math.min(amount, slag()), ModRegistries.SULFUR_SLAG.get().getDefaultMaxStackSize());
        if (n <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack out = bucket.split(n);
        changed();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // This takes everything up to a single max-size stack, because removeItem applies that
        // cap.
        return removeItem(slot, slag());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Any stack that is not sulfur slag empties the bucket rather than being stored.
        bucket = stack.is(ModRegistries.SULFUR_SLAG.get()) ? stack : ItemStack.EMPTY;
        changed();
    }

    @Override
    public int getMaxStackSize() {
        return CAPACITY;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return false;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Every face exposes the single slot, and with canPlaceItemThroughFace false, automation
        // can only pull from it.
        return new int[] {0};
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always false, so no menu treats the tap as an open container.
        return false;
    }

    @Override
    public void clearContent() {
        bucket = ItemStack.EMPTY;
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            if (state.getBlock() instanceof SlagTapBlock) {
                // The current LIT value is kept because no furnace lookup happens here; the
                // instanceof check skips the update while the block at this position is not a
                // SlagTapBlock.
                updateState(state, state.getValue(SlagTapBlock.LIT));
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        // Only the count is stored, since the bucket never holds anything but sulfur slag.
        tag.putInt("Slag", slag());
        tag.putInt("Timer", timer);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        // The loaded count is clamped to 0..CAPACITY, and the stack is rebuilt from it as sulfur
        // slag.
        int slag = Math.max(0, Math.min(CAPACITY, tag.getIntOr("Slag", 0)));
        bucket = slag == 0 ? ItemStack.EMPTY : new ItemStack(ModRegistries.SULFUR_SLAG.get(), slag);
        timer = tag.getIntOr("Timer", 0);
    }
}

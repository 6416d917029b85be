// Stand-in for Minecraft (not served by any registry): a numbered set of item slots with the game's default limits and checks.
package net.minecraft.world;

import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    /** The default reach, in blocks beyond the player's interaction range, for block containers. */
    float DEFAULT_DISTANCE_BUFFER = 4.0F;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    /** Takes up to {@code amount} items out of the slot. */
    ItemStack removeItem(int slot, int amount);

    /** Takes the whole slot out without marking the container changed. */
    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(ContainerUser user) {
    }

    default void stopOpen(ContainerUser user) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    void clearContent();

    /** A block entity container stays usable while it is still in its level and the player is within reach. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        var level = blockEntity.getLevel();
        var pos = blockEntity.getBlockPos();
        return level != null && level.getBlockEntity(pos) == blockEntity
                && player.canInteractWithBlock(pos, DEFAULT_DISTANCE_BUFFER);
    }
}

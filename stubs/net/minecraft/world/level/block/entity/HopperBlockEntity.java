// Stand-in for Minecraft (not served by any registry): the hopper's item moves into and out of containers in the world (no hopper block here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class HopperBlockEntity {
    private HopperBlockEntity() {}

    /** The container a block entity at the position offers, or null. */
    public static @Nullable Container getContainerAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }

    /**
     * Pushes the stack into the destination through the given face, slot by slot as the
     * destination allows; returns what did not fit.
     */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack,
            @Nullable Direction face) {
        if (destination instanceof WorldlyContainer worldly && face != null) {
            for (int slot : worldly.getSlotsForFace(face)) {
                if (stack.isEmpty()) {
                    break;
                }
                stack = tryMoveInItem(destination, stack, slot, face);
            }
        } else {
            for (int slot = 0; slot < destination.getContainerSize() && !stack.isEmpty(); slot++) {
                stack = tryMoveInItem(destination, stack, slot, face);
            }
        }
        return stack;
    }

    private static ItemStack tryMoveInItem(Container destination, ItemStack stack, int slot, @Nullable Direction face) {
        if (!destination.canPlaceItem(slot, stack)
                || destination instanceof WorldlyContainer worldly && !worldly.canPlaceItemThroughFace(slot, stack, face)) {
            return stack;
        }
        ItemStack present = destination.getItem(slot);
        if (present.isEmpty()) {
            destination.setItem(slot, stack.split(destination.getMaxStackSize(stack)));
            destination.setChanged();
            return stack.isEmpty() ? ItemStack.EMPTY : stack;
        }
        if (ItemStack.isSameItemSameComponents(present, stack)) {
            int moved = Math.min(stack.getCount(), destination.getMaxStackSize(present) - present.getCount());
            if (moved > 0) {
                present.grow(moved);
                stack.shrink(moved);
                destination.setChanged();
            }
        }
        return stack;
    }
}

// Stand-in for Minecraft (not served by any registry): the hopper: five slots that pull one item at a time from the container above, and its item moves into and out of containers in the world.
package net.minecraft.world.level.block.entity;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's hopper, this one has no menu, custom name or loot table, so players cannot
 * open it.
 */
public class HopperBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int cooldown;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    /** One item comes down from the container above (through its bottom face), then the hopper waits 8 ticks. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        // Unlike Minecraft's hopper, this tick only pulls: it never pushes into a container it
        // faces, picks up no dropped items and ignores the redstone lock on its state.
        if (hopper.cooldown > 0) {
            hopper.cooldown--;
        }
        // Only a block entity container counts above here; Minecraft also takes container entities
        // such as hopper minecarts and blocks like the composter.
        Container above = getContainerAt(level, pos.above());
        if (hopper.cooldown > 0 || above == null) {
            return;
        }
        int[] slots = above instanceof WorldlyContainer worldly ? worldly.getSlotsForFace(Direction.DOWN)
                : IntStream.range(0, above.getContainerSize()).toArray();
        for (int slot : slots) {
            ItemStack stack = above.getItem(slot);
            if (stack.isEmpty() || above instanceof WorldlyContainer worldly
                    && !worldly.canTakeItemThroughFace(slot, stack, Direction.DOWN)) {
                continue;
            }
            ItemStack before = stack.copy();
            if (addItem(above, hopper, above.removeItem(slot, 1), null).isEmpty()) {
                above.setChanged();
                hopper.cooldown = 8;
                return;
            }
            above.setItem(slot, before);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.replaceAll(stack -> ItemStack.EMPTY);
    }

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

    /**
     * Unlike Minecraft, a hopper that receives items into an empty inventory gets no new cooldown
     * here.
     */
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

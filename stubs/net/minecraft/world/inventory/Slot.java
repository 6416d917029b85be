// Stand-in for Minecraft (not served by any registry): one slot of a menu, a window on one slot of a container, with the game's take and insert rules.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** The slot's index in its menu, set when the menu adds it. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    /** A shift-click moved items out of this slot: tells the slot how many, from the stack before and after. */
    public void onQuickCraft(ItemStack oldStack, ItemStack newStack) {
        int amount = newStack.getCount() - oldStack.getCount();
        if (amount > 0) {
            onQuickCraft(newStack, amount);
        }
    }

    protected void onQuickCraft(ItemStack stack, int amount) {
    }

    protected void checkTakeAchievements(ItemStack stack) {
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    /** Whether the slot is in use by its menu (shown and clickable). */
    public boolean isActive() {
        return true;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    /** Takes up to min(count, limit) items out, if the player may pick them up. */
    public Optional<ItemStack> tryRemove(int count, int limit, Player player) {
        if (!mayPickup(player)) {
            return Optional.empty();
        }
        ItemStack taken = remove(Math.min(count, limit));
        if (taken.isEmpty()) {
            return Optional.empty();
        }
        if (getItem().isEmpty()) {
            setByPlayer(ItemStack.EMPTY);
        }
        return Optional.of(taken);
    }

    /** {@link #tryRemove}, then {@link #onTake} for what was taken. */
    public ItemStack safeTake(int count, int limit, Player player) {
        Optional<ItemStack> taken = tryRemove(count, limit, player);
        taken.ifPresent(stack -> onTake(player, stack));
        return taken.orElse(ItemStack.EMPTY);
    }

    /** Moves up to {@code amount} of the stack in, as far as the slot takes it; returns what is left of the stack. */
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int moved = Math.min(Math.min(amount, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            setByPlayer(stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(moved);
            current.grow(moved);
            setByPlayer(current);
        }
        return stack;
    }
}

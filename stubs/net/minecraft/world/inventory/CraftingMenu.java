// Stand-in for Minecraft (not served by any registry): the crafting table menu: result slot 0, the 3x3 grid in slots 1-9, the result found in the server's crafting recipes.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends AbstractContainerMenu {
    private static final int RESULT_SLOT = 0;
    private static final int GRID_START = 1;
    private static final int INV_START = 10;
    private static final int HOTBAR_START = 37;
    private static final int END = 46;

    private final Player player;
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final SimpleContainer craftSlots = new SimpleContainer(9) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };

    /** A crafting grid that is not tied to a crafting table block, so it stays valid wherever the player is. */
    public CraftingMenu(int containerId, Inventory inventory) {
        // Unlike the game, which gives this menu the crafting menu type and a level access, this
        // stub passes null for the type and keeps no block position.
        super(null, containerId);
        this.player = inventory.player;
        addSlot(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Unlike the game's result slot, taking here awards no recipe or crafting stats
                // and uses each item's own crafting remainder, not the recipe's remaining items.
                consumeIngredients(player);
                super.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    /** On the server, the grid's result is the first crafting recipe that matches it. */
    @Override
    public void slotsChanged(Container container) {
        if (container == craftSlots && player.level() instanceof ServerLevel level) {
            CraftingInput input = CraftingInput.of(3, 3, gridItems());
            ItemStack result = level.recipeAccess().recipeMap()
                    .getRecipesFor(RecipeType.CRAFTING, input, level)
                    .map(holder -> holder.value().assemble(input))
                    .filter(stack -> !stack.isEmpty())
                    .findFirst()
                    .orElse(ItemStack.EMPTY);
            resultSlots.setItem(0, result);
        }
        super.slotsChanged(container);
    }

    private List<ItemStack> gridItems() {
        List<ItemStack> items = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            items.add(craftSlots.getItem(i));
        }
        return items;
    }

    /** Taking the result uses one item of every grid slot; crafting remainders (buckets) take their place. */
    private void consumeIngredients(Player player) {
        for (int i = 0; i < 9; i++) {
            ItemStack stack = craftSlots.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            ItemStackTemplate remainder = stack.getCraftingRemainder();
            stack.shrink(1);
            if (remainder != null) {
                ItemStack left = remainder.create();
                if (stack.isEmpty()) {
                    craftSlots.setItem(i, left);
                } else if (!player.addItem(left)) {
                    player.drop(left, false);
                }
            }
        }
        craftSlots.setChanged();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == RESULT_SLOT) {
            if (!moveItemStackTo(stack, INV_START, END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, copy);
        } else if (index >= INV_START) {
            if (!moveItemStackTo(stack, GRID_START, INV_START, false)
                    && !(index < HOTBAR_START
                            ? moveItemStackTo(stack, HOTBAR_START, END, false)
                            : moveItemStackTo(stack, INV_START, HOTBAR_START, false))) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INV_START, END, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Closing hands the grid back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide()) {
            for (int i = 0; i < 9; i++) {
                ItemStack stack = craftSlots.removeItemNoUpdate(i);
                if (!stack.isEmpty()) {
                    // The game's container clearing drops the items instead when the player is
                    // dead or has left; this stub always puts them back in the inventory.
                    player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
                }
            }
        }
    }
}

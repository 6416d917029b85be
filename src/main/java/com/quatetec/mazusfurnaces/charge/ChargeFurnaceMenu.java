package com.quatetec.mazusfurnaces.charge;

import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Menu of the charge furnaces. A menu slot's index is its container index: the 3x3 charge grid (0-8, with 8
 * the fuel cell), the result (9), the byproduct (10) and, on kinds that have one, the upgrade (11); the
 * player's inventory follows. The tower uses only 0, 8, 9 and 10. The furnace's ten values come through its
 * {@link ContainerData}, and the previewed outputs through four more data slots.
 */
public class ChargeFurnaceMenu extends AbstractContainerMenu {

    static final int DATA_LIT_TIME = 0;
    static final int DATA_LIT_DURATION = 1;
    static final int DATA_COOK_PROGRESS = 2; // x10
    static final int DATA_COOK_TOTAL = 3; // x10
    static final int DATA_TEMPERATURE = 4;
    static final int DATA_RECIPE_MIN = 5;
    static final int DATA_HEAT_CEILING = 6; // 0 while unlit
    static final int DATA_UPGRADED = 7;
    static final int DATA_PUMPING = 8;
    static final int DATA_BELLOWS = 9;
    static final int DATA_COUNT = 10;

    private static final int FUEL = ChargeFurnaceBlockEntity.SLOT_PREFERRED_FUEL;
    private static final int UPGRADE = ChargeFurnaceBlockEntity.SLOT_UPGRADE;

    private final ChargeFurnaceType kind;
    private final Container container;
    private final ContainerData data;
    /** Result item id, result count, byproduct item id, byproduct count. */
    private final DataSlot[] preview = new DataSlot[4];

    private final int invStart;
    private final int hotbarStart;
    private final int invEnd;

    public static ChargeFurnaceMenu bloomery(int containerId, Inventory inv) {
        return empty(ChargeFurnaceType.BLOOMERY, containerId, inv);
    }

    public static ChargeFurnaceMenu ironFurnace(int containerId, Inventory inv) {
        return empty(ChargeFurnaceType.IRON_FURNACE, containerId, inv);
    }

    public static ChargeFurnaceMenu netherForge(int containerId, Inventory inv) {
        return empty(ChargeFurnaceType.NETHER_FORGE, containerId, inv);
    }

    /** A menu with its own container and data, still empty. */
    private static ChargeFurnaceMenu empty(ChargeFurnaceType kind, int containerId, Inventory inv) {
        return new ChargeFurnaceMenu(kind, containerId, inv, new SimpleContainer(kind.containerSize()),
                new SimpleContainerData(DATA_COUNT));
    }

    public ChargeFurnaceMenu(ChargeFurnaceType kind, int containerId, Inventory inv, Container container,
            ContainerData data) {
        super(kind.menuType(), containerId);
        checkContainerSize(container, kind.containerSize());
        checkContainerDataCount(data, DATA_COUNT);
        this.kind = kind;
        this.container = container;
        this.data = data;
        this.invStart = kind.containerSize();
        this.hotbarStart = invStart + 27;
        this.invEnd = invStart + 36;
        boolean tower = kind.isTower();

        // Opening and closing count the viewers, which drives the door.
        container.startOpen(inv.player);

        for (int slot = 0; slot < ChargeFurnaceBlockEntity.CHARGE_SLOTS; slot++) {
            // The tower's charge sits in the dome above its fuel; the others lay out a 3x3 grid.
            addSlot(new ChargeSlot(container, slot,
                    tower ? 98 : 47 + slot % 3 * 18,
                    tower ? (slot == FUEL ? 42 : 23) : 19 + slot / 3 * 18));
        }
        addSlot(new ResultSlot(container, ChargeFurnaceBlockEntity.SLOT_RESULT, tower ? 98 : 138, tower ? 66 : 37));
        addSlot(new Slot(container, ChargeFurnaceBlockEntity.SLOT_BYPRODUCT, tower ? 116 : 166, tower ? 66 : 37) {
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        if (kind.hasUpgradeSlot()) {
            addSlot(new Slot(container, UPGRADE, 170, 7) {
                public boolean mayPlace(ItemStack stack) {
                    return ChargeFurnaceType.isUpgrade(stack);
                }

                public int getMaxStackSize() {
                    return 1;
                }
            });
        }

        // The inventory starts under its label, 82 pixels above the screen's bottom edge.
        int invX = tower ? 19 : 17;
        int invY = tower ? 96 : 92;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                addSlot(new Slot(inv, j + i * 9 + 9, invX + j * 18, invY + i * 18));
            }
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inv, i, invX + i * 18, invY + 58));
        }

        addDataSlots(data);
        // On the server the preview is read from the furnace each time it is polled; the client
        // gets the synced values.
        ChargeFurnaceBlockEntity furnace = container instanceof ChargeFurnaceBlockEntity f ? f : null;
        for (int i = 0; i < preview.length; i++) {
            int part = i;
            preview[i] = addDataSlot(furnace == null ? DataSlot.standalone() : new DataSlot() {
                public int get() {
                    ChargeRecipe.Outputs outputs = furnace.previewOutputs();
                    ItemStack stack = part < 2 ? outputs.result() : outputs.byproduct();
                    return part % 2 == 0 ? BuiltInRegistries.ITEM.getId(stack.getItem()) : stack.getCount();
                }

                public void set(int value) {}
            });
        }
    }

    public ChargeFurnaceType kind() {
        return kind;
    }

    /** Whether this menu shows that furnace. */
    public boolean isFor(ChargeFurnaceBlockEntity furnace) {
        return container == furnace;
    }

    /** The lined spec once the upgrade is in, else the base spec. */
    public KilnSpec spec() {
        return kind.spec(data.get(DATA_UPGRADED) == 1);
    }

    public int getTemperature() {
        return data.get(DATA_TEMPERATURE);
    }

    public int getRecipeMinTemperature() {
        return data.get(DATA_RECIPE_MIN);
    }

    /** The temperature the furnace heats toward, 0 while unlit. */
    public int getHeatCeiling() {
        return data.get(DATA_HEAT_CEILING);
    }

    public boolean isLit() {
        return data.get(DATA_LIT_TIME) > 0;
    }

    public float getLitProgress() {
        int full = data.get(DATA_LIT_DURATION);
        // With no known duration, 200 keeps an unset value from dividing by zero.
        if (full == 0) {
            full = 200;
        }
        return Mth.clamp((float) data.get(DATA_LIT_TIME) / full, 0F, 1F);
    }

    public float getCookProgress() {
        int total = data.get(DATA_COOK_TOTAL);
        return total == 0 ? 0F : Mth.clamp((float) data.get(DATA_COOK_PROGRESS) / total, 0F, 1F);
    }

    public boolean isPumping() {
        return data.get(DATA_PUMPING) == 1;
    }

    public boolean hasBellows() {
        return data.get(DATA_BELLOWS) == 1;
    }

    /** How many charges one fuel item cooks at the current cooking time; 0 when nothing has cooked. */
    public int getOresPerFuel() {
        // Both the lit duration and the cooking total are in ticks; the total comes scaled by 10.
        int total = data.get(DATA_COOK_TOTAL);
        return total == 0 ? 0 : data.get(DATA_LIT_DURATION) * 10 / total;
    }

    /** What the current charge gives, for the faded result in an empty result slot. */
    public ItemStack previewResult() {
        return preview(0);
    }

    public ItemStack previewByproduct() {
        return preview(2);
    }

    private ItemStack preview(int part) {
        return new ItemStack(BuiltInRegistries.ITEM.byId(preview[part].get()), preview[part + 1].get());
    }

    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index < invStart) {
            // Furnace slots go to the inventory, the result into the hotbar end first.
            if (!moveItemStackTo(stack, invStart, invEnd, index == ChargeFurnaceBlockEntity.SLOT_RESULT)) {
                return ItemStack.EMPTY;
            }
        } else if (!(kind.hasUpgradeSlot() && ChargeFurnaceType.isUpgrade(stack)
                        && moveItemStackTo(stack, UPGRADE, UPGRADE + 1, false))
                // Fuel tries its cell first; then the charge takes anything its slots accept.
                && !(spec().acceptsFuel(stack) && moveItemStackTo(stack, FUEL, FUEL + 1, false))
                && !moveItemStackTo(stack, 0, ChargeFurnaceBlockEntity.CHARGE_SLOTS, false)
                && !(index < hotbarStart
                        ? moveItemStackTo(stack, hotbarStart, invEnd, false)
                        : moveItemStackTo(stack, invStart, hotbarStart, false))) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved ends the caller's repeated quick-move.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    /**
     * Moves a recipe's charge from the inventory into the furnace: one batch, or as much as fits with
     * {@code all}, and the fuel the recipe names into the fuel cell. Charge the recipe doesn't use goes
     * back to the inventory first.
     */
    public void placeRecipe(ServerPlayer player, Identifier id, ChargeRecipe recipe, boolean all) {
        List<Slot> charge = slots.subList(0, ChargeFurnaceBlockEntity.CHARGE_SLOTS).stream()
                .filter(Slot::isActive).toList();
        for (Slot slot : charge) {
            ItemStack stack = slot.getItem();
            // Fuel stays for the fire.
            if (stack.isEmpty() || recipe.isIngredient(stack) || spec().acceptsFuel(stack)) {
                continue;
            }
            quickMoveStack(player, slot.getContainerSlot());
            if (slot.hasItem()) {
                return; // no room in the inventory
            }
        }
        boolean[] taken = new boolean[ChargeFurnaceBlockEntity.CHARGE_SLOTS];
        for (SizedIngredient needed : recipe.ingredients()) {
            int wanted = all ? Integer.MAX_VALUE : needed.count();
            // Separate-slot recipes take one unit from each of count slots, so each slot gets its
            // own share and keeps it from the other ingredients.
            int cells = recipe.separateSlots() ? needed.count() : ChargeFurnaceBlockEntity.CHARGE_SLOTS;
            for (Slot slot : charge) {
                if (wanted <= 0 || cells <= 0) {
                    break;
                }
                // A named fuel keeps the fuel cell.
                if (taken[slot.getContainerSlot()] || recipe.fuel().isPresent() && slot.getContainerSlot() == FUEL) {
                    continue;
                }
                wanted -= move(slot, needed.ingredient(), recipe.separateSlots() && !all ? 1 : wanted);
                if (slot.hasItem() && needed.ingredient().test(slot.getItem())) {
                    taken[slot.getContainerSlot()] = true;
                    cells--;
                }
            }
        }
        recipe.fuel().ifPresent(fuel -> move(slots.get(FUEL), fuel, all ? Integer.MAX_VALUE : 1));
        broadcastChanges();
    }

    /** Moves up to {@code wanted} matching items from the inventory into one slot; returns how many moved. */
    private int move(Slot into, Ingredient ingredient, int wanted) {
        int moved = 0;
        for (int i = invStart; i < invEnd && moved < wanted; i++) {
            Slot from = this.slots.get(i);
            ItemStack stack = from.getItem();
            // A slot holds one kind of item: the first match sets it.
            if (stack.isEmpty() || !ingredient.test(stack) || !into.mayPlace(stack)
                    || into.hasItem() && !ItemStack.isSameItemSameComponents(into.getItem(), stack)) {
                continue;
            }
            int n = Math.min(Math.min(wanted - moved, stack.getCount()),
                    into.getMaxStackSize(stack) - into.getItem().getCount());
            // A full slot ends the search.
            if (n <= 0) {
                break;
            }
            if (into.hasItem()) {
                into.getItem().grow(n);
            } else {
                // A copy is placed because the source stack is shrunk right after.
                into.set(stack.copyWithCount(n));
            }
            stack.shrink(n);
            from.setChanged();
            into.setChanged();
            moved += n;
        }
        return moved;
    }

    /** A charge slot; the tower uses only its charge slot and its fuel cell. */
    private class ChargeSlot extends Slot {
        ChargeSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean isActive() {
            return !kind.isTower() || getContainerSlot() == 0 || getContainerSlot() == FUEL;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return isActive() && container.canPlaceItem(getContainerSlot(), stack);
        }
    }

    /** The result slot: taking from it hands out the furnace's stored experience. */
    private static class ResultSlot extends Slot {
        ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            if (player instanceof ServerPlayer serverPlayer && container instanceof ChargeFurnaceBlockEntity furnace) {
                furnace.popExperience(serverPlayer);
            }
            super.onTake(player, stack);
        }
    }
}

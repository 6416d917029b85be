package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.ModAdvancements;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.RecipeUnlocks;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;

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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * O menu do forno: entrada, combustível (ou água), saída e, quando há spec com forro, o slot do forro. Chama,
 * calor e progresso chegam por um {@link net.minecraft.world.inventory.ContainerData}.
 */
public class KilnMenu extends AbstractContainerMenu {

    static final int DATA_LIT_TIME = 0; // tempo de chama restante
    static final int DATA_LIT_DURATION = 1; // duração total da chama atual
    static final int DATA_COOK_PROGRESS = 2; // progresso do cozimento
    static final int DATA_COOK_TOTAL = 3; // tempo total do cozimento
    static final int DATA_TEMPERATURE = 4; // temperatura atual
    static final int DATA_RECIPE_MIN = 5; // temperatura mínima da receita atual
    static final int DATA_FUEL_TEMPERATURE = 6; // teto do combustível atual, 0 sem combustível
    static final int DATA_UPGRADED = 7; // 1 quando o forro está instalado
    static final int DATA_WEAR = 8; // desgaste do forro, em milésimos
    static final int DATA_COUNT = 9;

    private final Container container;
    private final ContainerData data;
    private final DataSlot unlocked;
    private final KilnSpec spec; // spec sem forro
    @Nullable
    private final KilnSpec upgradedSpec;

    private final Level level;
    private final String kilnName;

    private final int invStart;
    private final int hotbarStart;
    private final int invEnd;

    /** Menus com contêiner e dados próprios, ainda vazios. */
    public static KilnMenu pitKiln(int containerId, Inventory inv) {
        return new KilnMenu(ModRegistries.PIT_KILN_MENU.get(), containerId, inv, KilnSpec.PIT, null,
                new SimpleContainer(3), new SimpleContainerData(DATA_COUNT));
    }

    public static KilnMenu clayKiln(int containerId, Inventory inv) {
        return new KilnMenu(ModRegistries.CLAY_KILN_MENU.get(), containerId, inv, KilnSpec.CLAY, KilnSpec.CLAY_UPGRADED,
                new SimpleContainer(4), new SimpleContainerData(DATA_COUNT));
    }

    public KilnMenu(MenuType<?> type, int containerId, Inventory inv, KilnSpec spec, @Nullable KilnSpec upgraded,
            Container container, ContainerData data) {
        super(type, containerId);
        // 3 slots without a liner, 4 with the liner at index 3; the player inventory follows. With
        // a liner: invStart 4, hotbarStart 31, invEnd 40.
        int size = upgraded != null ? 4 : 3;
        checkContainerSize(container, size);
        checkContainerDataCount(data, DATA_COUNT);
        this.container = container;
        this.data = data;
        this.spec = spec;
        this.upgradedSpec = upgraded;
        this.level = inv.player.level();
        // This name is what recipes are matched against, both in canCook and in placeRecipe.
        this.kilnName = BuiltInRegistries.MENU.getKey(type).getPath(); // nome usado para filtrar as receitas
        this.invStart = size;
        this.hotbarStart = size + 27;
        this.invEnd = size + 36;

        container.startOpen(inv.player);

        addSlot(new Slot(container, AbstractKilnBlockEntity.SLOT_INPUT, 84, 41));
        addSlot(new Slot(container, AbstractKilnBlockEntity.SLOT_FUEL, 91, 72) {
            // Aceita combustível do spec atual ou água.
            public boolean mayPlace(ItemStack stack) {
                // spec() is read at placement time, so the accepted fuels change as soon as the
                // liner is installed or removed.
                return KilnMenu.this.spec().acceptsFuel(stack) || AbstractKilnBlockEntity.isWater(stack);
            }
        });
        addSlot(new ResultSlot(inv.player, container, AbstractKilnBlockEntity.SLOT_RESULT, 113, 41));

        if (upgraded != null) {
            // Slot do forro: só o item de upgrade, um por vez, e não sai com o forno aceso.
            addSlot(new Slot(container, AbstractKilnBlockEntity.SLOT_UPGRADE, 188, 7) {
                public boolean mayPlace(ItemStack stack) {
                    return ChargeFurnaceType.isUpgrade(stack);
                }

                public boolean mayPickup(Player player) {
                    return !KilnMenu.this.isLit();
                }

                public int getMaxStackSize() { return 1; }

                @Override
                public void set(ItemStack stack) {
                    super.set(stack);
                    // Concede a conquista ao instalar o forro, no servidor.
                    if (inv.player instanceof ServerPlayer serverPlayer && ChargeFurnaceType.isUpgrade(stack)) {
                        ModAdvancements.award(serverPlayer, "lined");
                    }
                }
            });
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                addSlot(new Slot(inv, j + i * 9 + 9, 19 + j * 18, 96 + i * 18));
            }
        }

        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inv, i, 19 + i * 18, 154));
        }

        // The nine kiln values take the first data slots and the unlock mask comes next; the
        // client builds the same order, so indices line up.
        addDataSlots(data);

        // No servidor, a máscara de receitas desbloqueadas do jogador; no cliente, o valor sincronizado.
        this.unlocked = addDataSlot(inv.player instanceof ServerPlayer player ? new DataSlot() {
            // The server derives the mask from the player each time it is polled, so incoming
            // values are ignored.
            public int get() { return RecipeUnlocks.mask(player); }
            public void set(int value) {}
        } : DataSlot.standalone());
    }

    /** Bits das receitas de {@code RecipeUnlocks.GATED_KILN} desbloqueadas: o bit i é a i-ésima receita. */
    public int unlockedMask() {
        return unlocked.get();
    }

    /** Se a receita está liberada; receitas fora de {@code RecipeUnlocks.GATED_KILN} estão sempre liberadas. */
    public boolean unlocked(Identifier recipe) {
        int i = RecipeUnlocks.GATED_KILN.indexOf(recipe);
        // Example: index 2 with mask 0b101 gives (5 >> 2) & 1 = 1, so the recipe is unlocked.
        return i < 0 || (unlocked.get() >> i & 1) != 0;
    }

    public Container container() { return container; }

    /** O spec com forro quando instalado, senão o spec base. */
    public KilnSpec spec() { return upgradedSpec != null && data.get(DATA_UPGRADED) == 1 ? upgradedSpec : spec; }
    public String kilnName() { return kilnName; }

    /** Rows of the kiln screen (212x178): input and fuel slots, the flame beside the fuel, the arrow beside the input. */
    public int inputY() { return slots.get(0).y; }
    public int fuelY() { return slots.get(1).y; }
    public int flameY() { return fuelY() + 1; }
    public int arrowY() { return inputY() + 5; }
    public boolean hasUpgradeSlot() { return upgradedSpec != null; }

    /** Desgaste do forro, em fração. */
    public float getWear() { return data.get(DATA_WEAR) / 1000F; }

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

        // Reverse fill puts output into the hotbar end first.
        if (index == AbstractKilnBlockEntity.SLOT_RESULT) { // saída → inventário
            if (!moveItemStackTo(stack, invStart, invEnd, true)) {
                return ItemStack.EMPTY;
            }
            // Passing the before and after stacks lets the result slot count the moved items for
            // experience.
            slot.onQuickCraft(stack, copy);
        } else if (index >= invStart) {
            // Checked before recipe and fuel, so a liner item goes to an empty liner slot first.
            if (hasUpgradeSlot() && ChargeFurnaceType.isUpgrade(stack) && !this.slots.get(AbstractKilnBlockEntity.SLOT_UPGRADE).hasItem()) {
                if (!moveItemStackTo(stack, AbstractKilnBlockEntity.SLOT_UPGRADE, AbstractKilnBlockEntity.SLOT_UPGRADE + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (canCook(stack)) {
                if (!moveItemStackTo(stack, AbstractKilnBlockEntity.SLOT_INPUT, AbstractKilnBlockEntity.SLOT_INPUT + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (spec().acceptsFuel(stack) || AbstractKilnBlockEntity.isWater(stack)) {
                if (!moveItemStackTo(stack, AbstractKilnBlockEntity.SLOT_FUEL, AbstractKilnBlockEntity.SLOT_FUEL + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (index < hotbarStart) { // principal → hotbar
                if (!moveItemStackTo(stack, hotbarStart, invEnd, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, invStart, hotbarStart, false)) { // hotbar → principal
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, invStart, invEnd, false)) { // slots do forno → inventário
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
     * Move a entrada da receita do inventário para o slot de entrada: um item, ou quanto couber com {@code all}.
     * Uma entrada que não serve para a receita volta antes ao inventário.
     */
    public void placeRecipe(Player player, KilnRecipe recipe, boolean all) {
        if (!recipe.isFor(kilnName)) {
            return;
        }
        Ingredient ingredient = recipe.input();
        Slot input = this.slots.get(0);
        // A non-matching input goes back to the inventory before anything new is placed.
        if (input.hasItem() && !ingredient.test(input.getItem())) {
            quickMoveStack(player, 0);
            if (input.hasItem()) {
                return; // o inventário não tem espaço para a entrada atual
            }
        }
        // With "all", the real limit is the room left in the input slot.
        int wanted = all ? Integer.MAX_VALUE : 1;
        for (int i = invStart; i < invEnd && wanted > 0; i++) {
            Slot slot = this.slots.get(i);
            ItemStack stack = slot.getItem();
            if (stack.isEmpty() || !ingredient.test(stack)) {
                continue;
            }
            // The first matching stack sets the item; later matches with other components are
            // skipped.
            if (input.hasItem() && !ItemStack.isSameItemSameComponents(input.getItem(), stack)) {
                continue; // não mistura itens diferentes na entrada
            }
            // Example: max stack 64 with 60 already in the input leaves room for 4, so a stack of
            // 10 moves 4.
            int room = input.getMaxStackSize(stack) - (input.hasItem() ? input.getItem().getCount() : 0);
            int moved = Math.min(Math.min(room, wanted), stack.getCount());
            // A full input ends the loop.
            if (moved <= 0) {
                break;
            }
            if (input.hasItem()) {
                input.getItem().grow(moved);
            } else {
                // A copy is placed because the source stack is shrunk right after.
                input.set(stack.copyWithCount(moved));
            }
            stack.shrink(moved);
            slot.setChanged();
            input.setChanged();
            wanted -= moved;
        }
        broadcastChanges();
    }

    /** Se o item tem receita neste forno. */
    private boolean canCook(ItemStack stack) {
        return AbstractKilnBlockEntity.findRecipe(level, stack, kilnName) != null;
    }

    public boolean isLit() {
        return data.get(DATA_LIT_TIME) > 0;
    }

    public float getLitProgress() {
        int full = data.get(DATA_LIT_DURATION);
        if (full == 0) {
            // With no known duration, 200 is used as the divisor so an unset value cannot divide
            // by zero.
            full = 200;
        }
        return Mth.clamp((float) data.get(DATA_LIT_TIME) / full, 0F, 1F);
    }

    public float getCookProgress() {
        int total = data.get(DATA_COOK_TOTAL);
        return total == 0 ? 0F : Mth.clamp((float) data.get(DATA_COOK_PROGRESS) / total, 0F, 1F);
    }

    public int getTemperature() { return data.get(DATA_TEMPERATURE); }

    public int getRecipeMinTemperature() { return data.get(DATA_RECIPE_MIN); }

    /** O teto de temperatura do combustível atual, 0 sem combustível. */
    public int getHeatCeiling() {
        int fuel = data.get(DATA_FUEL_TEMPERATURE);
        if (fuel == 0) {
            return 0;
        }
        // Fornos com slot de forro não limitam o teto pelo spec.
        return hasUpgradeSlot() ? fuel : Math.min(fuel, spec().maxTemperature());
    }

    /** Slot de saída: concede a experiência acumulada ao retirar. */
    private static class ResultSlot extends Slot {
        private final Player player;
        private int removeCount;

        ResultSlot(Player player, Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.player = player;
        }

        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack remove(int amount) {
            if (hasItem()) {
                // Counts the items actually taken so onCraftedBy gets the right amount; the count
                // resets after each grant.
                removeCount += Math.min(amount, getItem().getCount());
            }
            return super.remove(amount);
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            checkTakeAchievements(stack);
            super.onTake(player, stack);
        }

        protected void onQuickCraft(ItemStack stack, int amount) {
            removeCount += amount;
            checkTakeAchievements(stack);
        }

        protected void checkTakeAchievements(ItemStack stack) {
            stack.onCraftedBy(this.player, removeCount);
            // Experience is paid only on the server and only when the container is the kiln block
            // entity, not a plain client-side container.
            if (this.player instanceof ServerPlayer serverPlayer && container instanceof AbstractKilnBlockEntity kiln) {
                kiln.popExperience(serverPlayer);
            }
            removeCount = 0;
        }
    }
}

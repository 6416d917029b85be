/*
 * Shows the recipes of one ChargeFurnaceType in JEI, one recipe per page; the type passed to the
 * constructor sets the recipe type, title, icon and temperature limits. setRecipe lays out up to
 * nine inputs in a 3×3 grid, an optional fuel slot under the flame, the result and any byproduct.
 * createRecipeExtras then frames the unused grid cells and adds the flame and arrow animations.
 * getTooltip and draw add text on top of that layout: temperature and time on the bottom row, and
 * notes about bellows or separate slots above it.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.api.FurnaceProduct;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.charge.ChargeRecipe;
import com.quatetec.mazusfurnaces.charge.SizedIngredient;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Draws one charge-furnace recipe: ingredients → output (+byproduct) and needs/time labels. */
public class ChargeCategory implements IRecipeCategory<RecipeHolder<ChargeRecipe>> {

    /**
     * The bottom text row at y 59 and the notes at y 44 both fit inside this 160×68 area, and
     * right-aligned text is anchored at WIDTH.
     */
    static final int WIDTH = 160, HEIGHT = 68;
    /**
     * Top-left corner of the animated flame; the fuel slot sits one pixel left of it at y 36, and
     * getTooltip tests a 14×14 box starting here.
     */
    private static final int FLAME_X = 61, FLAME_Y = 19;

    private final ChargeFurnaceType kind;
    private final IDrawable icon;
    private final IDrawable slotBackground;

    public ChargeCategory(IGuiHelper guiHelper, ChargeFurnaceType kind) {
        this.kind = kind;
        this.icon = guiHelper.createDrawableItemLike(kind.item());
        this.slotBackground = guiHelper.getSlotDrawable();
    }

    @Override
    public RecipeType<RecipeHolder<ChargeRecipe>> getRecipeType() {
        return MazusRecipeTypes.charge(kind);
    }

    @Override
    public Component getTitle() {
        return new ItemStack(kind.item()).getHoverName();
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    /**
     * Makes one stack per matching item, each of size count, so the slot cycles through every
     * accepted item at the amount needed.
     */
    private static List<ItemStack> stacks(Ingredient ingredient, int count) {
        return ingredient.items().map(item -> new ItemStack(item, count)).toList();
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<ChargeRecipe> holder, IFocusGroup focuses) {
        ChargeRecipe recipe = holder.value();

        int slot = 0;
        for (SizedIngredient needed : recipe.ingredients()) {
            // With separateSlots, an ingredient needing 3 takes three slots of one item each;
            // otherwise it takes one slot holding a stack of 3.
            int slotCount = recipe.separateSlots() ? needed.count() : 1;
            int each = recipe.separateSlots() ? 1 : needed.count();
            // The slot counter carries across all ingredients and stops at 9, so inputs past the
            // ninth cell are not shown; slot n sits at column n%3 and row n/3, so slot 4 lands at
            // (19, 19).
            for (int i = 0; i < slotCount && slot < 9; i++, slot++) {
                builder.addSlot(RecipeIngredientRole.INPUT, 1 + (slot % 3) * 18, 1 + (slot / 3) * 18)
                        .setStandardSlotBackground()
                        .addItemStacks(stacks(needed.ingredient(), each));
            }
        }

        // A fuel slot appears only when the recipe names a fuel; without one, getTooltip's hover
        // text on the flame takes its place.
        recipe.fuel().ifPresent(fuel -> builder
                .addSlot(RecipeIngredientRole.INPUT, FLAME_X - 1, 36)
                .setStandardSlotBackground()
                .addIngredients(fuel)
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.mazusfurnaces.burning").withStyle(ChatFormatting.GOLD))));

        builder.addSlot(RecipeIngredientRole.OUTPUT, 115, 19)
                .setOutputSlotBackground().addItemStack(recipe.result());
        if (!recipe.byproduct().isEmpty()) {
            // The in-bloom wording is used only when the result is a furnace product and the
            // byproduct is sulfur slag; every other byproduct gets the plain wording.
            boolean inBloom = FurnaceProduct.is(recipe.result())
                    && recipe.byproduct().is(ModRegistries.SULFUR_SLAG.get());
            builder.addSlot(RecipeIngredientRole.OUTPUT, 141, 19)
                    .setStandardSlotBackground()
                    .addItemStack(recipe.byproduct())
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable(inBloom
                            ? "jei.mazusfurnaces.byproduct_in_bloom" : "jei.mazusfurnaces.byproduct")
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<ChargeRecipe> holder,
                                   IFocusGroup focuses) {
        // Draw our own empty input slots so a small recipe (3 inputs of 9) doesn't leave a
        // gapped "cut-off" grid.
        int used = holder.value().ingredients().stream()
                .mapToInt(needed -> holder.value().separateSlots() ? needed.count() : 1).sum();
        // used repeats setRecipe's slot count: one ingredient needing 2 without separate slots
        // plus one more ingredient gives 2, so frames fill cells 2 to 8. The cap at 9 leaves no
        // frames when the grid is full, and each frame sits one pixel up and left of where
        // setRecipe places the item.
        for (int slot = Math.min(used, 9); slot < 9; slot++) {
            builder.addDrawable(slotBackground, (slot % 3) * 18, (slot / 3) * 18);
        }
        // The flame uses a fixed duration of 300, while the arrow's duration follows the recipe's
        // cookingTime.
        builder.addAnimatedRecipeFlame(300).setPosition(FLAME_X, FLAME_Y);
        builder.addAnimatedRecipeArrow(holder.value().cookingTime()).setPosition(82, 19);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, RecipeHolder<ChargeRecipe> holder,
                           IRecipeSlotsView slots, double mouseX, double mouseY) {
        // The any-fuel hint shows only for recipes without a set fuel, and only while the mouse is
        // inside the 14×14 flame box at (61, 19); the text names this furnace.
        if (holder.value().fuel().isEmpty()
                && mouseX >= FLAME_X && mouseX < FLAME_X + 14
                && mouseY >= FLAME_Y && mouseY < FLAME_Y + 14) {
            tooltip.add(Component.translatable("jei.mazusfurnaces.any_fuel",
                    new ItemStack(kind.item()).getHoverName()));
        }
    }

    @Override
    public void draw(RecipeHolder<ChargeRecipe> holder, IRecipeSlotsView slots,
                     GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        ChargeRecipe recipe = holder.value();
        // The required temperature is left-aligned from x 0, and the cooking time is right-aligned
        // to the page's right edge.
        JeiText.draw(graphics, JeiText.needs(recipe.minTemperature()), 0, 59, JeiText.HOT);
        JeiText.drawRight(graphics, JeiText.time(recipe.cookingTime()), WIDTH, 59, JeiText.MUTED);
        // The bellows note appears only for tower furnaces whose spec maximum is below the
        // temperature the recipe requires.
        if (kind.isTower() && recipe.minTemperature() > kind.spec().maxTemperature()) {
            JeiText.drawRight(graphics, Component.translatable("jei.mazusfurnaces.needs_bellows"),
                    WIDTH, 44, JeiText.MUTED);
        }
        // Marks recipes whose inputs are laid out one item per slot, matching the separateSlots
        // branch in setRecipe.
        if (recipe.separateSlots()) {
            JeiText.drawRight(graphics, Component.translatable("jei.mazusfurnaces.separate_slots"),
                    WIDTH, 44, JeiText.MUTED);
        }
    }
}

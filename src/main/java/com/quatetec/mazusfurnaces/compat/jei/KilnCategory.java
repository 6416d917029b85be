/*
 * JEI category for kiln recipes. setRecipe places the input and output slots and adds a chance
 * tooltip when the chance is below 1. It also adds render-only icons for the kilns picked by
 * kilnsFor. createRecipeExtras adds an arrow animated over the cooking time, and draw writes
 * temperature, time and chance text in a column starting at TEXT_X. The same size constants bound
 * both the slots and the text.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Categoria do JEI para as receitas de forno: entrada, seta animada, saída, os fornos que aceitam
 * a receita e, ao lado, temperatura mínima, tempo e chance.
 */
public class KilnCategory implements IRecipeCategory<RecipeHolder<KilnRecipe>> {

    /**
     * The layout is 170 by 42 pixels: slots and arrow on the left, and the text column from x = 90
     * to the right edge.
     */
    static final int WIDTH = 170;
    static final int HEIGHT = 42;
    private static final int TEXT_X = 90;

    private final IDrawable icon;

    public KilnCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(ModRegistries.CLAY_KILN_ITEM.get());
    }

    /**
     * Os fornos em que a receita roda: a cova e o forno de argila, cada um só se a receita for
     * dele e a temperatura mínima couber no seu máximo.
     */
    static List<Item> kilnsFor(KilnRecipe recipe) {
        List<Item> kilns = new ArrayList<>();
        // The pit kiln is checked against the pit maximum and the clay kiln against the upgraded
        // clay maximum, so a recipe too hot for a base clay kiln still lists it; if neither test
        // passes, the list is empty and the bottom row stays blank.
        if (recipe.isFor("pit_kiln") && recipe.getMinTemperature() <= KilnSpec.PIT.maxTemperature()) {
            // The pit kiln is shown by the earth lining item.
            kilns.add(ModRegistries.EARTH_LINING.get());
        }
        if (recipe.isFor("clay_kiln") && recipe.getMinTemperature() <= KilnSpec.CLAY_UPGRADED.maxTemperature()) {
            kilns.add(ModRegistries.CLAY_KILN_ITEM.get());
        }
        return kilns;
    }

    @Override
    public RecipeType<RecipeHolder<KilnRecipe>> getRecipeType() {
        return MazusRecipeTypes.KILN;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.mazusfurnaces.kiln");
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

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<KilnRecipe> holder, IFocusGroup focuses) {
        KilnRecipe recipe = holder.value();
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 6)
                .setStandardSlotBackground()
                .addIngredients(recipe.input());
        IRecipeSlotBuilder output = builder.addSlot(RecipeIngredientRole.OUTPUT, 61, 6)
                .setOutputSlotBackground()
                .addItemStack(recipe.resultStack());
        // The tooltip appears only for chances below 1; a chance of 0.25 shows as 25.
        if (recipe.getChance() < 1.0F) {
            output.addRichTooltipCallback((view, tooltip) -> tooltip.add(
                    Component.translatable("gui.mazusfurnaces.recipe.chance",
                            Math.round(recipe.getChance() * 100.0F)).withStyle(ChatFormatting.GOLD)));
        }
        // Fornos que aceitam a receita, só como decoração na linha de baixo.
        int x = 1;
        for (Item kiln : kilnsFor(recipe)) {
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, x, 25).addItemLike(kiln);
            // Icons step 18 pixels from x = 1 along y = 25, one slot width apart, so two kilns
            // take x = 1 and x = 19.
            x += 18;
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<KilnRecipe> holder, IFocusGroup focuses) {
        // The arrow sits between the input at x = 1 and the output at x = 61, and its animation
        // length is the cooking time in ticks.
        builder.addAnimatedRecipeArrow(holder.value().getCookingTime()).setPosition(26, 6);
    }

    @Override
    public void draw(RecipeHolder<KilnRecipe> holder, IRecipeSlotsView slots, GuiGraphicsExtractor graphics,
            double mouseX, double mouseY) {
        KilnRecipe recipe = holder.value();
        // The three text lines sit at y = 2, 13 and 24; the chance line is drawn only when the
        // chance is below 1, matching the output tooltip.
        JeiText.draw(graphics, JeiText.needs(recipe.getMinTemperature()), TEXT_X, 2, JeiText.HOT);
        JeiText.draw(graphics, Component.translatable("jei.mazusfurnaces.time",
                JeiText.seconds(recipe.getCookingTime())), TEXT_X, 13, JeiText.MUTED);
        if (recipe.getChance() < 1.0F) {
            JeiText.draw(graphics, Component.translatable("jei.mazusfurnaces.chance",
                    Math.round(recipe.getChance() * 100.0F)), TEXT_X, 24, JeiText.TEXT);
        }
    }

}

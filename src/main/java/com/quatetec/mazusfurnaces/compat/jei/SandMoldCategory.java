/*
 * Shows sand-mold recipes in JEI as one category with a fixed 150 by 66 area and the sand mold
 * item as its icon. TYPE links recipes registered under it to this category. For each recipe, JEI
 * calls setRecipe to lay out a 3x3 input grid and one output slot. It calls createRecipeExtras to
 * place an arrow between them, and draw to write the metal's pour-temperature text along the
 * bottom.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.mold.SandMoldRecipe;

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

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public class SandMoldCategory implements IRecipeCategory<RecipeHolder<SandMoldRecipe>>
{
	/**
	 * WIDTH is also the x given to the text drawn in draw, which ties that text to the category's
	 * right edge.
	 */
	static final int WIDTH = 150;
	static final int HEIGHT = 66;

	public static final RecipeType<RecipeHolder<SandMoldRecipe>> TYPE =
		RecipeType.createRecipeHolderType(MazusFurnaces.id("sand_mold"));

	private final IDrawable icon;

	public SandMoldCategory(IGuiHelper guiHelper)
	{
		icon = guiHelper.createDrawableItemLike(ModRegistries.SAND_MOLD_ITEM.get());
	}

	@Override
	public RecipeType<RecipeHolder<SandMoldRecipe>> getRecipeType()
	{
		return TYPE;
	}

	public Component getTitle()
	{
		return Component.translatable("jei.mazusfurnaces.sand_mold");
	}

	public int getWidth()
	{
		return WIDTH;
	}

	public int getHeight()
	{
		return HEIGHT;
	}

	public IDrawable getIcon()
	{
		return icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<SandMoldRecipe> recipe, IFocusGroup focuses)
	{
		List<Ingredient> ingredients = recipe.value().slots();
		// Always builds nine slots, so slots() must hold at least nine entries or get throws. A
		// null entry leaves its slot empty, but the slot and its background are still shown. Slot
		// i sits at column i%3 and row i/3, 18 px apart: i = 5 gives x = 1+2*18 = 37 and y =
		// 1+1*18 = 19.
		for (int i = 0; i < 9; i++)
		{
			IRecipeSlotBuilder slot = builder
				.addSlot(RecipeIngredientRole.INPUT, 1 + (i % 3) * 18, 1 + (i / 3) * 18)
				.setStandardSlotBackground();
			if (ingredients.get(i) != null)
				slot.addIngredients(ingredients.get(i));
		}
		// y 19 lines up with the middle grid row. The grid ends at x 55, so the arrow at 62 sits
		// between it and this output at 95.
		builder
			.addSlot(RecipeIngredientRole.OUTPUT, 95, 19)
			.setOutputSlotBackground()
			.addItemStack(recipe.value().result());
	}

	@Override
	public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<SandMoldRecipe> recipe, IFocusGroup focuses)
	{
		builder.addRecipeArrow().setPosition(62, 19);
	}

	@Override
	public void draw(RecipeHolder<SandMoldRecipe> recipe, IRecipeSlotsView recipeSlotsView,
		GuiGraphicsExtractor graphics, double mouseX, double mouseY)
	{
		// y 57 places the text near the bottom of the 66-high area, below the grid.
		JeiText.drawRight(graphics, JeiText.needs(recipe.value().metal().pourTemperature), WIDTH, 57, JeiText.HOT);
	}
}

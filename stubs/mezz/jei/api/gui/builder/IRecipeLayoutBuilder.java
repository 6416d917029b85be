// Stand-in for JEI (not served by any registry): lays out one recipe's slots.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    /** A slot whose 16x16 item sits at x, y of the recipe's area. */
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}

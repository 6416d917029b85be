// Stand-in for JEI (not served by any registry): where a plugin names the item (a workstation) shown as running the recipes of some types.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.Item;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(Item item, RecipeType<?>... recipeTypes);
}

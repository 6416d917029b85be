// Stand-in for Minecraft (not served by any registry): the recipes a player has unlocked.
package net.minecraft.stats;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class ServerRecipeBook {
    private final Set<ResourceKey<Recipe<?>>> known = new LinkedHashSet<>();

    public boolean contains(ResourceKey<Recipe<?>> recipe) {
        return known.contains(recipe);
    }

    /** How many of the recipes were new to the book. */
    public int addRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (known.add(recipe.id())) added++;
        }
        return added;
    }
}

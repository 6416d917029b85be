// Stand-in for JEI (not served by any registry): names a kind of recipe JEI shows (one category each) and the class of its recipes.
package mezz.jei.api.recipe;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeType<T> {
    private final Identifier uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(Identifier uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> createRecipeHolderType(Identifier uid) {
        return new RecipeType<>(uid, (Class) RecipeHolder.class);
    }

    public Identifier getUid() {
        return uid;
    }

    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }
}

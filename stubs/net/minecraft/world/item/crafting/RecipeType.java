// Stand-in for Minecraft (not served by any registry): a recipe type, compared by identity; the game's own types as constants.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = named("minecraft:crafting");
    RecipeType<AbstractCookingRecipe> SMELTING = named("minecraft:smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = named("minecraft:blasting");
    RecipeType<AbstractCookingRecipe> SMOKING = named("minecraft:smoking");

    private static <T extends Recipe<?>> RecipeType<T> named(String id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}

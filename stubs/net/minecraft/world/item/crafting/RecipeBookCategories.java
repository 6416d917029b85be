// Stand-in for Minecraft (not served by any registry): the recipe book tabs recipes here are filed under.
package net.minecraft.world.item.crafting;

/**
 * Seven tabs only; the game also has others, such as stonecutter and campfire.
 */
public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");
    public static final RecipeBookCategory FURNACE_FOOD = new RecipeBookCategory("furnace_food");
    public static final RecipeBookCategory FURNACE_BLOCKS = new RecipeBookCategory("furnace_blocks");
    public static final RecipeBookCategory FURNACE_MISC = new RecipeBookCategory("furnace_misc");
    public static final RecipeBookCategory BLAST_FURNACE_BLOCKS = new RecipeBookCategory("blast_furnace_blocks");
    public static final RecipeBookCategory BLAST_FURNACE_MISC = new RecipeBookCategory("blast_furnace_misc");
    public static final RecipeBookCategory SMOKER_FOOD = new RecipeBookCategory("smoker_food");

    private RecipeBookCategories() {}
}

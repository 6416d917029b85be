// Stand-in for Minecraft (not served by any registry): a recipe book tab, compared by identity.
package net.minecraft.world.item.crafting;

public final class RecipeBookCategory {
    private final String name;

    RecipeBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

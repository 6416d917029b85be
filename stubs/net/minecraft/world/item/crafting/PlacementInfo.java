// Stand-in for Minecraft (not served by any registry): the ingredients the recipe book would place for a recipe; none for recipes it cannot place.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());

    private final List<Ingredient> ingredients;

    private PlacementInfo(List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return new PlacementInfo(List.of(ingredient));
    }

    /** Empty cells of a grid recipe are skipped. */
    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> ingredients) {
        return new PlacementInfo(ingredients.stream().flatMap(Optional::stream).toList());
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }
}

// Stand-in for Minecraft (not served by any registry): what completing an advancement gives; here the recipes it unlocks.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public record AdvancementRewards(List<ResourceKey<Recipe<?>>> recipes) {
    public AdvancementRewards {
        recipes = List.copyOf(recipes);
    }
}

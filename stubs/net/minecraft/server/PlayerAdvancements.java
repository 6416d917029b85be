// Stand-in for Minecraft (not served by any registry): one player's advancement progress; completing an advancement awards its reward recipes.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Identifier, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** False when the criterion is unknown or was already met; the rewards come when the advancement gets done. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress current = getOrStartProgress(advancement);
        boolean wasDone = current.isDone();
        if (!current.grantProgress(criterion)) {
            return false;
        }
        if (!wasDone && current.isDone()) {
            List<RecipeHolder<?>> recipes = new ArrayList<>();
            for (ResourceKey<Recipe<?>> key : advancement.value().rewards().recipes()) {
                player.level().getServer().getRecipeManager().byKey(key).ifPresent(recipes::add);
            }
            if (!recipes.isEmpty()) {
                player.awardRecipes(recipes);
            }
        }
        return true;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(),
                id -> new AdvancementProgress(advancement.value().requirements()));
    }
}

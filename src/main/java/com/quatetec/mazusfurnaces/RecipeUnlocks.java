package com.quatetec.mazusfurnaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Tracks the gated kiln recipes in a player's recipe book and gives back recipes
 * that completed advancements should already have unlocked.
 */
public final class RecipeUnlocks {

    /** Gated recipe ids, indexed by bit in the mask. */
    public static final List<Identifier> GATED_KILN = List.of(
            MazusFurnaces.id("kiln/tuyere"),
            MazusFurnaces.id("kiln/nozzle"));

    private RecipeUnlocks() {}

    /** Bit mask of the {@link #GATED_KILN} recipes this player has in the recipe book. */
    public static int mask(ServerPlayer player) {
        int mask = 0;
        for (int i = 0; i < GATED_KILN.size(); i++) {
            if (player.getRecipeBook().contains(
                    ResourceKey.create(Registries.RECIPE, GATED_KILN.get(i)))) {
                // Bit i stands for GATED_KILN index i. With only the nozzle the mask is 2, and
                // with both it is 3. Reordering the list changes what a stored mask means.
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /** Recipes that are handed back to players whose advancement is already done. */
    private static final Set<Identifier> SWITCHED = Set.of(
            Identifier.withDefaultNamespace("furnace"),
            Identifier.withDefaultNamespace("blast_furnace"),
            Identifier.withDefaultNamespace("smoker"),
            Identifier.withDefaultNamespace("furnace_minecart"),
            Identifier.withDefaultNamespace("netherite_ingot"),
            MazusFurnaces.id("smoker_from_clay_kiln"),
            MazusFurnaces.id("furnace_minecart_from_clay_kiln"));

    /**
     * Whether a recipe is handed back: one listed in {@link #SWITCHED}, or any vanilla
     * smelting or blasting recipe.
     */
    private static boolean switched(RecipeHolder<?> recipe) {
        // && binds tighter than ||. This reads as: listed in SWITCHED, or (minecraft namespace and
        // a smelting or blasting recipe).
        return SWITCHED.contains(recipe.id().identifier())
                || recipe.id().identifier().getNamespace().equals("minecraft")
                        && (recipe.value().getType() == RecipeType.SMELTING
                                || recipe.value().getType() == RecipeType.BLASTING);
    }

    /**
     * Awards the player every switched recipe rewarded by an advancement they have
     * completed but that is missing from their recipe book.
     */
    static void restore(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        List<RecipeHolder<?>> back = new ArrayList<>();
        for (AdvancementHolder advancement : server.getAdvancements().getAllAdvancements()) {
            for (ResourceKey<Recipe<?>> id : advancement.value().rewards().recipes()) {
                // A recipe an advancement still names may be gone after a reload. It is skipped.
                RecipeHolder<?> recipe = server.getRecipeManager().byKey(id).orElse(null);
                // The advancement's progress is checked last, so it is only looked up for recipes
                // that pass the cheaper checks.
                if (recipe != null
                        && !player.getRecipeBook().contains(id)
                        && switched(recipe)
                        && player.getAdvancements()
                                .getOrStartProgress(advancement).isDone()) {
                    back.add(recipe);
                }
            }
        }
        // Nothing is awarded when no recipe is missing.
        if (!back.isEmpty()) {
            player.awardRecipes(back);
        }
    }

    /**
     * Runs {@link #restore} for a player on join, and for every online player after a
     * datapack reload.
     */
    static void register() {
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> restore(handler.player));
        // Runs whether or not the reload succeeded.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                (server, resources, success) ->
                        server.getPlayerList().getPlayers().forEach(RecipeUnlocks::restore));
    }
}

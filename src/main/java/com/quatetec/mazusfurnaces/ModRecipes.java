package com.quatetec.mazusfurnaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** Acesso às receitas do mod, escondendo a diferença server/cliente. */
public final class ModRecipes {

    private ModRecipes() {}

    /**
     * Starts empty, so client lookups return nothing until the server first syncs recipes.
     */
    private static RecipeMap clientRecipes = RecipeMap.EMPTY;

    /** Guarda no cliente as receitas recebidas do servidor. */
    public static void setClientRecipes(RecipeMap recipes) {
        // Replaces the whole map rather than merging, so recipes removed on the server disappear
        // here too.
        clientRecipes = recipes;
    }

    /** No server: o conjunto recarregado por /reload. No cliente: o último sincronizado. */
    public static RecipeMap map(Level level) {
        // Any non-ServerLevel, including a client level in singleplayer, reads the synced copy.
        return level instanceof ServerLevel server
                ? withGenerated(server.recipeAccess().recipeMap())
                : clientRecipes;
    }

    /** The loaded map last seen and the same map with the generated recipes after it. */
    private static RecipeMap loaded, withGenerated;

    // Generated once per loaded map (a reload makes a new map); a loaded recipe shadows a
    // generated one with the same key.
    private static synchronized RecipeMap withGenerated(RecipeMap map) {
        if (map != loaded) {
            List<RecipeHolder<?>> all = new ArrayList<>(map.values());
            GeneratedRecipes.generate(map.values()).stream()
                    .filter(holder -> map.byKey(holder.id()) == null).forEach(all::add);
            withGenerated = RecipeMap.create(all);
            loaded = map;
        }
        return withGenerated;
    }

    /** Todas as receitas do tipo. Não cache o retorno: /reload troca o conjunto inteiro. */
    public static <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(
            Level level, RecipeType<T> type) {
        return map(level).byType(type);
    }

    /** Receita pela chave, se existir. */
    public static Optional<RecipeHolder<?>> byKey(Level level, ResourceKey<Recipe<?>> key) {
        // byKey may return null when the key is absent; wrapping it lets callers avoid null
        // checks.
        return Optional.ofNullable(map(level).byKey(key));
    }
}

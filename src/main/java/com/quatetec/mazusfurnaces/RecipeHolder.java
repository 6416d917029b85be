/*
 * Pairs recipes with their ids and merges loaded recipes from a RecipeManager with those
 * GeneratedRecipes.of supplies for it. byType lists loaded recipes of a type, then matching
 * generated ones; byKey prefers a loaded recipe, else the first generated holder with that id.
 */
package com.quatetec.mazusfurnaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    public static <C extends Container, T extends Recipe<C>> List<RecipeHolder<T>> byType(
            Level level, RecipeType<T> type) {
        // Delegates to the manager overload, using the manager m_7465_ returns for the level.
        return byType(level.m_7465_(), type);
    }

    /**
     * The unchecked cast below holds because only holders whose m_6671_ equals the requested type
     * are added.
     */
    @SuppressWarnings("unchecked")
    public static <C extends Container, T extends Recipe<C>> List<RecipeHolder<T>> byType(
            RecipeManager manager, RecipeType<T> type) {
        // Copied into an ArrayList because Stream.toList gives an unmodifiable list and generated
        // holders are appended next.
        List<RecipeHolder<T>> all = new ArrayList<>(manager.m_44013_(type).stream()
            .map(r -> new RecipeHolder<>(r.m_6423_(), r)).toList());
        // Append generated recipes of the same type after the loaded ones
        for (RecipeHolder<?> holder : GeneratedRecipes.of(manager)) {
            if (holder.value().m_6671_() == type)
                all.add((RecipeHolder<T>) holder);
        }
        return all;
    }

    /**
     * Empty when neither source has the id.
     */
    public static Optional<RecipeHolder<?>> byKey(Level level, ResourceLocation id) {
        Optional<RecipeHolder<?>> loaded = level.m_7465_().m_44043_(id)
            .map(r -> new RecipeHolder<>(id, r));

        // A loaded recipe wins over a generated one sharing its id.
        if (loaded.isPresent())
            return loaded;

        // Fall back to generated recipes when no loaded recipe has this id
        return GeneratedRecipes.of(level.m_7465_()).stream()
            .filter(holder -> holder.id().equals(id))
            .findFirst();
    }
}

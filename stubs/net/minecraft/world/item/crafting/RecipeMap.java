// Stand-in for Minecraft (not served by any registry): the loaded recipes, by key and by type in load order.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class RecipeMap {
    public static final RecipeMap EMPTY = create(List.of());

    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey;
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType;

    private RecipeMap(Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey, Map<RecipeType<?>, List<RecipeHolder<?>>> byType) {
        this.byKey = byKey;
        this.byType = byType;
    }

    /** Two recipes with one key are an error. */
    public static RecipeMap create(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();
        Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            if (byKey.putIfAbsent(holder.id(), holder) != null) {
                throw new IllegalStateException("Duplicate recipe " + holder.id().identifier());
            }
            byType.computeIfAbsent(holder.value().getType(), type -> new ArrayList<>()).add(holder);
        }
        byType.replaceAll((type, list) -> List.copyOf(list));
        return new RecipeMap(Collections.unmodifiableMap(byKey), Collections.unmodifiableMap(byType));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) byType.getOrDefault(type, List.of());
    }

    public @Nullable RecipeHolder<?> byKey(ResourceKey<Recipe<?>> key) {
        return byKey.get(key);
    }

    public Collection<RecipeHolder<?>> values() {
        return byKey.values();
    }

    /** The recipes of the type that match the input, in load order; an empty input matches nothing. */
    public <I extends RecipeInput, T extends Recipe<I>> Stream<RecipeHolder<T>> getRecipesFor(RecipeType<T> type,
            I input, Level level) {
        if (input.isEmpty()) {
            return Stream.empty();
        }
        return this.<I, T>byType(type).stream().filter(holder -> holder.value().matches(input, level));
    }
}

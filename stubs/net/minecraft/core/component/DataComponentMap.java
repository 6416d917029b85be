// Stand-in for Minecraft (not served by any registry): an immutable map of component type -> value.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable map from component types to values, filled through Builder, where a null value
 * drops the entry. Unlike the game, where DataComponentMap is an interface, this stub is a single
 * final class.
 */
public final class DataComponentMap implements DataComponentGetter, Iterable<TypedDataComponent<?>> {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public @Nullable <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    @Override
    public Iterator<TypedDataComponent<?>> iterator() {
        return values.entrySet().stream()
                .<TypedDataComponent<?>>map(entry -> typed(entry.getKey(), entry.getValue()))
                .iterator();
    }

    @SuppressWarnings("unchecked")
    private static <T> TypedDataComponent<T> typed(DataComponentType<T> type, Object value) {
        return new TypedDataComponent<>(type, (T) value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentMap map && map.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        /** Sets a component; a null value removes it. */
        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) {
                values.remove(type);
            } else {
                values.put(type, value);
            }
            return this;
        }

        public DataComponentMap build() {
            return values.isEmpty() ? EMPTY : new DataComponentMap(Collections.unmodifiableMap(new LinkedHashMap<>(values)));
        }
    }
}

// Stand-in for Minecraft (not served by any registry): the changes a stack makes to its item's default components.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** Each entry either sets a component (a present value) or removes one the item has by default (empty). */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private static final String REMOVED_PREFIX = "!";

    /** As the game writes it: {"minecraft:custom_data": {...}, "!minecraft:damage": {}}. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                Builder builder = builder();
                for (Map.Entry<String, T> field : fields.entrySet()) {
                    boolean removed = field.getKey().startsWith(REMOVED_PREFIX);
                    String name = removed ? field.getKey().substring(REMOVED_PREFIX.length()) : field.getKey();
                    Identifier id = Identifier.tryParse(name);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) {
                        return DataResult.error(() -> "Unknown component: " + name);
                    }
                    if (removed) {
                        builder.remove(type);
                        continue;
                    }
                    DataResult<?> value = read(type, ops, field.getValue(), builder);
                    if (value.isError()) {
                        return DataResult.error(() -> name + ": " + value.error().get().message());
                    }
                }
                return DataResult.success(builder.build());
            });
        }

        private <T, V> DataResult<V> read(DataComponentType<V> type, DynamicOps<T> ops, T input, Builder builder) {
            Codec<V> codec = type.codec();
            if (codec == null) {
                return DataResult.error(() -> "Component " + type + " is not saved");
            }
            DataResult<V> value = codec.parse(ops, input);
            value.result().ifPresent(v -> builder.set(type, v));
            return value;
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> fields = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.map.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.codec() == null) {
                    continue; // transient components are not written
                }
                String id = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                if (entry.getValue().isEmpty()) {
                    fields.put(REMOVED_PREFIX + id, ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> value = write(type, entry.getValue().get(), ops);
                if (value.isError()) {
                    return DataResult.error(() -> id + ": " + value.error().get().message());
                }
                fields.put(id, value.getOrThrow());
            }
            return DataResult.success(ops.createMap(fields));
        }

        @SuppressWarnings("unchecked")
        private <T, V> DataResult<T> write(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
            return type.codec().encodeStart(ops, (V) value);
        }
    };

    /**
     * This stub sends the patch in its CODEC form through a plain ByteBuf, unlike Minecraft, whose
     * stream codec works on a registry-aware buffer and writes how many components are set and
     * removed, then each type by its network id with the value in that type's own stream codec.
     */
    public static final StreamCodec<ByteBuf, DataComponentPatch> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return map.entrySet();
    }

    /** The set components as a map, and the removed types. */
    public SplitResult split() {
        DataComponentMap.Builder added = DataComponentMap.builder();
        Set<DataComponentType<?>> removed = new LinkedHashSet<>();
        map.forEach((type, value) -> {
            if (value.isPresent()) {
                put(added, type, value.get());
            } else {
                removed.add(type);
            }
        });
        return new SplitResult(added.build(), Collections.unmodifiableSet(removed));
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && patch.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public record SplitResult(DataComponentMap added, Set<DataComponentType<?>> removed) {}

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public Builder remove(DataComponentType<?> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(map)));
        }
    }
}

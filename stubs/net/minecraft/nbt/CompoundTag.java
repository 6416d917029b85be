// Stand-in for Minecraft (not served by any registry): an NBT compound, named tags with typed put/get and codec storage.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    /** Reads and writes a compound in any format (e.g. a JSON object). */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag tag
                    ? DataResult.success(tag)
                    : DataResult.error(() -> "Not a compound: " + input);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, value));
        }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    Map<String, Tag> entries() {
        return this.tags;
    }

    public Tag put(String key, Tag tag) {
        return this.tags.put(key, tag);
    }

    public Tag get(String key) {
        return this.tags.get(key);
    }

    public Set<String> keySet() {
        return this.tags.keySet();
    }

    /**
     * These puts store a NumericTag whose Java Number type stands for the NBT type, where
     * Minecraft uses a separate tag class for each number type (IntTag, FloatTag, ByteTag).
     */
    public void putInt(String key, int value) {
        put(key, new NumericTag(value));
    }

    public void putFloat(String key, float value) {
        put(key, new NumericTag(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, new NumericTag((byte) (value ? 1 : 0)));
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public int getIntOr(String key, int fallback) {
        return get(key) instanceof NumericTag n ? n.value().intValue() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return get(key) instanceof NumericTag n ? n.value().floatValue() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return get(key) instanceof NumericTag n ? n.value().intValue() != 0 : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return get(key) instanceof StringTag s ? s.value() : fallback;
    }

    /** Encodes {@code value} with {@code codec} under {@code key}; a value that does not encode is left out. */
    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        codec.encodeStart(ops, value).result().ifPresent(tag -> put(key, tag));
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && this.tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public String toString() {
        return this.tags.entrySet().stream()
                .map(e -> e.getKey() + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}

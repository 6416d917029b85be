// Stand-in for Minecraft (not served by any registry): the NBT format for codecs (maps are CompoundTag, lists ListTag).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createNumeric(Number value) {
        // The number keeps its Java type here, where Minecraft's NbtOps turns any number given to
        // createNumeric into a double tag.
        return new NumericTag(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new NumericTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createList(List<Tag> elements) {
        ListTag list = new ListTag();
        list.addAll(elements);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> fields) {
        CompoundTag tag = new CompoundTag();
        fields.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n
                ? DataResult.success(n.value().intValue() != 0)
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag list
                ? DataResult.success(Collections.unmodifiableList(list))
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        return input instanceof CompoundTag tag
                ? DataResult.success(Collections.unmodifiableMap(tag.entries()))
                : DataResult.error(() -> "Not a compound: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        return switch (input) {
            case CompoundTag tag -> {
                Map<String, U> fields = new LinkedHashMap<>();
                tag.entries().forEach((key, value) -> fields.put(key, convertTo(outOps, value)));
                yield outOps.createMap(fields);
            }
            case ListTag list -> {
                List<U> elements = new ArrayList<>(list.size());
                list.forEach(value -> elements.add(convertTo(outOps, value)));
                yield outOps.createList(elements);
            }
            case StringTag s -> outOps.createString(s.value());
            case NumericTag n -> outOps.createNumeric(n.value());
            default -> throw new IllegalArgumentException("Unknown tag " + input);
        };
    }
}

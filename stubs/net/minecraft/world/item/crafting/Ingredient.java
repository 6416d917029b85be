// Stand-in for Minecraft (not served by any registry): the items a recipe slot accepts, a tag (read when tested) or a list; JSON "#tag", "id" or ["id", ...].
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class Ingredient {
    private static final Codec<List<String>> ID_LIST = Codec.STRING.listOf(1, Integer.MAX_VALUE);

    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<String> single = ops.getStringValue(input);
            if (single.isSuccess()) {
                return fromString(single.result().orElseThrow());
            }
            return ID_LIST.parse(ops, input).flatMap(Ingredient::fromIds);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient ingredient) {
            if (ingredient.tag != null) {
                return DataResult.success(ops.createString("#" + ingredient.tag.location()));
            }
            List<String> ids = ingredient.items.stream().map(Ingredient::idOf).toList();
            return ids.size() == 1 ? DataResult.success(ops.createString(ids.get(0))) : ID_LIST.encodeStart(ops, ids);
        }
    };

    /** A tag travels as its id (and is read on the other side from that side's tags); a list as item numbers. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                buf.writeBoolean(ingredient.tag != null);
                if (ingredient.tag != null) {
                    Identifier.STREAM_CODEC.encode(buf, ingredient.tag.location());
                } else {
                    buf.writeVarInt(ingredient.items.size());
                    for (Holder<Item> item : ingredient.items) {
                        buf.writeVarInt(BuiltInRegistries.ITEM.getId(item.value()));
                    }
                }
            },
            buf -> {
                if (buf.readBoolean()) {
                    return new Ingredient(TagKey.create(Registries.ITEM, Identifier.STREAM_CODEC.decode(buf)), List.of());
                }
                int size = buf.readVarInt();
                List<Holder<Item>> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    items.add(BuiltInRegistries.ITEM.byId(buf.readVarInt()).builtInRegistryHolder());
                }
                return new Ingredient(null, List.copyOf(items));
            });

    private final @Nullable TagKey<Item> tag;
    private final List<Holder<Item>> items;

    private Ingredient(@Nullable TagKey<Item> tag, List<Holder<Item>> items) {
        this.tag = tag;
        this.items = items;
    }

    /**
     * Air passes here, unlike Minecraft, whose ingredients refuse air.
     */
    public static Ingredient of(Item... items) {
        if (items.length == 0) {
            throw new IllegalArgumentException("An ingredient needs at least one item");
        }
        return new Ingredient(null, Stream.of(items).map(item -> (Holder<Item>) item.builtInRegistryHolder()).toList());
    }

    /** The accepted items; a tag's members as currently bound. */
    public Stream<Holder<Item>> items() {
        if (tag != null) {
            return StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false);
        }
        return items.stream();
    }

    /** An empty stack never matches. */
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (tag != null) {
            return stack.is(tag);
        }
        for (Holder<Item> item : items) {
            if (stack.is(item.value())) return true;
        }
        return false;
    }

    private static DataResult<Ingredient> fromString(String text) {
        if (text.startsWith("#")) {
            Identifier id = Identifier.tryParse(text.substring(1));
            return id == null
                    ? DataResult.error(() -> "Not a tag id: " + text)
                    : DataResult.success(new Ingredient(TagKey.create(Registries.ITEM, id), List.of()));
        }
        return fromIds(List.of(text));
    }

    private static DataResult<Ingredient> fromIds(List<String> ids) {
        List<Holder<Item>> items = new ArrayList<>(ids.size());
        for (String text : ids) {
            Identifier id = Identifier.tryParse(text);
            Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
            if (item.isEmpty() || item.get() == Items.AIR) {
                return DataResult.error(() -> "Unknown item in ingredient: " + text);
            }
            items.add(item.get().builtInRegistryHolder());
        }
        return DataResult.success(new Ingredient(null, List.copyOf(items)));
    }

    private static String idOf(Holder<Item> item) {
        return BuiltInRegistries.ITEM.getKey(item.value()).toString();
    }

    @Override
    public String toString() {
        return tag != null ? "Ingredient[#" + tag.location() + "]" : "Ingredient" + items.stream().map(Ingredient::idOf).toList();
    }
}

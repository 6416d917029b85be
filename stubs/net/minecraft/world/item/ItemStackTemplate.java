// Stand-in for Minecraft (not served by any registry): an immutable recipe of an item stack (item, count, component changes).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    /** {"id": "minecraft:iron_ingot", "count": 2, "components": {...}}; count and components are optional. */
    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStackTemplate::item),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStackTemplate::components)
    ).apply(instance, ItemStackTemplate::new));

    /** The item by its numeric registry id, as the game sends registry entries. */
    static final StreamCodec<ByteBuf, Holder<Item>> ITEM_STREAM_CODEC = ByteBufCodecs.VAR_INT.map(
            id -> BuiltInRegistries.ITEM.byId(id).builtInRegistryHolder(),
            holder -> BuiltInRegistries.ITEM.getId(holder.value()));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.composite(
            ITEM_STREAM_CODEC, ItemStackTemplate::item,
            ByteBufCodecs.VAR_INT, ItemStackTemplate::count,
            DataComponentPatch.STREAM_CODEC, ItemStackTemplate::components,
            ItemStackTemplate::new);

    public ItemStackTemplate {
        if (count <= 0) {
            throw new IllegalArgumentException("Template count must be positive: " + count);
        }
    }

    public ItemStackTemplate(Item item, int count) {
        this(item.builtInRegistryHolder(), count, DataComponentPatch.EMPTY);
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Empty stack has no template");
        }
        return new ItemStackTemplate(stack.getItem().builtInRegistryHolder(), stack.getCount(), stack.getComponentsPatch());
    }

    /** A fresh stack made from this template. */
    public ItemStack create() {
        return new ItemStack(item, count, components);
    }
}

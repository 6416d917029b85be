// Stand-in for Minecraft (not served by any registry): vanilla tags that exist under one name for blocks and for items.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BlockItemTags {
    public static final TagPair LOGS_THAT_BURN = bind("logs_that_burn");

    private BlockItemTags() {}

    public record TagPair(TagKey<Block> block, TagKey<Item> item) {}

    private static TagPair bind(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new TagPair(TagKey.create(Registries.BLOCK, id), TagKey.create(Registries.ITEM, id));
    }
}

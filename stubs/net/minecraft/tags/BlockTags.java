// Stand-in for Minecraft (not served by any registry): the vanilla block tags the mod reads (contents come with the data pack).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DIRT = bind("dirt");
    public static final TagKey<Block> SAND = bind("sand");
    public static final TagKey<Block> TERRACOTTA = bind("terracotta");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = bind("base_stone_overworld");
    public static final TagKey<Block> BASE_STONE_NETHER = bind("base_stone_nether");

    private BlockTags() {}

    private static TagKey<Block> bind(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}

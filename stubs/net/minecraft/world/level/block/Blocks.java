// Stand-in for Minecraft (not served by any registry): the vanilla blocks the mod names, registered as plain blocks without their own behaviour.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", Block::new,
            BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block STONE = register("stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    /**
     * A plain Block here, so it neither spreads nor decays, unlike Minecraft's GrassBlock with its
     * random ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block GRAVEL = register("gravel", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block SANDSTONE = register("sandstone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(0.8F));
    public static final Block RED_SANDSTONE = register("red_sandstone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops().strength(0.8F));
    public static final Block CLAY = register("clay", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.CLAY).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block SNOW_BLOCK = register("snow_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(0.2F));
    public static final Block PACKED_MUD = register("packed_mud", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(1.0F, 3.0F).sound(SoundType.MUD_BRICKS));
    public static final Block END_STONE = register("end_stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(3.0F, 9.0F));
    public static final Block CALCITE = register("calcite", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).requiresCorrectToolForDrops().strength(0.75F));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_BROWN).requiresCorrectToolForDrops().strength(1.5F, 1.0F));
    public static final Block TERRACOTTA = register("terracotta", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops().strength(1.25F, 4.2F));
    public static final Block BRICKS = register("bricks", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * These four plants are plain Blocks here, unlike Minecraft, where short grass and fern are
     * TallGrassBlock and tall grass and large fern are two-block DoublePlantBlock with upper and
     * lower halves.
     */
    public static final Block SHORT_GRASS = register("short_grass", Block::new, plant());
    public static final Block TALL_GRASS = register("tall_grass", Block::new, plant());
    public static final Block FERN = register("fern", Block::new, plant());
    public static final Block LARGE_FERN = register("large_fern", Block::new, plant());
    /**
     * Both furnaces are built by AbstractFurnaceBlock here, unlike Minecraft, which gives them
     * FurnaceBlock and BlastFurnaceBlock.
     */
    public static final Block FURNACE = register("furnace", AbstractFurnaceBlock::new, furnace());
    public static final Block BLAST_FURNACE = register("blast_furnace", AbstractFurnaceBlock::new, furnace());
    public static final Block HOPPER = register("hopper", HopperBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 4.8F));

    private Blocks() {}

    private static BlockBehaviour.Properties plant() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak()
                .sound(SoundType.GRASS).ignitedByLava();
    }

    private static BlockBehaviour.Properties furnace() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F)
                .lightLevel(state -> state.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id)));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}

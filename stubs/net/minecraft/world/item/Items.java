// Stand-in for Minecraft (not served by any registry): the vanilla items the mod and its jobs use, as plain registered items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = item("air", new Item.Properties());
    /**
     * In Minecraft the buckets and flint and steel are instances of their own bucket and
     * flint-and-steel item classes. Here each is a plain Item with only its stack size, remainder
     * or durability set.
     */
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = item("water_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item CHARCOAL = item("charcoal", new Item.Properties());
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item RAW_IRON = item("raw_iron", new Item.Properties());
    public static final Item CLAY_BALL = item("clay_ball", new Item.Properties());
    public static final Item BRICK = item("brick", new Item.Properties());
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item BLAZE_ROD = item("blaze_rod", new Item.Properties());
    public static final Item LAVA_BUCKET = item("lava_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
    public static final Item GOLD_NUGGET = item("gold_nugget", new Item.Properties());
    public static final Item COPPER_NUGGET = item("copper_nugget", new Item.Properties());
    /**
     * These tools and armor carry only durability here, whereas in Minecraft they also have
     * components for tool rules, attack attributes, equipment slots and repair.
     */
    public static final Item GOLDEN_HELMET = item("golden_helmet", new Item.Properties().durability(77));
    public static final Item COPPER_HELMET = item("copper_helmet", new Item.Properties().durability(121));
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", new Item.Properties().durability(64));
    public static final Item FIRE_CHARGE = item("fire_charge", new Item.Properties());
    public static final Item TORCH = item("torch", new Item.Properties());
    public static final Item SOUL_TORCH = item("soul_torch", new Item.Properties());
    public static final Item IRON_SHOVEL = item("iron_shovel", new Item.Properties().durability(250));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item IRON_AXE = item("iron_axe", new Item.Properties().durability(250));
    public static final Item MAGMA_BLOCK = item("magma_block", new Item.Properties());
    public static final Item BOOK = item("book", new Item.Properties());
    public static final Item IRON_HOE = item("iron_hoe", new Item.Properties().durability(250));
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250));
    public static final Item IRON_HELMET = item("iron_helmet", new Item.Properties().durability(165));
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", new Item.Properties().durability(240));
    public static final Item IRON_LEGGINGS = item("iron_leggings", new Item.Properties().durability(225));
    public static final Item IRON_BOOTS = item("iron_boots", new Item.Properties().durability(195));
    public static final Item CHAINMAIL_HELMET = item("chainmail_helmet", new Item.Properties().durability(165));
    public static final Item CHAINMAIL_CHESTPLATE = item("chainmail_chestplate", new Item.Properties().durability(240));
    public static final Item CHAINMAIL_LEGGINGS = item("chainmail_leggings", new Item.Properties().durability(225));
    public static final Item CHAINMAIL_BOOTS = item("chainmail_boots", new Item.Properties().durability(195));
    public static final Item IRON_NUGGET = item("iron_nugget", new Item.Properties());
    /**
     * Iron ore, obsidian, magma block, torches, cobblestone, smooth stone and smoker are plain
     * items here, not block items as in Minecraft.
     */
    public static final Item IRON_ORE = item("iron_ore", new Item.Properties());
    public static final Item NETHERITE_SCRAP = item("netherite_scrap", new Item.Properties());
    public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item.Properties());
    public static final Item OBSIDIAN = item("obsidian", new Item.Properties());
    // Named by the vanilla furnace, smoker, minecart and netherite recipes the mod's data pack overrides.
    public static final Item COBBLESTONE = item("cobblestone", new Item.Properties());
    public static final Item SMOOTH_STONE = item("smooth_stone", new Item.Properties());
    public static final Item SMOKER = item("smoker", new Item.Properties());
    public static final Item MINECART = item("minecart", new Item.Properties().stacksTo(1));
    public static final Item FURNACE_MINECART = item("furnace_minecart", new Item.Properties().stacksTo(1));

    // Items of the vanilla blocks the stand-in defines.
    public static final Item STONE = blockItem(Blocks.STONE);
    public static final Item GRASS_BLOCK = blockItem(Blocks.GRASS_BLOCK);
    public static final Item DIRT = blockItem(Blocks.DIRT);
    public static final Item GRAVEL = blockItem(Blocks.GRAVEL);
    public static final Item SANDSTONE = blockItem(Blocks.SANDSTONE);
    public static final Item RED_SANDSTONE = blockItem(Blocks.RED_SANDSTONE);
    public static final Item CLAY = blockItem(Blocks.CLAY);
    public static final Item SNOW_BLOCK = blockItem(Blocks.SNOW_BLOCK);
    public static final Item PACKED_MUD = blockItem(Blocks.PACKED_MUD);
    public static final Item END_STONE = blockItem(Blocks.END_STONE);
    public static final Item CALCITE = blockItem(Blocks.CALCITE);
    public static final Item DRIPSTONE_BLOCK = blockItem(Blocks.DRIPSTONE_BLOCK);
    public static final Item TERRACOTTA = blockItem(Blocks.TERRACOTTA);
    public static final Item BRICKS = blockItem(Blocks.BRICKS);
    public static final Item OAK_LOG = blockItem(Blocks.OAK_LOG);
    public static final Item SHORT_GRASS = blockItem(Blocks.SHORT_GRASS);
    public static final Item TALL_GRASS = blockItem(Blocks.TALL_GRASS);
    public static final Item FERN = blockItem(Blocks.FERN);
    public static final Item LARGE_FERN = blockItem(Blocks.LARGE_FERN);
    public static final Item FURNACE = blockItem(Blocks.FURNACE);
    public static final Item BLAST_FURNACE = blockItem(Blocks.BLAST_FURNACE);

    private Items() {}

    private static Item item(String name, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ITEM, id,
                new Item(properties.setId(ResourceKey.create(Registries.ITEM, id))));
    }

    private static Item blockItem(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block,
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).useBlockDescriptionPrefix()));
    }
}

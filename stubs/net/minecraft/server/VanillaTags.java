// Stand-in for Minecraft (not served by any registry): stand-in data, the game's own tags that the mod's jobs read, by member id; the data-pack load merges the packs' tag files on top and binds only registered members.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VanillaTags {
    private VanillaTags() {}

    private static final List<String> WOODS = List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak",
            "mangrove", "cherry", "pale_oak");
    private static final List<String> TOOL_TIERS = List.of("wooden", "stone", "copper", "iron", "golden", "diamond",
            "netherite");
    private static final List<String> COLOURS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime",
            "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    static final Map<String, List<String>> ITEMS = new LinkedHashMap<>();
    static final Map<String, List<String>> BLOCKS = new LinkedHashMap<>();

    static {
        List<String> burningLogs = new ArrayList<>();
        for (String wood : WOODS) {
            burningLogs.add("minecraft:" + wood + "_log");
            burningLogs.add("minecraft:" + wood + "_wood");
            burningLogs.add("minecraft:stripped_" + wood + "_log");
            burningLogs.add("minecraft:stripped_" + wood + "_wood");
        }
        ITEMS.put("minecraft:logs_that_burn", burningLogs);
        BLOCKS.put("minecraft:logs_that_burn", burningLogs);
        ITEMS.put("minecraft:logs", List.of("#minecraft:logs_that_burn", "minecraft:crimson_stem",
                "minecraft:warped_stem", "minecraft:stripped_crimson_stem", "minecraft:stripped_warped_stem"));
        List<String> planks = new ArrayList<>();
        for (String wood : WOODS) planks.add("minecraft:" + wood + "_planks");
        planks.add("minecraft:bamboo_planks");
        planks.add("minecraft:crimson_planks");
        planks.add("minecraft:warped_planks");
        ITEMS.put("minecraft:planks", planks);
        ITEMS.put("minecraft:coals", List.of("minecraft:coal", "minecraft:charcoal"));
        for (String tool : List.of("axe", "hoe", "shovel", "pickaxe")) {
            List<String> tools = new ArrayList<>();
            for (String tier : TOOL_TIERS) tools.add("minecraft:" + tier + "_" + tool);
            ITEMS.put("minecraft:" + tool + "s", tools);
        }
        ITEMS.put("minecraft:stone_crafting_materials", List.of("minecraft:cobblestone", "minecraft:blackstone",
                "minecraft:cobbled_deepslate"));
        ITEMS.put("c:ingots", List.of("minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:copper_ingot",
                "minecraft:netherite_ingot"));
        ITEMS.put("c:nuggets", List.of("minecraft:iron_nugget", "minecraft:gold_nugget", "minecraft:copper_nugget"));
        ITEMS.put("c:gems", List.of("minecraft:diamond", "minecraft:emerald", "minecraft:lapis_lazuli",
                "minecraft:amethyst_shard", "minecraft:quartz", "minecraft:prismarine_crystals"));
        ITEMS.put("c:dusts", List.of("minecraft:redstone", "minecraft:glowstone_dust"));
        ITEMS.put("c:raw_materials", List.of("minecraft:raw_iron", "minecraft:raw_gold", "minecraft:raw_copper"));
        List<String> ores = new ArrayList<>();
        for (String ore : List.of("coal", "iron", "copper", "gold", "redstone", "emerald", "lapis", "diamond")) {
            ores.add("minecraft:" + ore + "_ore");
            ores.add("minecraft:deepslate_" + ore + "_ore");
        }
        ores.add("minecraft:nether_gold_ore");
        ores.add("minecraft:nether_quartz_ore");
        ores.add("minecraft:ancient_debris");
        ITEMS.put("c:ores", ores);

        BLOCKS.put("minecraft:dirt", List.of("minecraft:dirt", "minecraft:coarse_dirt", "minecraft:rooted_dirt",
                "minecraft:podzol", "minecraft:grass_block", "minecraft:mycelium", "minecraft:moss_block",
                "minecraft:pale_moss_block", "minecraft:mud", "minecraft:muddy_mangrove_roots"));
        BLOCKS.put("minecraft:sand", List.of("minecraft:sand", "minecraft:red_sand", "minecraft:suspicious_sand"));
        List<String> terracotta = new ArrayList<>();
        terracotta.add("minecraft:terracotta");
        for (String colour : COLOURS) terracotta.add("minecraft:" + colour + "_terracotta");
        BLOCKS.put("minecraft:terracotta", terracotta);
        BLOCKS.put("minecraft:base_stone_overworld", List.of("minecraft:stone", "minecraft:granite",
                "minecraft:diorite", "minecraft:andesite", "minecraft:tuff", "minecraft:deepslate"));
        BLOCKS.put("minecraft:base_stone_nether", List.of("minecraft:netherrack", "minecraft:basalt",
                "minecraft:blackstone"));
    }
}

// Stand-in for Minecraft (not served by any registry): stand-in data, the game's own tags that the mod's jobs read, with the members this stand-in registers, by id; the data-pack load merges the packs' tag files on top.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VanillaTags {
    private VanillaTags() {}

    static final Map<String, List<String>> ITEMS = new LinkedHashMap<>();
    static final Map<String, List<String>> BLOCKS = new LinkedHashMap<>();

    static {
        ITEMS.put("minecraft:logs_that_burn", List.of("minecraft:oak_log"));
        BLOCKS.put("minecraft:logs_that_burn", List.of("minecraft:oak_log"));
        ITEMS.put("minecraft:axes", List.of("minecraft:iron_axe"));
        ITEMS.put("minecraft:hoes", List.of("minecraft:iron_hoe"));
        ITEMS.put("minecraft:shovels", List.of("minecraft:iron_shovel"));
        ITEMS.put("minecraft:stone_crafting_materials", List.of("minecraft:cobblestone"));
        ITEMS.put("c:ingots", List.of("minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:copper_ingot",
                "minecraft:netherite_ingot"));
        ITEMS.put("c:nuggets", List.of("minecraft:iron_nugget", "minecraft:gold_nugget", "minecraft:copper_nugget"));
        ITEMS.put("c:raw_materials", List.of("minecraft:raw_iron"));
        ITEMS.put("c:ores", List.of("minecraft:iron_ore"));

        BLOCKS.put("minecraft:dirt", List.of("minecraft:dirt", "minecraft:grass_block"));
        BLOCKS.put("minecraft:terracotta", List.of("minecraft:terracotta"));
        BLOCKS.put("minecraft:base_stone_overworld", List.of("minecraft:stone"));
    }
}

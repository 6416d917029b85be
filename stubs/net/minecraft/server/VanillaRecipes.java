// Stand-in for Minecraft (not served by any registry): stand-in data, a few of the game's own shaped crafting recipes (iron, gold and copper pieces) that the data-pack load decodes through the registered serializer.
package net.minecraft.server;

import java.util.Map;

final class VanillaRecipes {
    private VanillaRecipes() {}

    /** Recipe path in the minecraft namespace to its JSON, as in the game's data pack. */
    static final Map<String, String> SHAPED = Map.of(
            "bucket", "{type:'minecraft:crafting_shaped',pattern:['# #',' # '],key:{'#':'minecraft:iron_ingot'},"
                    + "result:{id:'minecraft:bucket'}}",
            "iron_shovel", "{type:'minecraft:crafting_shaped',pattern:['X','#','#'],"
                    + "key:{X:'minecraft:iron_ingot','#':'minecraft:stick'},result:{id:'minecraft:iron_shovel'}}",
            "golden_helmet", "{type:'minecraft:crafting_shaped',pattern:['XXX','X X'],key:{X:'minecraft:gold_ingot'},"
                    + "result:{id:'minecraft:golden_helmet'}}",
            "copper_helmet", "{type:'minecraft:crafting_shaped',pattern:['XXX','X X'],key:{X:'minecraft:copper_ingot'},"
                    + "result:{id:'minecraft:copper_helmet'}}");
}

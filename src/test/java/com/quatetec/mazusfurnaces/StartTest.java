/*
 * Starts the shared test server and checks what start-up left behind: the mod's objects in the
 * game's registries, its items in two vanilla creative tabs and in its own tab, and its resource
 * conditions. Each registry check compares the object held by ModRegistries with the one found
 * under the mod's id, so a wrong id or a missed registration fails. Tabs are built with display
 * parameters taken from the running server before they are read.
 */
package com.quatetec.mazusfurnaces;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.flag.FeatureFlags;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void onInitializeRegistersTheModAndFillsTheTabs() {
        MinecraftServer server = TestGame.server();
        assertEquals(ModRegistries.CLAY_KILN.get(), BuiltInRegistries.BLOCK.getValue(MazusFurnaces.id("clay_kiln")));
        assertEquals(ModRegistries.HAND_BELLOWS.get(), BuiltInRegistries.ITEM.getValue(MazusFurnaces.id("hand_bellows")));
        assertEquals(ModRegistries.SAND_MOLD_BLOCK_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(MazusFurnaces.id("sand_mold")));
        assertEquals(ModRegistries.PIT_KILN_MENU.get(), BuiltInRegistries.MENU.getValue(MazusFurnaces.id("pit_kiln")));
        assertEquals(ModRegistries.KILN_SERIALIZER.get(), BuiltInRegistries.RECIPE_SERIALIZER.getValue(MazusFurnaces.id("kiln")));

        // Vanilla features, no operator-only items, and the server's registry access, which tabs
        // use to list entries that depend on data.
        var parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.VANILLA_SET, false, server.registryAccess());
        assertTrue(items(CreativeModeTabs.FUNCTIONAL_BLOCKS, parameters).contains(ModRegistries.CLAY_KILN_ITEM.get()));
        assertTrue(items(CreativeModeTabs.INGREDIENTS, parameters).contains(ModRegistries.SULFUR_SLAG.get()));
        CreativeModeTab main = ModRegistries.CREATIVE_TAB.get();
        main.buildContents(parameters);
        // Counts every stack the mod's own tab shows, so adding an item to that tab or removing
        // one changes this number.
        assertEquals(26, main.getDisplayItems().size());

        // The config decides what each condition answers; each of the three must be known.
        for (String condition : List.of("keep_vanilla_furnace", "furnace_item", "keep_vanilla_netherite_ingot")) {
            // Only completion is checked, not the true or false answer, since that answer follows
            // the config.
            assertDoesNotThrow(() -> ResourceConditions.objectMatchesConditions(JsonParser.parseString(
                    "{\"fabric:load_conditions\":[{\"condition\":\"mazusfurnaces:" + condition + "\"}]}")
                    .getAsJsonObject()));
        }
    }

    /**
     * Builds the tab before reading it, since getDisplayItems holds only what the last
     * buildContents call put there, and maps stacks to items so contains can compare them with a
     * registered Item.
     */
    private static List<Item> items(ResourceKey<CreativeModeTab> key,
            CreativeModeTab.ItemDisplayParameters parameters) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(key.identifier());
        tab.buildContents(parameters);
        return tab.getDisplayItems().stream().map(stack -> stack.getItem()).toList();
    }
}

/*
 * Tests the kiln fuel data map in two ways: the table shipped with the mod and the test pack, and
 * how the reload listener merges packs in order. The second test writes small packs into a
 * temporary directory and calls the listener registered as kiln_fuels directly with chosen pack
 * lists. Its finally block reloads from the server's own resource manager, so the shipped table is
 * back before the test ends.
 */
package com.quatetec.mazusfurnaces.kiln;

import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KilnFuelTest {

    static KilnFuel fuel(Item item) {
        // Wraps the item in a one-item stack. KilnFuel.of returns null for an item that is not a
        // fuel, as the clay ball check shows.
        return KilnFuel.of(new ItemStack(item));
    }

    @Test
    void shippedTableGivesEachKilnAndFurnaceAFuel() {
        // Starting the server loads the shipped fuel table before any lookup.
        TestGame.server();
        assertEquals(500, fuel(Items.STICK).maxTemperature());
        assertEquals(700, fuel(Items.OAK_LOG).maxTemperature()); // by #minecraft:logs_that_burn
        assertNull(fuel(Items.CLAY_BALL));
        // The test pack, before the mod's on the class path, is above it and overrides its value.
        assertEquals(2000, fuel(Items.BLAZE_ROD).maxTemperature());
        List<Item> fuels = List.of(Items.STICK, ModRegistries.WOOD_CHIPS.get(), Items.OAK_LOG, Items.COAL,
                Items.CHARCOAL, ModRegistries.CHARCOAL_BLOCK_ITEM.get(), Items.LAVA_BUCKET, Items.BLAZE_ROD);
        fuels.forEach(item -> assertNotNull(fuel(item), item.toString()));
        // Copies ALL and adds the clay bloomery. Each spec must then accept at least one of the
        // listed fuels.
        List<KilnSpec> specs = new ArrayList<>(KilnSpec.ALL);
        specs.add(KilnSpec.CLAY_BLOOMERY);
        for (KilnSpec spec : specs) {
            assertTrue(fuels.stream().anyMatch(item -> spec.acceptsFuel(new ItemStack(item))), spec.name());
        }
    }

    @Test
    void laterPacksRemoveAndReplaceEntries(@TempDir Path dir) throws IOException {
        // Finds the listener by its Fabric id. orElseThrow fails the test if no such listener is
        // registered.
        IdentifiableResourceReloadListener listener = ResourceManagerHelper.get(PackType.SERVER_DATA).getListeners()
                .stream().filter(l -> l.getFabricId().equals(MazusFurnaces.id("kiln_fuels"))).findFirst().orElseThrow();
        var base = pack(dir, "base", "\"values\": {" + fuel("minecraft:stick", 500) + ", "
                + fuel("#minecraft:logs_that_burn", 700) + ", " + fuel("minecraft:coal", 1100) + "}");
        var remove = pack(dir, "remove", "\"values\": {" + fuel("minecraft:oak_log", 600) + ", "
                + fuel("minecraft:coal", 9) + "}, \"remove\": [\"minecraft:stick\", \"minecraft:coal\"]");
        var bad = pack(dir, "bad", "\"replace\": true, \"values\": {\"minecraft:coal\": "
                + "{\"burn_time\": 1, \"max_temperature\": 900, \"heat_rate\": 150}}");
        var replace = pack(dir, "replace", "\"replace\": true, \"values\": {" + fuel("minecraft:charcoal", 800) + "}");
        try {
            // Packs are listed lowest first: base, then remove, then bad, each read in that order.
            listener.reload(new ResourceManager(PackType.SERVER_DATA, List.of(base, remove, bad)));
            assertNull(fuel(Items.STICK));
            assertNull(fuel(Items.COAL)); // removed although the same file gives it a value
            // The item's entry after the tag's wins; the bad file is skipped whole, its replace too.
            assertEquals(600, fuel(Items.OAK_LOG).maxTemperature());
            // The replace pack discards everything loaded before it. Oak logs, from base's tag and
            // remove's entry, are gone, and only charcoal stays.
            listener.reload(new ResourceManager(PackType.SERVER_DATA, List.of(base, remove, replace)));
            assertNull(fuel(Items.OAK_LOG));
            // The helper writes burn_time 100 and max 800. With no heat_rate given, the entry
            // comes out as 1.0F.
            assertEquals(new KilnFuel(100, 800, 1.0F), fuel(Items.CHARCOAL));
        } finally {
            listener.reload(TestGame.server().getServerResources().resourceManager());
        }
        // Checked after the finally block, confirming the restore brought the shipped stick value
        // back.
        assertEquals(500, fuel(Items.STICK).maxTemperature());
    }

    static String fuel(String key, int maxTemperature) {
        // Builds one JSON map entry. For example, fuel("minecraft:stick", 500) gives
        // "minecraft:stick": {"burn_time": 100, "max_temperature": 500}.
        return "\"" + key + "\": {\"burn_time\": 100, \"max_temperature\": " + maxTemperature + "}";
    }

    static PackRepository.Pack pack(Path dir, String name, String json) throws IOException {
        // Each pack gets its own folder holding the mod's kiln_fuels data map file. The caller's
        // JSON is wrapped in braces to make the whole object.
        Path file = dir.resolve(name + "/data/mazusfurnaces/data_maps/item/kiln_fuels.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{" + json + "}");
        return new PackRepository.Pack(name, dir.resolve(name));
    }
}

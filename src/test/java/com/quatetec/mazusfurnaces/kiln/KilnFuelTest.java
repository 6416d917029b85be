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
        return KilnFuel.of(new ItemStack(item));
    }

    @Test
    void shippedTableGivesEachKilnAndFurnaceAFuel() {
        TestGame.server();
        assertEquals(500, fuel(Items.STICK).maxTemperature());
        assertEquals(700, fuel(Items.OAK_LOG).maxTemperature()); // by #minecraft:logs_that_burn
        assertNotNull(fuel(ModRegistries.WOOD_CHIPS.get()));
        assertNull(fuel(Items.CLAY_BALL));
        assertTrue(KilnSpec.PIT.acceptsFuel(new ItemStack(Items.OAK_LOG)));
        assertFalse(KilnSpec.PIT.acceptsFuel(new ItemStack(Items.COAL)));
        List<Item> fuels = List.of(Items.STICK, Items.OAK_LOG, Items.COAL, Items.CHARCOAL, Items.LAVA_BUCKET,
                Items.BLAZE_ROD, ModRegistries.CHARCOAL_BLOCK_ITEM.get());
        List<KilnSpec> specs = new ArrayList<>(KilnSpec.ALL);
        specs.add(KilnSpec.CLAY_BLOOMERY);
        for (KilnSpec spec : specs) {
            assertTrue(fuels.stream().anyMatch(item -> spec.acceptsFuel(new ItemStack(item))), spec.name());
        }
    }

    @Test
    void laterPacksRemoveAndReplaceEntries(@TempDir Path dir) throws IOException {
        IdentifiableResourceReloadListener listener = ResourceManagerHelper.get(PackType.SERVER_DATA).getListeners()
                .stream().filter(l -> l.getFabricId().equals(MazusFurnaces.id("kiln_fuels"))).findFirst().orElseThrow();
        PackRepository.Pack base = pack(dir, "base", "{\"values\": {\"minecraft:stick\": {\"burn_time\": 100, "
                + "\"max_temperature\": 500}, \"#minecraft:logs_that_burn\": {\"burn_time\": 300, \"max_temperature\": 700}, "
                + "\"minecraft:coal\": {\"burn_time\": 1600, \"max_temperature\": 1100, \"heat_rate\": 1.5}}}");
        PackRepository.Pack remove = pack(dir, "remove", "{\"values\": {\"minecraft:oak_log\": {\"burn_time\": 50, "
                + "\"max_temperature\": 600}, \"minecraft:coal\": {\"burn_time\": 9, \"max_temperature\": 9}}, "
                + "\"remove\": [\"minecraft:stick\", \"minecraft:coal\"]}");
        PackRepository.Pack bad = pack(dir, "bad", "{\"replace\": true, \"values\": {\"minecraft:coal\": "
                + "{\"burn_time\": 1, \"max_temperature\": 900, \"heat_rate\": 150}}}");
        PackRepository.Pack replace = pack(dir, "replace", "{\"replace\": true, \"values\": {\"minecraft:charcoal\": "
                + "{\"burn_time\": 10, \"max_temperature\": 800}}}");
        try {
            listener.reload(new ResourceManager(PackType.SERVER_DATA, List.of(base, remove, bad)));
            assertNull(fuel(Items.STICK));
            assertNull(fuel(Items.COAL)); // removed even though the same file gives it a value
            assertEquals(600, fuel(Items.OAK_LOG).maxTemperature()); // the item's entry after the tag's; the bad file is skipped whole
            listener.reload(new ResourceManager(PackType.SERVER_DATA, List.of(base, remove, replace)));
            assertNull(fuel(Items.OAK_LOG));
            assertEquals(new KilnFuel(10, 800, 1.0F), fuel(Items.CHARCOAL));
        } finally {
            listener.reload(TestGame.server().getServerResources().resourceManager());
        }
        assertEquals(500, fuel(Items.STICK).maxTemperature());
    }

    static PackRepository.Pack pack(Path dir, String name, String json) throws IOException {
        Path file = dir.resolve(name + "/data/mazusfurnaces/data_maps/item/kiln_fuels.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return new PackRepository.Pack(name, dir.resolve(name));
    }
}

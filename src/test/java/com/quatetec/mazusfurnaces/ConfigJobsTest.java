/*
 * Tests, against a running game, that config files are migrated, read on reload and change what
 * the game loads and uses. The first test migrates an old key in a temporary file. It then
 * switches the vanilla-furnace mode and the netherite option and checks which recipe ids load
 * after each reload. The second test writes the real server config and checks that values are
 * clamped and applied, that the file is rewritten with a version, and that an unreadable file is
 * left untouched. It also checks that a payload sent to the client sets kiln values. Both tests
 * restore settings in finally and reload.
 */
package com.quatetec.mazusfurnaces;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.bloom.BellowsTier;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlockEntity;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigJobsTest {

    /**
     * Collects the id of every loaded recipe as a namespace:path string, so assertions compare
     * plain names.
     */
    static Set<String> recipes(MinecraftServer server) {
        return server.getRecipeManager().recipeMap().values().stream()
                .map(holder -> holder.id().identifier().toString()).collect(Collectors.toSet());
    }

    /** J2: the old key migrates; the three conditions follow the common config on each reload. */
    @Test
    void commonConfigMigratesAndDecidesWhichRecipesLoad(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("common.properties");
        Files.writeString(file, "a=1\n  removeVanillaFurnace = false\n");
        CommonConfig.migrate(file);
        // false maps to ALLOWED. The leading indent and the unrelated a=1 line survive, but the
        // spaces around = do not.
        assertEquals("a=1\n  vanillaFurnace=ALLOWED\n", Files.readString(file));
        Files.writeString(file, "removeVanillaFurnace=true\n");
        CommonConfig.migrate(file);
        // true maps to GONE.
        assertEquals("vanillaFurnace=GONE\n", Files.readString(file));
        Files.writeString(file, "removeVanillaFurnace=true\nvanillaFurnace=ITEM_ONLY\n");
        CommonConfig.migrate(file);
        // When the new key is already present, the file is left exactly as it was, old key
        // included.
        assertEquals("removeVanillaFurnace=true\nvanillaFurnace=ITEM_ONLY\n", Files.readString(file));

        MinecraftServer server = TestGame.server();
        // Current values are saved so that finally can put them back.
        Object mode = CommonConfig.VANILLA_FURNACE.get();
        Object netherite = CommonConfig.REMOVE_VANILLA_NETHERITE_INGOT.get();
        try {
            CommonConfig.set("vanillaFurnace", "GONE");
            CommonConfig.set("removeVanillaNetheriteIngot", true);
            // Settings take effect only on reload, which rebuilds the recipe map checked next.
            TestGame.reload();
            Set<String> gone = recipes(server);
            // With GONE, the clay kiln replacements load and none of the vanilla furnace-type or
            // netherite ingot recipes do. The set's text serves as the failure message.
            assertTrue(gone.containsAll(List.of("mazusfurnaces:smoker_from_clay_kiln",
                    "mazusfurnaces:furnace_minecart_from_clay_kiln")), gone.toString());
            assertTrue(List.of("minecraft:furnace", "minecraft:blast_furnace", "minecraft:smoker",
                    "minecraft:furnace_minecart", "minecraft:netherite_ingot").stream().noneMatch(gone::contains));

            // Given in lower case; the test expects ITEM_ONLY behaviour anyway.
            CommonConfig.set("vanillaFurnace", "item_only");
            TestGame.reload();
            Set<String> itemOnly = recipes(server);
            // ITEM_ONLY keeps furnace and blast furnace but still swaps the smoker for its clay
            // kiln recipe.
            assertTrue(itemOnly.containsAll(List.of("minecraft:furnace", "minecraft:blast_furnace",
                    "mazusfurnaces:smoker_from_clay_kiln")));
            assertFalse(itemOnly.contains("minecraft:smoker"));

            CommonConfig.set("vanillaFurnace", "ALLOWED");
            CommonConfig.set("removeVanillaNetheriteIngot", false);
            TestGame.reload();
            Set<String> allowed = recipes(server);
            assertTrue(allowed.containsAll(List.of("minecraft:smoker", "minecraft:furnace_minecart",
                    "minecraft:netherite_ingot")));
            // ALLOWED brings back the vanilla recipes and drops the replacement.
            assertFalse(allowed.contains("mazusfurnaces:smoker_from_clay_kiln"));
        } finally {
            // Restores the saved values even if an assertion failed, then reloads so the original
            // recipes come back.
            CommonConfig.set("vanillaFurnace", mode);
            CommonConfig.set("removeVanillaNetheriteIngot", netherite);
            TestGame.reload();
        }
    }

    /** J3: the file is read on reload, migrated and applied; its payload reaches the client receiver. */
    @Test
    void serverConfigFileIsAppliedAndSentToTheClient() throws IOException {
        MinecraftServer server = TestGame.server();
        // The real server config in the game's config directory. Its text is saved so that finally
        // can write it back.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("mazusfurnaces-server.properties");
        String original = Files.readString(file);
        // What the sync sends is what the game uses at that moment.
        int[] synced = {0};
        // Records the clay kiln's limit each time data pack contents sync to a player during
        // reload.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register((player, joined) -> synced[0] = KilnSpec.CLAY.maxTemperature());
        try {
            // 1300 and 99999 exceed their caps, and startTemperature is given as a word.
            Files.writeString(file, "bloomery.maxTemperature=1300\nclay_kiln.maxTemperature=99999\n"
                    + "hand_bellows.pumpTicks=75\nhand_bellows.temperatureBonus=300\n"
                    + "steam_bellows.startTemperature=hot\n");
            TestGame.reload();
            // 1300 is clamped to 1050 and 99999 to 10,000. The synced value equals the clamped
            // one.
            assertEquals(1050, KilnSpec.BLOOMERY.maxTemperature());
            assertEquals(10_000, KilnSpec.CLAY.maxTemperature());
            assertEquals(10_000, synced[0]);
            // 75 pump ticks read as 3.8 seconds: 75 / 20 = 3.75, shown to one decimal.
            assertEquals("3.8", BellowsTier.HAND.seconds());
            assertEquals(300, BellowsTier.maxBonus());
            assertEquals(300, SteamBellowsBlockEntity.startTemperature());
            String migrated = Files.readString(file);
            // The reload rewrote the file with a configVersion line and the clamped bloomery
            // value.
            assertTrue(migrated.contains("configVersion=1") && migrated.contains("bloomery.maxTemperature=1050"));
            // A file saved by hand in another encoding can't be read: it is kept as it is, not rewritten with defaults.
            byte[] latin = "# caf\u00e9\nclay_kiln.maxTemperature=900\n".getBytes(StandardCharsets.ISO_8859_1);
            Files.write(file, latin);
            TestGame.reload();
            // Compared as raw bytes, so any re-encoding of the file would fail.
            assertArrayEquals(latin, Files.readAllBytes(file));

            // Sends a config payload straight to the first player. The pit kiln takes its max
            // temperature and heat per tick from the array's first two entries.
            ServerPlayNetworking.send(server.getPlayerList().getPlayers().get(0),
                    new ServerConfig.Payload(List.of(new float[] {900, 2.5f, 1, 0, 700, 0, 0})));
            assertEquals(900, KilnSpec.PIT.maxTemperature());
            assertEquals(2.5f, KilnSpec.PIT.heatPerTick());
        } finally {
            // Writing back the saved text and reloading returns every value to the file's
            // settings.
            Files.writeString(file, original);
            TestGame.reload();
        }
        // Checked after finally, to show the restore worked: the pit kiln is back to 700 and the
        // hand bellows to 3 seconds.
        assertEquals(700, KilnSpec.PIT.maxTemperature());
        assertEquals("3", BellowsTier.HAND.seconds());
    }
}

/*
 * Checks that the config screen from the Mod Menu entry point writes an edit to the server
 * properties file, applies it to the live values, and rebuilds the server's recipe map only when a
 * recipe option changes. The test first records the file text, the vanilla furnace mode and the
 * pit kiln's max temperature. Its finally block writes these back, saves and reloads, so later
 * tests start from the same state. `find` walks the screen's nested entries by translation key.
 */
package com.quatetec.mazusfurnaces.client;

import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.CommonConfig;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.example.StartExample;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** J36: the config screen from Mod Menu's entry point saves to the files, applies, and reloads recipes when needed. */
class ConfigScreenTest {
    /**
     * Every key is this prefix plus a name. `find` matches entries against KEY + name, and the
     * page title is KEY + "title".
     */
    private static final String KEY = "mazusfurnaces.configuration.";

    @Test
    void modMenuConfigScreenSavesAppliesAndReloadsRecipes() throws Exception {
        MinecraftServer server = TestGame.server();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("mazusfurnaces-server.properties");
        String original = Files.readString(file);
        CommonConfig.VanillaFurnace mode = CommonConfig.VANILLA_FURNACE.get();
        CommonConfig.VanillaFurnace other = mode == CommonConfig.VanillaFurnace.ALLOWED
                ? CommonConfig.VanillaFurnace.GONE : CommonConfig.VanillaFurnace.ALLOWED;
        int maxTemperature = KilnSpec.PIT.maxTemperature();
        try {
            ModMenuApi modMenu = StartExample.entryPoints("modmenu", ModMenuApi.class).get(0);
            // The factory's screen is cast to ClothConfigScreen to reach its categorized entries
            // and saveAll.
            var screen = (ClothConfigScreen) modMenu.getModConfigScreenFactory().create(null);
            List<AbstractConfigListEntry> page = screen.getCategorizedEntries().get(Component.translatable(KEY + "title"));
            // Kept only for identity checks: the same map object later means no reload happened,
            // and a different one means the recipes were rebuilt.
            Object recipes = server.getRecipeManager().recipeMap();

            find(page, "furnaces", KilnSpec.PIT.name(), "maxTemperature").setValue(950);
            screen.saveAll(true);
            // The trailing newline pins the value, so a line such as "maxTemperature=9500" would
            // not pass.
            assertTrue(Files.readString(file).contains(KilnSpec.PIT.name() + ".maxTemperature=950\n"));
            assertEquals(950, KilnSpec.PIT.maxTemperature());
            // No recipe option changed: no reload.
            assertSame(recipes, server.getRecipeManager().recipeMap());

            find(page, "general", "vanillaFurnace").setValue(other);
            screen.saveAll(true);
            assertEquals(other, CommonConfig.VANILLA_FURNACE.get());
            assertNotSame(recipes, server.getRecipeManager().recipeMap());
        } finally {
            // Restore order: the file text first, then the furnace mode set and saved, then a
            // reload so the recipes match the restored mode.
            Files.writeString(file, original);
            CommonConfig.set("vanillaFurnace", mode);
            CommonConfig.save();
            TestGame.reload();
        }
        // Runs after the finally block, confirming the restore reached the live spec value and not
        // only the file.
        assertEquals(maxTemperature, KilnSpec.PIT.maxTemperature());
    }

    /** The entry under these names, each a page holding the next. */
    private static AbstractConfigListEntry find(List<AbstractConfigListEntry> entries, String... names) {
        // Stays null only if no names are given; otherwise it ends as the entry matched by the
        // last name.
        AbstractConfigListEntry entry = null;
        for (String name : names) {
            // A name with no matching entry fails at once with an AssertionError carrying that
            // name.
            entry = entries.stream().filter(e -> e.getFieldName().equals(Component.translatable(KEY + name)))
                    .findFirst().orElseThrow(() -> new AssertionError(name));
            // A sub-page's value is its list of entries, which becomes the search list for the
            // next name. A non-list value leaves null, so any further name would throw on
            // entries.stream().
            entries = entry.getValue() instanceof List<?> list ? (List<AbstractConfigListEntry>) list : null;
        }
        return entry;
    }
}

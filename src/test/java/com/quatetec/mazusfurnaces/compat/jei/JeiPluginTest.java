/*
 * Starts a JEI runtime from the mod's jei_mod_plugin entry points and checks what the plugin
 * registered. It checks the category order and each category's recipes against the server's recipe
 * manager, plus catalysts and the drawn layout of the brick kiln recipe. It also checks the extra
 * and clickable areas JEI gets from the kiln and charge furnace screens. `ids` turns holders into
 * sorted id strings, so recipe comparisons ignore order while the category check does not. The
 * test ends by clearing the screen it set.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceMenu;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.charge.RecyclingRecipe;
import com.quatetec.mazusfurnaces.client.ChargeFurnaceScreen;
import com.quatetec.mazusfurnaces.client.KilnScreen;
import com.quatetec.mazusfurnaces.example.StartExample;
import com.quatetec.mazusfurnaces.kiln.KilnMenu;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

/** J37: the JEI plugin, loaded from fabric.mod.json's entry point as JEI loads it. */
class JeiPluginTest {
    private static List<String> ids(Collection<? extends RecipeHolder<?>> recipes) {
        // Sorting makes the comparison independent of the order in which JEI and the recipe
        // manager return recipes.
        return recipes.stream().map(holder -> holder.id().identifier().toString()).sorted().toList();
    }

    @Test
    void pluginRegistersCategoriesWithShippedRecipesAndLaysOutAKilnRecipe() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = TestGame.server().overworld();
        JeiRuntime jei = JeiRuntime.start(StartExample.entryPoints("jei_mod_plugin", IModPlugin.class));

        // A list equality, so the categories must appear in exactly this order, not merely all be
        // present.
        assertEquals(List.of("mazusfurnaces:kiln", "mazusfurnaces:bloomery", "mazusfurnaces:iron_furnace",
                "mazusfurnaces:nether_forge", "mazusfurnaces:fuel", "mazusfurnaces:sand_mold"),
                jei.categories().stream().map(c -> c.getRecipeType().getUid().toString()).toList());
        List<String> kiln = ids(jei.recipes(MazusRecipeTypes.KILN));
        assertTrue(kiln.contains("mazusfurnaces:kiln/brick"), kiln::toString);
        // JEI's kiln list must hold exactly the kiln recipes the server level knows, no more and
        // no fewer.
        assertEquals(ids(ModRecipes.byType(level, ModRegistries.KILN_RECIPE.get())), kiln);
        // Sand mold recipes reach the client with the sync.
        assertEquals(3, jei.recipes(SandMoldCategory.TYPE).size());
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            // For each charge furnace type, JEI lists the server's recipes of that type minus
            // every RecyclingRecipe.
            assertEquals(ids(ModRecipes.byType(level, kind.recipeType()).stream()
                    .filter(holder -> !(holder.value() instanceof RecyclingRecipe)).toList()),
                    ids(jei.recipes(MazusRecipeTypes.charge(kind))));
            // Non-empty is checked separately, so the equality above cannot pass with two empty
            // lists.
            assertFalse(jei.recipes(MazusRecipeTypes.charge(kind)).isEmpty(), kind::id);
            // Each charge category's only catalyst is that furnace type's own item.
            assertEquals(List.of(kind.item()), jei.catalysts(MazusRecipeTypes.charge(kind)));
        }
        // The fuel category shows exactly FuelCategory.entries(). The next line keeps that from
        // passing vacuously.
        assertEquals(FuelCategory.entries(), jei.recipes(MazusRecipeTypes.FUEL));
        assertFalse(FuelCategory.entries().isEmpty());
        // The earth lining comes first and the clay kiln item second; both are kiln catalysts.
        assertEquals(List.of(ModRegistries.EARTH_LINING.get(), ModRegistries.CLAY_KILN_ITEM.get()),
                jei.catalysts(MazusRecipeTypes.KILN));

        RecipeHolder<KilnRecipe> brick = jei.recipes(MazusRecipeTypes.KILN).stream()
                .filter(holder -> holder.id().identifier().getPath().equals("kiln/brick")).findFirst().orElseThrow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270);
        jei.draw(MazusRecipeTypes.KILN, brick, graphics, -1, -1);
        // Expected layout: the input at 1,6, the output at 61,6, and the temperature text at 90,2
        // with its colour, all on a 480 by 270 surface.
        assertTrue(graphics.lines().containsAll(List.of("item minecraft:clay_ball x1 1,6",
                "item minecraft:brick x1 61,6", "text 'Needs 600 °C' 90,2 #ffb86e00")), graphics.lines()::toString);

        // The screens' side tabs keep JEI's list away; a click on the arrow shows that screen's recipes.
        KilnScreen kilnScreen = new KilnScreen(KilnMenu.clayKiln(0, mc.player.getInventory()),
                mc.player.getInventory(), Component.literal("Clay Kiln"));
        mc.setScreen(kilnScreen);
        // Each of the screen's side areas becomes one area JEI keeps its list away from.
        assertEquals(kilnScreen.sideAreas().size(), jei.extraAreas(kilnScreen).size());
        int x = kilnScreen.recipeArea().getX(), y = kilnScreen.recipeArea().getY();
        // A click exactly at the recipe area's top-left corner opens the kiln recipes. One pixel
        // to the left hits nothing, pinning the area's left edge.
        assertEquals(List.of(MazusRecipeTypes.KILN), jei.clickableAreas(kilnScreen, x, y).get(0).getRecipeTypes());
        assertTrue(jei.clickableAreas(kilnScreen, x - 1, y).isEmpty());
        ChargeFurnaceScreen furnace = new ChargeFurnaceScreen(ChargeFurnaceMenu.netherForge(0,
                mc.player.getInventory()), mc.player.getInventory(), Component.literal("Nether Forge"));
        mc.setScreen(furnace);
        assertEquals(List.of(MazusRecipeTypes.charge(ChargeFurnaceType.NETHER_FORGE)), jei.clickableAreas(furnace,
                furnace.recipeArea().getX(), furnace.recipeArea().getY()).get(0).getRecipeTypes());
        // Clears the screen so later tests do not run with this furnace screen open.
        mc.setScreen(null);
    }
}

/*
 * Tests, against the running game, how recipes follow config and loading. It covers replacement
 * recipes reaching recipe books, the presence of named advancements, recipes generated from
 * another mod's furnace recipes, and a reload that notifies players. Each test that changes
 * CommonConfig restores the old value and reloads in finally.
 */
package com.quatetec.mazusfurnaces;

import static com.quatetec.mazusfurnaces.TestGame.reload;
import static com.quatetec.mazusfurnaces.WorldJobsTest.done;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class RecipeJobsTest {

    private final MinecraftServer server = TestGame.server();
    private final ServerLevel level = server.overworld();

    /** J23: a switched recipe an advancement could not give comes back after a reload and on join. */
    @Test
    void switchedRecipesComeBackAfterReloadAndOnJoin() {
        // Key of the clay kiln smoker recipe whose presence in recipe books is checked.
        ResourceKey<Recipe<?>> smoker = ResourceKey.create(Registries.RECIPE, MazusFurnaces.id("smoker_from_clay_kiln"));
        // online joins the server now. later is created but joins only after the switch.
        ServerPlayer online = new ServerPlayer(level, "online"), later = new ServerPlayer(level, "later");
        server.getPlayerList().placeNewPlayer(online);
        Object mode = CommonConfig.VANILLA_FURNACE.get();
        try {
            CommonConfig.set("vanillaFurnace", "ALLOWED");
            reload();
            // Under ALLOWED the replacement is not loaded, so awarding its unlock advancement adds
            // nothing to either book.
            for (ServerPlayer player : List.of(online, later)) {
                player.getAdvancements().award(server.getAdvancements()
                        .get(MazusFurnaces.id("recipes/misc/smoker_from_clay_kiln")), "has_clay_kiln");
                assertFalse(player.getRecipeBook().contains(smoker));
            }
            CommonConfig.set("vanillaFurnace", "GONE");
            reload();
            // After switching to GONE and reloading, the player already online has the recipe with
            // no new award. The other player gets it only on joining.
            assertTrue(online.getRecipeBook().contains(smoker));
            assertFalse(later.getRecipeBook().contains(smoker));
            server.getPlayerList().placeNewPlayer(later);
            assertTrue(later.getRecipeBook().contains(smoker));
        } finally {
            CommonConfig.set("vanillaFurnace", mode);
            reload();
        }
    }

    /** J24: every advancement the code names is there; all_kilns needs every kind of kiln nearby. */
    @Test
    void codeAwardsTheAdvancementsAndAllKilnsNeedsEveryKiln() {
        // A player never added to the player list, used only to record awards.
        ServerPlayer player = new ServerPlayer(level, "awarded");
        for (String name : List.of("vanilla_furnace", "missing_something", "hot_surface", "crumbled",
                "firefighter", "pit_kiln", "lined", "repaired")) {
            // done must report each named advancement as complete, which requires it to exist.
            ModAdvancements.award(player, name);
            assertTrue(done(player, name), name);
        }
        BlockPos pos = new BlockPos(9100, 64, 0);
        List<Block> kilns = List.of(ModRegistries.PIT_KILN.get(), ModRegistries.CLAY_KILN.get(),
                ModRegistries.BLOOMERY.get(), ModRegistries.IRON_FURNACE.get(), ModRegistries.NETHER_FORGE.get());
        // Each pass checks before placing the next kiln, so the advancement stays undone with 0 to
        // 4 kilns placed. The five kilns land 4 blocks apart along x, 4 blocks out along z.
        for (int i = 0; i < kilns.size(); i++) {
            ModAdvancements.checkAllKilns(level, pos, player);
            assertFalse(done(player, "all_kilns"));
            level.setBlock(pos.offset(4 * i, 0, 4), kilns.get(i).defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // A check from 40 blocks along z does not complete the advancement, while a check from pos
        // does once all five are placed.
        ModAdvancements.checkAllKilns(level, pos.offset(0, 0, 40), player);
        assertFalse(done(player, "all_kilns"));
        ModAdvancements.checkAllKilns(level, pos, player);
        assertTrue(done(player, "all_kilns"));
    }

    /**
     * J25: another mod's smelting recipe yields a kiln recipe, its blasting recipe for a metal charge furnace recipes,
     * its smoking recipe a clay kiln recipe of twice the time; once per loaded map; none when disabled.
     */
    @Test
    void otherModsFurnaceRecipesYieldKilnAndChargeRecipes() {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, MazusFurnaces.id("generated/kiln/othermod/calcite"));
        // The kiln recipe generated from another mod's calcite smelting recipe. orElseThrow fails
        // the test if it is absent.
        RecipeHolder<?> generated = ModRecipes.byKey(level, key).orElseThrow();
        // Generated kiln recipes use a fixed generic minimum temperature.
        assertEquals(GeneratedRecipes.GENERIC_TEMPERATURE, ((KilnRecipe) generated.value()).getMinTemperature());
        assertTrue(ModRecipes.byType(level, ModRegistries.KILN_RECIPE.get()).contains(generated));
        // One generated recipe per charge furnace type, with the id generated/<type
        // id>/othermod/gravel, each listed under that type's recipe type.
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            RecipeHolder<?> charge = ModRecipes.byKey(level, ResourceKey.create(Registries.RECIPE,
                    MazusFurnaces.id("generated/" + kind.id() + "/othermod/gravel"))).orElseThrow();
            assertTrue(ModRecipes.byType(level, kind.recipeType()).contains(charge), kind::id);
        }
        KilnRecipe smoked = (KilnRecipe) ModRecipes.byKey(level, ResourceKey.create(Registries.RECIPE,
                MazusFurnaces.id("generated/kiln/othermod/large_fern"))).orElseThrow().value();
        // Smoking yields a recipe limited to the clay kiln. Its 160 cooking ticks are twice the
        // source's time, so the source took 80.
        assertEquals(List.of(160, Optional.of("clay_kiln")), List.of(smoked.getCookingTime(), smoked.getKiln()));
        // Two calls return the same map instance, so the generated map is built once per loaded
        // recipe map.
        assertSame(ModRecipes.map(level), ModRecipes.map(level));
        try {
            // Disabling generation and reloading removes the generated recipe. Re-enabling it in
            // finally brings it back, which is checked afterwards.
            CommonConfig.set("generateRecipes", false);
            reload();
            assertTrue(ModRecipes.byKey(level, key).isEmpty());
        } finally {
            CommonConfig.set("generateRecipes", true);
            reload();
        }
        assertTrue(ModRecipes.byKey(level, key).isPresent());
    }

    /** J26: RecipeReload loads the packs again and tells the players, in the language file's words. */
    @Test
    void recipeReloadReloadsAndTellsThePlayers() throws Exception {
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        // Messages received earlier are skipped, so only the two from this reload are compared.
        int before = player.messages().size();
        // The old map instance, which a real reload must replace.
        Object recipes = server.getRecipeManager().recipeMap();
        // join waits for the reload to finish before anything is checked.
        RecipeReload.run(server).join();
        assertNotSame(recipes, server.getRecipeManager().recipeMap());
        // The expected texts are the language file's English strings, resolved through getString.
        assertEquals(List.of("Mazu's Furnaces: reloading recipes...", "Mazu's Furnaces: recipes reloaded."),
                player.messages().subList(before, player.messages().size()).stream()
                        .map(message -> message.text().getString()).toList());
    }
}

/*
 * Tests kiln recipes at three points: the place-recipe payload moving items from the player's
 * inventory into an open pit kiln, gated recipes unlocking through the recipe book, and recipes
 * and fuels surviving a reload and the sync to a client-side level. It reuses KilnTest's player
 * and pitKiln helpers. The payload test closes its container so the shared player is free
 * afterwards.
 */
package com.quatetec.mazusfurnaces.kiln;

import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.TestGame;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

class KilnRecipeTest {

    static ResourceKey<Recipe<?>> key(String path) {
        // Builds a recipe key in the mod's namespace from a path such as "kiln/brick".
        return ResourceKey.create(Registries.RECIPE, MazusFurnaces.id(path));
    }

    @Test
    void placeRecipePayloadMovesTheIngredientsIntoTheOpenKiln() {
        BlockPos pos = new BlockPos(4020, 64, 0);
        ServerPlayer player = KilnTest.player(pos);
        KilnMenu menu = KilnTest.pitKiln(player, pos);
        // Logs sit in the input, so placing the recipe must first move them back to the inventory.
        menu.getSlot(0).set(new ItemStack(Items.OAK_LOG, 3));
        // Clay is split across two slots, 20 and 50, for 70 in total, so one fill has to draw from
        // both.
        player.getInventory().setItem(9, new ItemStack(Items.CLAY_BALL, 20));
        player.getInventory().setItem(10, new ItemStack(Items.CLAY_BALL, 50));

        // With false, one set is placed: a single clay ball goes into the input, and the three
        // logs land in inventory slot 11.
        ClientPlayNetworking.send(new PlaceKilnRecipePayload(key("kiln/brick"), false));
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertTrue(menu.getSlot(0).getItem().is(Items.CLAY_BALL));
        assertEquals(3, player.getInventory().getItem(11).getCount()); // the logs went back
        // With true, the input is filled to 64, which takes 63 more balls. Slot 9's remaining 19
        // go first, then 44 from slot 10, leaving 50 - 44 = 6.
        ClientPlayNetworking.send(new PlaceKilnRecipePayload(key("kiln/brick"), true));
        assertEquals(64, menu.getSlot(0).getItem().getCount());
        assertEquals(6, player.getInventory().getItem(10).getCount());
        player.closeContainer();
    }

    @Test
    void gatedKilnRecipesUnlockThroughTheRecipeBook() {
        MinecraftServer server = TestGame.server();
        ServerPlayer player = new ServerPlayer(server.overworld(), "i4");
        player.setPos(4500, 64, 0);
        server.getPlayerList().placeNewPlayer(player);
        // A menu opened straight from the new player's inventory, with no block behind it, used
        // only to query what is unlocked.
        KilnMenu menu = KilnMenu.pitKiln(1, player.getInventory());
        assertFalse(menu.unlocked(MazusFurnaces.id("kiln/tuyere")));
        assertTrue(menu.unlocked(MazusFurnaces.id("kiln/brick")));
        // Awarding the nozzle recipe through the recipe book is what unlocks it. The mask is read
        // back right after.
        player.awardRecipes(List.of(server.getRecipeManager().byKey(key("kiln/nozzle")).orElseThrow()));
        assertEquals(2, menu.unlockedMask());
        assertTrue(menu.unlocked(MazusFurnaces.id("kiln/nozzle")));
    }

    @Test
    void kilnRecipesAndFuelsReachTheClientThroughTheirCodecs() {
        MinecraftServer server = TestGame.server();
        // Takes the fuel table before the reload so the synced copy can be compared with it.
        Map<Item, KilnFuel> fuels = KilnFuel.table();
        TestGame.reload();

        // The client entry point's receivers keep what the reload synced.
        RecipeHolder<?> brick = ModRecipes.byKey(new ClientLevel(server.registryAccess()), key("kiln/brick")).orElseThrow();
        KilnRecipe recipe = assertInstanceOf(KilnRecipe.class, brick.value());
        assertEquals(600, recipe.getMinTemperature());
        assertTrue(recipe.resultStack().is(Items.BRICK));
        assertTrue(recipe.input().test(new ItemStack(Items.CLAY_BALL)));
        // The reload cleared the server's table; only the client's synced copy stays put between calls.
        assertSame(KilnFuel.table(), KilnFuel.table());
        // After the reload, the synced table equals the one taken before it.
        assertEquals(fuels, KilnFuel.table());
    }
}

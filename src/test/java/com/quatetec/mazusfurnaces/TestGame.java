/*
 * Holds the one server all tests share, starting it on first request, and gives tests a few
 * actions on it: reload data packs, have the first player use a stack on a block, and run server
 * ticks. The static testRecipes flag is read by a custom resource condition each time packs load,
 * so a test can set it and call reload to bring the test pack's recipes in or out.
 */
package com.quatetec.mazusfurnaces;

import com.mojang.serialization.MapCodec;
import com.quatetec.mazusfurnaces.example.StartExample;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The mod started once per test run, the way the start example starts it. */
public final class TestGame {

    /** Whether the test pack's recipes (src/test/resources, condition mazusfurnaces_test:recipes) load. */
    public static boolean testRecipes;
    private static MinecraftServer server;

    private TestGame() {}

    /**
     * Synchronized so that two callers cannot both see null and start two servers.
     */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            // The condition type is registered before start, so the packs loaded during start-up
            // can already evaluate it.
            ResourceConditions.register(TestRecipes.TYPE);
            try {
                server = StartExample.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** Loads the data packs again, as a reload does. */
    public static void reload() {
        // Reloads the packs already selected and joins the future, so the new data is in place
        // when the call returns.
        server().reloadResources(server().getPackRepository().getSelectedIds()).join();
    }

    /** The joined player uses the stack on the top of the block, as the game does. */
    public static InteractionResult use(ItemStack stack, BlockPos pos) {
        // Takes the first player in the list, so a player must already be on the server.
        ServerPlayer player = server().getPlayerList().getPlayers().get(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server().tickServer();
    }

    /**
     * MapCodec.unit lets the JSON name this condition with no other fields; test reads the static
     * flag at every evaluation rather than keeping a value.
     */
    private record TestRecipes() implements ResourceCondition {
        static final ResourceConditionType<TestRecipes> TYPE = ResourceConditionType.create(
                Identifier.fromNamespaceAndPath("mazusfurnaces_test", "recipes"), MapCodec.unit(new TestRecipes()));

        @Override public ResourceConditionType<?> getType() { return TYPE; }
        @Override public boolean test(RegistryOps.RegistryInfoLookup registryInfo) { return testRecipes; }
    }
}

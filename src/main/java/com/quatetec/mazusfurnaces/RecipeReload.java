package com.quatetec.mazusfurnaces;

import com.mojang.logging.LogUtils;

import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Reloads the datapacks after a config change, telling the players how it went.
 */
public final class RecipeReload {

    private RecipeReload() {}

    /**
     * Starts the reload and returns right away; the players are told when it starts
     * and when it finishes or fails.
     */
    public static CompletableFuture<Void> run(MinecraftServer server) {
        say(server, Component.translatable("gui.mazusfurnaces.recipes.reloading"));
        // Passes the packs that are already selected, so the same packs stay enabled and only
        // their contents are read again.
        return server.reloadResources(server.getPackRepository().getSelectedIds())
                .handle((done, error) -> {
                    if (error != null) {
                        LogUtils.getLogger().warn(
                                "Mazu's Furnaces: could not reload the recipes after a config change", error);
                        say(server, Component.translatable("gui.mazusfurnaces.recipes.failed")
                                .withStyle(ChatFormatting.RED));
                    } else {
                        say(server, Component.translatable("gui.mazusfurnaces.recipes.reloaded"));
                    }
                    // The error is handled here, so the returned future always completes normally
                    // with null, whether the reload worked or not.
                    return null;
                });
    }

    /** Broadcasts a system chat message to everyone on the server. */
    private static void say(MinecraftServer server, Component message) {
        server.getPlayerList().broadcastSystemMessage(message, false);
    }
}

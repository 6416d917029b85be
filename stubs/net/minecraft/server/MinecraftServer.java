// Stand-in for Minecraft (not served by any registry): the server: its overworld, players, data-pack resources, tick loop (with the client playing on it) and task queue.
package net.minecraft.server;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final ReloadableServerResources resources = new ReloadableServerResources();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    /** Host: a server with one level, the overworld; the thread creating it is the server thread. */
    public MinecraftServer() {
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public ReloadableServerResources getServerResources() {
        return resources;
    }

    public RecipeManager getRecipeManager() {
        return resources.getRecipeManager();
    }

    public ServerAdvancementManager getAdvancements() {
        return resources.getAdvancements();
    }

    public PackRepository getPackRepository() {
        return resources.getPackRepository();
    }

    /** Reloads the data packs with these packs selected; completes when the new resources are in place. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        return resources.reload(this, selectedIds);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Runs the task on the server thread: now when called from it, else at the start of the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /** Host: one server tick: queued tasks, the level's tick, Fabric's END_SERVER_TICK, then a tick of the client playing here. */
    public void tickServer() {
        for (Runnable task = pendingTasks.poll(); task != null; task = pendingTasks.poll()) {
            task.run();
        }
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        if (Minecraft.getInstance().getSingleplayerServer() == this) {
            Minecraft.getInstance().tick();
        }
    }
}

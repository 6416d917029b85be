// Stand-in for Minecraft (not served by any registry): the client: runs tasks handed to its thread (here, at once); its level, player, game mode and connection once it joins; its ticks; the GUI, open screen, font, sounds, particles, models and the class-path packs' English texts.
package net.minecraft.client;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The scaled GUI size screens are laid out in. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    /** What the crosshair rests on. */
    public @Nullable HitResult hitResult;
    private @Nullable ClientPacketListener connection;
    /** The server of the world the client is in: in this JVM, so always the integrated one. */
    private @Nullable MinecraftServer singleplayerServer;
    private final SoundManager soundManager = new SoundManager();
    public final ParticleEngine particleEngine = new ParticleEngine();

    /** The client starts with the English texts of its resource packs, as the game's language manager loads them. */
    private Minecraft() {
        Map<String, String> texts = new HashMap<>();
        for (List<Resource> stack : getResourceManager().listResourceStacks("lang",
                id -> id.getPath().equals("lang/en_us.json")).values()) {
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(text -> texts.put(text.getKey(), text.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        Language.inject(new Language(texts));
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    /** Opens the screen, laid out for the GUI size; null closes the open one. */
    public void setScreen(@Nullable Screen screen) {
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
        gui.setScreen(screen);
    }

    /** Host: the client enters the world as this server player: a client level and player of its own, a game mode and connection. */
    public void connect(ServerPlayer serverPlayer) {
        ClientPlayNetworking.connect(serverPlayer);
        level = new ClientLevel(serverPlayer.level().registryAccess());
        player = new LocalPlayer(level, serverPlayer.getName().getString());
        level.addFreshEntity(player);
        gameMode = new MultiPlayerGameMode(serverPlayer);
        connection = new ClientPacketListener();
        singleplayerServer = serverPlayer.level().getServer();
    }

    /** Host: the client leaves its world: its level, player and screen go (payloads still reach its receivers). */
    public void clearLevel() {
        setScreen(null);
        level = null;
        player = null;
        gameMode = null;
        connection = null;
        hitResult = null;
        singleplayerServer = null;
        particleEngine.clearParticles();
    }

    /** Host: one client tick: its level (entities, block entities), the particles, then the open screen. */
    public void tick() {
        if (level != null) {
            level.tick();
            particleEngine.tick();
        }
        if (gui.screen() != null) {
            gui.screen().tick();
        }
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** The level the client shows, null while not in a world (the host sets it). */
    public net.minecraft.client.multiplayer.ClientLevel level;
    private final net.minecraft.client.resources.model.AtlasManager atlasManager =
            new net.minecraft.client.resources.model.AtlasManager();
    private final net.minecraft.client.resources.model.ModelManager modelManager =
            new net.minecraft.client.resources.model.ModelManager();
    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver =
            new net.minecraft.client.renderer.item.ItemModelResolver(atlasManager);
    private net.minecraft.server.packs.resources.ResourceManager resourceManager;

    public net.minecraft.client.resources.model.AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    /** The client's resource packs (the assets/ of the class-path packs), read once. */
    public synchronized net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new net.minecraft.server.packs.repository.PackRepository()
                    .createResourceManager(net.minecraft.server.packs.PackType.CLIENT_RESOURCES);
        }
        return resourceManager;
    }
}

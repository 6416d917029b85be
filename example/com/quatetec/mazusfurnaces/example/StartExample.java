/*
 * Brings the mod up the way the loader would, then prints what it left behind. The order inside
 * start matters: the built-in registries are bootstrapped first, then every "main" entry point
 * runs, then every "client" one, and only then is the server created and its resources started, so
 * the data pack loads against what the initializers registered. main then lists the mod's ids in
 * each of nine registries and prints counts of recipes, loot tables and players. It finishes by
 * stopping the server resources. entryPoints reads the entry point class names from
 * fabric.mod.json and instantiates each by reflection through create.
 */
package com.quatetec.mazusfurnaces.example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.quatetec.mazusfurnaces.MazusFurnaces;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Does the loader's part and no more, on the stand-ins: reads fabric.mod.json, creates each entry
 * point and calls it, starts one server level (which loads the mod's data pack through what the mod
 * registered), joins one player, and prints what was registered and loaded.
 */
public final class StartExample {

    /**
     * Only static methods; no instances are made.
     */
    private StartExample() {}

    public static void main(String[] args) throws IOException {
        MinecraftServer server = start();
        // Only these nine registries are listed, one line each, in this order.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.RECIPE_TYPE,
                BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.SOUND_EVENT,
                BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            // Ids from other namespaces are dropped. Sorting the string forms makes the line
            // independent of registration order.
            List<String> ids = registry.keySet().stream()
                    .filter(id -> id.getNamespace().equals(MazusFurnaces.MOD_ID)).map(Object::toString).sorted().toList();
            // The registry's own toString names the line, followed by the count and the
            // comma-joined ids; an empty registry prints "(0): ".
            System.out.println(registry + " (" + ids.size() + "): " + String.join(", ", ids));
        }
        System.out.println("Recipes loaded: " + server.getRecipeManager().recipeMap().values().size());
        System.out.println("Loot tables loaded: " + server.getServerResources().getLootTableKeys().size());
        System.out.println("Players: " + server.getPlayerList().getPlayers().size());
        // The same server resources started in start are stopped here, after all counts are read.
        server.getServerResources().stop(server);
    }

    /** Initializes the mod through its entry points, starts the server and joins one player. */
    public static MinecraftServer start() throws IOException {
        // Runs before any entry point, so the registries the initializers add to already exist.
        BuiltInRegistries.bootStrap();
        // Entry points run in the order fabric.mod.json lists them.
        for (ModInitializer entry : entryPoints("main", ModInitializer.class)) {
            entry.onInitialize();
        }
        // Client initializers run in the same process, after every main initializer has finished.
        for (ClientModInitializer entry : entryPoints("client", ClientModInitializer.class)) {
            entry.onInitializeClient();
        }
        MinecraftServer server = new MinecraftServer();
        // Starting resources after both initializer loops is what lets recipes and loot tables
        // resolve against the mod's registrations.
        server.getServerResources().start(server);
        // The player is created in the overworld with the fixed name "Player" and is added after
        // resources are loaded.
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server.overworld(), "Player"));
        return server;
    }

    /** Creates the classes fabric.mod.json lists under the given entry point. */
    public static <T> List<T> entryPoints(String key, Class<T> type) throws IOException {
        // fabric.mod.json must be on the class path. The file is re-read on every call, and
        // try-with-resources closes the reader even if parsing or creation throws.
        try (Reader reader = new InputStreamReader(
                StartExample.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            // A key absent from "entrypoints" gives null, which the next line turns into an empty
            // list.
            JsonElement list = mod.getAsJsonObject("entrypoints").get(key);
            // Each array element is read as a class name string; the result is an unmodifiable
            // list in array order.
            return list == null ? List.of() : list.getAsJsonArray().asList().stream()
                    .map(name -> create(name.getAsString(), type)).toList();
        }
    }

    private static <T> T create(String name, Class<T> type) {
        try {
            // Needs a no-argument constructor. The cast raises ClassCastException directly when
            // the class does not implement type, since that is not a reflective exception.
            return type.cast(Class.forName(name).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // Wrapping in an unchecked exception lets the failure leave the stream lambda in
            // entryPoints; the message names the class that failed.
            throw new IllegalStateException("Cannot create entry point " + name, e);
        }
    }
}

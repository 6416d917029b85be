// Stand-in for Minecraft (not served by any registry): the server's data-pack contents and the host's one small loader: tags (over a stand-in vanilla table), loot tables, recipes through the registered serializers, advancements, the mods' reload listeners, and the lifecycle events around them.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReloadableServerResources {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadableServerResources.class);
    private static final Predicate<Identifier> JSON = id -> id.getPath().endsWith(".json");

    private final PackRepository packRepository = new PackRepository();
    private ResourceManager resourceManager = packRepository.createResourceManager(PackType.SERVER_DATA);
    private RecipeManager recipeManager = new RecipeManager(RecipeMap.EMPTY);
    private ServerAdvancementManager advancements = new ServerAdvancementManager(Map.of());
    private Map<ResourceKey<LootTable>, LootTable> lootTables = Map.of();

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public ResourceManager resourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** The table under the key; an empty table for keys nothing defined. */
    public LootTable getLootTable(ResourceKey<LootTable> key) {
        return lootTables.getOrDefault(key, LootTable.EMPTY);
    }

    public Set<ResourceKey<LootTable>> getLootTableKeys() {
        return lootTables.keySet();
    }

    // ── Host: the server's lifecycle around its data packs ────────────────

    /** Loads the selected packs, then fires SERVER_STARTING. */
    public void start(MinecraftServer server) {
        load(server.registryAccess());
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    /**
     * START_DATA_PACK_RELOAD fires, then the packs are selected and loaded again; on success each online player
     * gets SYNC_DATA_PACK_CONTENTS, then END_DATA_PACK_RELOAD tells whether it worked (a failed load keeps the
     * previous contents).
     */
    public CompletableFuture<Void> reload(MinecraftServer server, Collection<String> selectedIds) {
        // Everything here runs synchronously on the calling thread, so the returned future is
        // already completed or failed when it comes back. In Minecraft a data-pack reload finishes
        // later, after work on other threads.
        ServerLifecycleEvents.START_DATA_PACK_RELOAD.invoker().startDataPackReload(server, resourceManager);
        try {
            packRepository.setSelected(selectedIds);
            load(server.registryAccess());
        } catch (RuntimeException e) {
            LOGGER.error("Data pack reload failed", e);
            ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, resourceManager, false);
            return CompletableFuture.failedFuture(e);
        }
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, false);
        }
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, resourceManager, true);
        return CompletableFuture.completedFuture(null);
    }

    /**
     * A player already on the server's player list gets the data-pack contents, then JOIN fires. The first player to
     * join this server is the client of this JVM, which connects as them: payloads sent to them reach the client receivers.
     */
    public void join(MinecraftServer server, ServerPlayer player) {
        ServerPlayer client = ClientPlayNetworking.connectedAs();
        if (client == null || client == player || !server.getPlayerList().getPlayers().contains(client)) {
            Minecraft.getInstance().connect(player);
        }
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, true);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player),
                new PacketSender() {}, server);
    }

    /** The client (if it plays on this server) disconnects, then SERVER_STOPPED fires. */
    public void stop(MinecraftServer server) {
        ServerPlayer client = ClientPlayNetworking.connectedAs();
        if (client != null && server.getPlayerList().getPlayers().contains(client)) {
            ClientPlayNetworking.connect(null);
            Minecraft.getInstance().clearLevel();
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), Minecraft.getInstance());
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    // ── Host: the data-pack load ──────────────────────────────────────────

    /**
     * Reads the selected packs' data/: binds item and block tags, builds loot tables (LootTableEvents.MODIFY may add
     * pools), decodes recipes through the registered serializers and advancements, honouring
     * "fabric:load_conditions"; then runs the mods' reload listeners and fires TAGS_LOADED. A broken file is logged
     * and skipped.
     */
    public void load(RegistryAccess registries) {
        touchGameContent();
        ResourceManager manager = packRepository.createResourceManager(PackType.SERVER_DATA);
        bindTags(manager, "item", BuiltInRegistries.ITEM, VanillaTags.ITEMS);
        bindTags(manager, "block", BuiltInRegistries.BLOCK, VanillaTags.BLOCKS);
        Map<ResourceKey<LootTable>, LootTable> loot = loadLootTables(manager, registries);
        RecipeMap recipes = RecipeMap.create(loadRecipes(manager));
        Map<Identifier, AdvancementHolder> loadedAdvancements = loadAdvancements(manager);

        this.resourceManager = manager;
        this.lootTables = Map.copyOf(loot);
        this.recipeManager = new RecipeManager(recipes);
        this.advancements = new ServerAdvancementManager(loadedAdvancements);

        // Listeners run one after another on the calling thread in registration order. In
        // Minecraft, reload listeners run as staged tasks on background and main-thread executors,
        // and Fabric orders them by their declared dependencies.
        for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(PackType.SERVER_DATA).getListeners()) {
            listener.reload(manager);
        }
        CommonLifecycleEvents.TAGS_LOADED.invoker().onTagsLoaded(registries, false);
        LOGGER.info("Loaded data packs {}: {} recipes, {} advancements, {} loot tables",
                packRepository.getSelectedIds(), recipes.values().size(), loadedAdvancements.size(), loot.size());
    }

    /** The game's own items, blocks and recipe serializers exist before data refers to them. */
    private static void touchGameContent() {
        BuiltInRegistries.bootStrap();
        LOGGER.debug("Game recipe serializer ready: {}", RecipeSerializer.SHAPED_RECIPE);
    }

    // Tags

    private record TagEntry(String value, boolean required, boolean fromData) {}

    private static <T> void bindTags(ResourceManager manager, String directory, Registry<T> registry,
            Map<String, List<String>> standIn) {
        Map<Identifier, List<TagEntry>> entries = new LinkedHashMap<>();
        standIn.forEach((id, values) -> {
            List<TagEntry> list = new ArrayList<>();
            values.forEach(value -> list.add(new TagEntry(value, false, false)));
            entries.put(Identifier.tryParse(id), list);
        });
        String folder = "tags/" + directory;
        manager.listResourceStacks(folder, JSON).forEach((file, stack) -> {
            Identifier tag = strip(file, folder);
            for (Resource resource : stack) {
                try {
                    JsonObject json = readJson(resource);
                    if (!ResourceConditions.objectMatchesConditions(json)) {
                        continue;
                    }
                    List<TagEntry> read = new ArrayList<>();
                    for (JsonElement value : array(json, "values")) {
                        if (value.isJsonObject()) {
                            JsonObject entry = value.getAsJsonObject();
                            boolean required = !entry.has("required") || entry.get("required").getAsBoolean();
                            read.add(new TagEntry(entry.get("id").getAsString(), required, true));
                        } else {
                            read.add(new TagEntry(value.getAsString(), true, true));
                        }
                    }
                    List<TagEntry> list = entries.computeIfAbsent(tag, k -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        list.clear();
                    }
                    list.addAll(read);
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Skipped tag file {} from {}: {}", file, resource.sourcePackId(), e.toString());
                }
            }
        });
        Map<Identifier, List<Holder<T>>> resolved = new LinkedHashMap<>();
        for (Identifier tag : entries.keySet()) {
            resolve(tag, entries, registry, resolved, new LinkedHashSet<>());
        }
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        resolved.forEach((tag, members) -> bound.put(TagKey.create(registry.key(), tag), members));
        registry.bindTags(bound);
    }

    private static <T> List<Holder<T>> resolve(Identifier tag, Map<Identifier, List<TagEntry>> entries,
            Registry<T> registry, Map<Identifier, List<Holder<T>>> resolved, Set<Identifier> resolving) {
        List<Holder<T>> done = resolved.get(tag);
        if (done != null) {
            return done;
        }
        if (!resolving.add(tag)) {
            LOGGER.error("Tag {} includes itself", tag);
            return List.of();
        }
        Set<Holder<T>> members = new LinkedHashSet<>();
        for (TagEntry entry : entries.get(tag)) {
            boolean isTag = entry.value().startsWith("#");
            Identifier id = Identifier.tryParse(isTag ? entry.value().substring(1) : entry.value());
            if (isTag && id != null && entries.containsKey(id)) {
                members.addAll(resolve(id, entries, registry, resolved, resolving));
                continue;
            }
            Optional<? extends Holder<T>> holder = isTag || id == null ? Optional.empty() : registry.get(id);
            if (holder.isPresent()) {
                members.add(holder.get());
            } else if (entry.required() && entry.fromData()) {
                // A missing required reference only drops that one entry in this stub. Minecraft's
                // tag loader instead fails the whole tag, logging the missing references, and does
                // not load it.
                LOGGER.warn("Tag {} names {}, which does not exist here; left out", tag, entry.value());
            }
        }
        resolving.remove(tag);
        List<Holder<T>> list = List.copyOf(members);
        resolved.put(tag, list);
        return list;
    }

    // Loot tables

    /** Stand-in vanilla blocks that drop nothing without shears. */
    private static final Set<String> NO_PLAIN_DROPS = Set.of("short_grass", "tall_grass", "fern", "large_fern");

    private static Map<ResourceKey<LootTable>, LootTable> loadLootTables(ResourceManager manager, RegistryAccess registries) {
        Map<ResourceKey<LootTable>, LootTable.Builder> builders = new LinkedHashMap<>();
        Map<ResourceKey<LootTable>, LootTableSource> sources = new HashMap<>();
        manager.listResources("loot_table", JSON).forEach((file, resource) -> {
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, strip(file, "loot_table"));
            try {
                JsonObject json = readJson(resource);
                if (ResourceConditions.objectMatchesConditions(json)) {
                    builders.put(key, LootTable.fromJson(json));
                    // Every table read from a pack is marked MOD here. Fabric tells VANILLA, MOD,
                    // DATA_PACK and REPLACED tables apart by the pack they came from.
                    sources.put(key, LootTableSource.MOD);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Skipped loot table {} from {}: {}", key.identifier(), resource.sourcePackId(), e.getMessage());
            }
        });
        // Stand-in vanilla tables: a game block drops its own item.
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null || !id.getNamespace().equals("minecraft") || NO_PLAIN_DROPS.contains(id.getPath())) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
            ResourceKey<LootTable> key = blockTable(id.getPath());
            if (item != Items.AIR && !builders.containsKey(key)) {
                builders.put(key, LootTable.lootTable().withPool(LootPool.lootPool().add(LootItem.lootTableItem(item))));
                sources.put(key, LootTableSource.VANILLA);
            }
        }
        for (String path : NO_PLAIN_DROPS) {
            if (builders.putIfAbsent(blockTable(path), LootTable.lootTable()) == null) {
                sources.put(blockTable(path), LootTableSource.VANILLA);
            }
        }
        Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
        builders.forEach((key, builder) -> {
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, sources.get(key), registries);
            tables.put(key, builder.build());
        });
        return tables;
    }

    private static ResourceKey<LootTable> blockTable(String blockPath) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("blocks/" + blockPath));
    }

    // Recipes

    private static List<RecipeHolder<?>> loadRecipes(ResourceManager manager) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        manager.listResources("recipe", JSON).forEach((file, resource) -> {
            Identifier id = strip(file, "recipe");
            try {
                JsonObject json = readJson(resource);
                if (!ResourceConditions.objectMatchesConditions(json)) {
                    LOGGER.debug("Recipe {} left out: its load conditions are not met", id);
                    return;
                }
                recipes.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), decodeRecipe(json)));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        });
        // The game's own crafting recipes (stand-in data), unless a pack defines one under the same id.
        VanillaRecipes.SHAPED.forEach((path, text) -> {
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace(path));
            if (recipes.stream().noneMatch(holder -> holder.id().equals(key))) {
                recipes.add(new RecipeHolder<>(key, decodeRecipe(JsonParser.parseString(text).getAsJsonObject())));
            }
        });
        return recipes;
    }

    /** Decodes the recipe with the serializer its "type" names. */
    private static Recipe<?> decodeRecipe(JsonObject json) {
        Identifier type = json.has("type") ? Identifier.tryParse(json.get("type").getAsString()) : null;
        RecipeSerializer<?> serializer = type == null ? null
                : BuiltInRegistries.RECIPE_SERIALIZER.getOptional(type).orElse(null);
        if (serializer == null) {
            throw new JsonParseException("Unknown recipe type " + json.get("type"));
        }
        DataResult<? extends Recipe<?>> decoded = serializer.codec().codec().parse(JsonOps.INSTANCE, json);
        if (decoded.isError()) {
            throw new JsonParseException(decoded.error().get().message());
        }
        return decoded.result().orElseThrow();
    }

    // Advancements

    private static Map<Identifier, AdvancementHolder> loadAdvancements(ResourceManager manager) {
        Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();
        manager.listResources("advancement", JSON).forEach((file, resource) -> {
            Identifier id = strip(file, "advancement");
            try {
                JsonObject json = readJson(resource);
                if (!ResourceConditions.objectMatchesConditions(json)) {
                    return;
                }
                // Only the criterion names are kept in this stub, and their triggers and
                // conditions are not decoded. Minecraft builds a trigger instance for each
                // criterion.
                JsonObject criteria = json.getAsJsonObject("criteria");
                if (criteria == null || criteria.isEmpty()) {
                    throw new JsonParseException("An advancement needs criteria");
                }
                List<List<String>> requirements = new ArrayList<>();
                if (json.has("requirements")) {
                    for (JsonElement group : json.getAsJsonArray("requirements")) {
                        List<String> names = new ArrayList<>();
                        for (JsonElement name : group.getAsJsonArray()) {
                            if (!criteria.has(name.getAsString())) {
                                throw new JsonParseException("Requirement names unknown criterion " + name);
                            }
                            names.add(name.getAsString());
                        }
                        requirements.add(names);
                    }
                } else {
                    criteria.keySet().forEach(name -> requirements.add(List.of(name)));
                }
                // Only reward recipes are read in this stub. Minecraft's advancement rewards also
                // carry experience, loot tables and a function to run.
                List<ResourceKey<Recipe<?>>> rewardRecipes = new ArrayList<>();
                JsonObject rewards = json.has("rewards") ? json.getAsJsonObject("rewards") : new JsonObject();
                for (JsonElement recipe : array(rewards, "recipes")) {
                    Identifier recipeId = Identifier.tryParse(recipe.getAsString());
                    if (recipeId == null) {
                        throw new JsonParseException("Not a recipe id: " + recipe);
                    }
                    rewardRecipes.add(ResourceKey.create(Registries.RECIPE, recipeId));
                }
                advancements.put(id, new AdvancementHolder(id,
                        new Advancement(new AdvancementRewards(rewardRecipes), requirements)));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Skipped advancement {}: {}", id, e.getMessage());
            }
        });
        return advancements;
    }

    // Files

    /** ns:folder/path.json -> ns:path */
    private static Identifier strip(Identifier file, String folder) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(),
                path.substring(folder.length() + 1, path.length() - ".json".length()));
    }

    private static JsonObject readJson(Resource resource) throws IOException {
        try (Reader reader = resource.openAsReader()) {
            JsonElement json = JsonParser.parseReader(reader);
            if (!json.isJsonObject()) {
                throw new JsonParseException("Not a JSON object");
            }
            return json.getAsJsonObject();
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}

package com.quatetec.mazusfurnaces.kiln;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;
import com.quatetec.mazusfurnaces.MazusFurnaces;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Um combustível do forno:
 *
 * <ul>
 *   <li>{@code burnTime} — tempo de chama, em ticks;</li>
 *   <li>{@code maxTemperature} — teto de temperatura que o combustível permite;</li>
 *   <li>{@code heatRate} — potência do combustível, entre 0.01 e 100 (1.0 por padrão).</li>
 * </ul>
 *
 * Lido do arquivo {@code data_maps/item/kiln_fuels.json} de cada datapack ({@code {"values": {"item_ou_#tag":
 * {"burn_time", "max_temperature", "heat_rate"}}, "remove": [...], "replace": false}}); {@code replace} descarta
 * o que os datapacks anteriores definiram e {@code remove} apaga chaves já definidas.
 */
public record KilnFuel(int burnTime, int maxTemperature, float heatRate) {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Arquivo único, empilhado pelos datapacks. */
    private static final Identifier FILE = MazusFurnaces.id("data_maps/item/kiln_fuels.json");

    /** Uma chave com seu combustível, ou {@code null} quando a chave é removida. */
    private record Entry(String key, @Nullable KilnFuel fuel) {
    }

    /** As entradas lidas de todos os datapacks, na ordem de carga. */
    private static List<Entry> entries = List.of();
    /** A tabela resolvida por item; cache zerado a cada recarga. */
    @Nullable
    private static volatile Map<Item, KilnFuel> table;

    /** Quanto o item queima, ou {@code null} quando não serve de combustível. */
    @Nullable
    public static KilnFuel of(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // Read the volatile field once so the null check and the lookup see the same map, even if
        // a reload clears the field in between.
        Map<Item, KilnFuel> current = table;
        if (current == null) {
            // The table is built on first use, not in apply, because it depends on tag contents;
            // apply and server tag loads both clear it.
            current = resolve();
            table = current;
        }
        return current.get(stack.getItem());
    }

    /** A tabela atual, para sincronizar com os clientes. */
    public static Map<Item, KilnFuel> table() {
        Map<Item, KilnFuel> current = table;
        // The result is not stored here, so while the cache is cleared each call resolves again.
        return current != null ? current : resolve();
    }

    /** Substitui a tabela pela recebida do servidor. */
    public static void setTable(Map<Item, KilnFuel> synced) {
        // On the client this synced table stays in place, because the TAGS_LOADED handler skips
        // client tag loads.
        table = synced;
    }

    /** Achata as entradas por item, na ordem de carga ({@code remove} apaga o que veio antes). */
    private static Map<Item, KilnFuel> resolve() {
        Map<Item, KilnFuel> resolved = new HashMap<>();
        for (Entry entry : entries) {
            for (Item item : items(entry.key())) {
                // A null fuel marks a "remove" entry.
                if (entry.fuel() == null) {
                    resolved.remove(item);
                } else {
                    // Later entries overwrite earlier ones. If a tag entry comes before an entry
                    // for one item of that tag, the item's values win; in the reverse order the
                    // tag's values win.
                    resolved.put(item, entry.fuel());
                }
            }
        }
        return resolved;
    }

    /** Os itens de uma chave ({@code #tag} ou id de item); chaves inválidas ou desconhecidas não dão nenhum. */
    private static List<Item> items(String key) {
        List<Item> items = new ArrayList<>();
        if (key.startsWith("#")) {
            // A malformed id gives null here, so the key yields no items instead of failing the
            // whole table.
            Identifier id = Identifier.tryParse(key.substring(1));
            if (id != null) {
                // An unknown tag yields an empty list, not an error.
                for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, id))) {
                    items.add(holder.value());
                }
            }
        } else {
            Identifier id = Identifier.tryParse(key);
            if (id != null) {
                BuiltInRegistries.ITEM.getOptional(id).ifPresent(items::add);
            }
        }
        return items;
    }

    /** Registra o listener de recarga e zera o cache quando as tags do servidor são recarregadas. */
    public static void register() {
        ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(new ReloadListener());
        CommonLifecycleEvents.TAGS_LOADED.register((registries, client) -> {
            // Only server-side tag loads clear the cache; the client keeps what the server sent.
            if (!client) {
                table = null;
            }
        });
    }

    private static class ReloadListener extends SimplePreparableReloadListener<List<Entry>>
            implements IdentifiableResourceReloadListener {

        public Identifier getFabricId() {
            return MazusFurnaces.id("kiln_fuels");
        }

        @Override
        protected List<Entry> prepare(ResourceManager manager, ProfilerFiller profiler) {
            List<Entry> loaded = new ArrayList<>();
            // Cada arquivo da pilha é lido à parte, então um arquivo estragado não descarta os demais.
            for (Resource resource : manager.getResourceStack(FILE)) {
                try (Reader reader = resource.openAsReader()) {
                    read(GsonHelper.parse(reader), loaded);
                } catch (Exception e) {
                    LOGGER.error("Combustíveis inválidos em {} ({}): {}", FILE, resource.sourcePackId(), e.getMessage());
                }
            }
            return loaded;
        }

        @Override
        protected void apply(List<Entry> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // The list is stored as an unmodifiable copy, so resolve never sees a list that is
            // still being filled.
            entries = List.copyOf(loaded);
            table = null; // resolvida de novo no próximo uso
        }
    }

    private static void read(JsonObject json, List<Entry> loaded) {
        // Each file is gathered in its own list first, so a bad entry midway adds nothing from
        // that file and skips its "replace".
        List<Entry> file = new ArrayList<>();
        for (Map.Entry<String, JsonElement> value : GsonHelper.getAsJsonObject(json, "values", new JsonObject()).entrySet()) {
            JsonObject fuel = GsonHelper.convertToJsonObject(value.getValue(), value.getKey());
            float heatRate = GsonHelper.getAsFloat(fuel, "heat_rate", 1.0F);
            // One heat_rate out of range rejects the whole file; for example 0.005 or 150 fails,
            // and 0.01 or 100 passes.
            if (heatRate < 0.01F || heatRate > 100.0F) {
                throw new JsonSyntaxException(value.getKey() + ": heat_rate fora de 0.01..100");
            }
            file.add(new Entry(value.getKey(), new KilnFuel(
                    positive(fuel, "burn_time"),
                    positive(fuel, "max_temperature"),
                    heatRate)));
        }
        // Removals are appended after the file's values, so a key listed in both ends up removed.
        for (JsonElement remove : GsonHelper.getAsJsonArray(json, "remove", new JsonArray())) {
            file.add(new Entry(GsonHelper.convertToString(remove, "remove"), null));
        }
        // "replace" drops only entries from earlier packs; this file's own entries are added right
        // after.
        if (GsonHelper.getAsBoolean(json, "replace", false)) {
            loaded.clear();
        }
        loaded.addAll(file);
    }

    private static int positive(JsonObject json, String field) {
        // With no default, a missing burn_time or max_temperature throws, so both fields are
        // required.
        int value = GsonHelper.getAsInt(json, field);
        if (value <= 0) {
            throw new JsonSyntaxException(field + " precisa ser maior que 0");
        }
        return value;
    }
}

// Stand-in for Minecraft (not served by any registry): a loot table: pools rolled against a block's loot params; read from data-pack JSON (item/empty entries; set_count, copy_components, explosion_decay; common conditions).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.advancements.predicates.ItemPredicate;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = List.copyOf(pools);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    /** Every pool rolled once, in order. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool pool : pools) {
            // Unlike Minecraft, stacks above their maximum size are not split into several stacks
            // here.
            pool.addRandomItems(out, params);
        }
        return out;
    }

    public static final class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        private Builder() {}

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(pools);
        }
    }

    // ── Host side: data-pack JSON ─────────────────────────────────────────

    /** Reads a loot table file; forms this stand-in does not know are an error. */
    public static Builder fromJson(JsonObject json) {
        Builder builder = new Builder();
        for (JsonElement element : array(json, "pools")) {
            JsonObject pool = element.getAsJsonObject();
            int[] rolls = range(pool.get("rolls"), "rolls");
            List<LootItem> entries = new ArrayList<>();
            for (JsonElement entry : array(pool, "entries")) {
                entries.add(entry(entry.getAsJsonObject()));
            }
            // The pool keys "bonus_rolls" and "functions" are never read, so they are ignored,
            // while Minecraft adds bonus rolls scaled by luck and applies pool functions to every
            // item.
            builder.pools.add(new LootPool(rolls[0], rolls[1], entries, conditions(pool)));
        }
        if (json.has("functions") && !array(json, "functions").isEmpty()) {
            throw new JsonParseException("Table-wide loot functions are not supported");
        }
        return builder;
    }

    private static LootItem entry(JsonObject json) {
        String type = Identifier.tryParse(string(json, "type")) + "";
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        List<LootItemCondition> conditions = conditions(json);
        Item item;
        switch (type) {
            case "minecraft:empty" -> item = Items.AIR;
            case "minecraft:item" -> {
                Identifier id = Identifier.tryParse(string(json, "name"));
                item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                if (item == null) {
                    throw new JsonParseException("Unknown item " + json.get("name"));
                }
            }
            // Minecraft also accepts tag, loot_table, alternatives, group, sequence and dynamic
            // entries and reads entry "quality"; this stub rejects those types and ignores
            // quality.
            default -> throw new JsonParseException("Unsupported loot entry type " + type);
        }
        List<BiFunction<ItemStack, LootParams, ItemStack>> functions = new ArrayList<>();
        for (JsonElement element : array(json, "functions")) {
            functions.add(function(element.getAsJsonObject()));
        }
        return new LootItem(item, weight, conditions, functions);
    }

    private static BiFunction<ItemStack, LootParams, ItemStack> function(JsonObject json) {
        String name = Identifier.tryParse(string(json, "function")) + "";
        List<LootItemCondition> conditions = conditions(json);
        BiFunction<ItemStack, LootParams, ItemStack> function = switch (name) {
            case "minecraft:set_count" -> {
                int[] count = range(json.get("count"), "count");
                boolean add = json.has("add") && json.get("add").getAsBoolean();
                yield (stack, params) -> {
                    int rolled = roll(count, params);
                    stack.setCount(add ? stack.getCount() + rolled : rolled);
                    return stack;
                };
            }
            // Minecraft removes each item with a chance based on the explosion radius when the
            // loot comes from an explosion; this stub leaves the stack unchanged.
            case "minecraft:explosion_decay" -> (stack, params) -> stack; // nothing explodes here
            case "minecraft:copy_components" -> {
                if (!"block_entity".equals(string(json, "source"))) {
                    throw new JsonParseException("copy_components only copies from the block_entity");
                }
                Set<String> include = names(json, "include");
                Set<String> exclude = names(json, "exclude");
                yield (stack, params) -> {
                    if (params.blockEntity() != null) {
                        DataComponentMap.Builder copied = DataComponentMap.builder();
                        for (TypedDataComponent<?> component : params.blockEntity().collectComponents()) {
                            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(component.type()) + "";
                            if ((include == null || include.contains(id)) && (exclude == null || !exclude.contains(id))) {
                                copy(copied, component);
                            }
                        }
                        stack.applyComponents(copied.build());
                    }
                    return stack;
                };
            }
            default -> throw new JsonParseException("Unsupported loot function " + name);
        };
        return (stack, params) -> conditions.stream().allMatch(c -> c.test(params)) ? function.apply(stack, params) : stack;
    }

    private static <T> void copy(DataComponentMap.Builder builder, TypedDataComponent<T> component) {
        builder.set(component.type(), component.value());
    }

    /** A list of component ids, normalised to ns:path; null when the key is absent. */
    private static Set<String> names(JsonObject json, String key) {
        if (!json.has(key)) {
            return null;
        }
        Set<String> names = new HashSet<>();
        for (JsonElement name : array(json, key)) {
            names.add(Identifier.tryParse(name.getAsString()) + "");
        }
        return names;
    }

    private static int roll(int[] range, LootParams params) {
        return range[0] + (range[1] > range[0] ? params.level().getRandom().nextInt(range[1] - range[0] + 1) : 0);
    }

    private static List<LootItemCondition> conditions(JsonObject json) {
        List<LootItemCondition> conditions = new ArrayList<>();
        for (JsonElement element : array(json, "conditions")) {
            conditions.add(condition(element.getAsJsonObject()));
        }
        return conditions;
    }

    private static LootItemCondition condition(JsonObject json) {
        String name = Identifier.tryParse(string(json, "condition")) + "";
        switch (name) {
            case "minecraft:survives_explosion" -> {
                // Always passes here, while Minecraft fails with a chance based on the explosion
                // radius when the roll comes from an explosion.
                return params -> true;
            }
            case "minecraft:inverted" -> {
                LootItemCondition term = condition(json.getAsJsonObject("term"));
                return params -> !term.test(params);
            }
            case "minecraft:random_chance" -> {
                float chance = json.get("chance").getAsFloat();
                return params -> params.level().getRandom().nextFloat() < chance;
            }
            case "minecraft:match_tool" -> {
                JsonObject predicate = json.has("predicate") ? json.getAsJsonObject("predicate") : new JsonObject();
                // Only "items" of the tool predicate is checked; Minecraft also checks other
                // fields such as count and components, which this stub ignores.
                if (!predicate.has("items")) {
                    return new MatchTool(new ItemPredicate(stack -> true));
                }
                DataResult<Ingredient> items = Ingredient.CODEC.parse(JsonOps.INSTANCE, predicate.get("items"));
                if (items.isError()) {
                    throw new JsonParseException("match_tool items: " + items.error().get().message());
                }
                Ingredient ingredient = items.result().orElseThrow();
                return new MatchTool(new ItemPredicate(ingredient::test));
            }
            case "minecraft:block_state_property" -> {
                Identifier id = Identifier.tryParse(string(json, "block"));
                Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
                if (block == null) {
                    throw new JsonParseException("Unknown block " + json.get("block"));
                }
                JsonObject properties = json.has("properties") ? json.getAsJsonObject("properties") : new JsonObject();
                return params -> params.state() != null && params.state().getBlock() == block
                        && properties.entrySet().stream().allMatch(p -> hasValue(params.state(), p));
            }
            default -> throw new JsonParseException("Unsupported loot condition " + name);
        }
    }

    private static boolean hasValue(BlockState state, Map.Entry<String, JsonElement> expected) {
        for (Property<?> property : state.getBlock().getStateDefinition().getProperties()) {
            if (property.getName().equals(expected.getKey())) {
                // Only exact values are matched; Minecraft also accepts a {min, max} range here,
                // which fails in this stub since getAsString throws on an object.
                return valueName(state, property).equals(expected.getValue().getAsString());
            }
        }
        return false;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    /** A number, or {"type": "minecraft:constant", "value"} / {"type": "minecraft:uniform", "min", "max"}, as [min, max]. */
    private static int[] range(JsonElement json, String what) {
        if (json == null) {
            throw new JsonParseException("Missing " + what);
        }
        if (json.isJsonPrimitive()) {
            int value = (int) json.getAsFloat();
            return new int[]{value, value};
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? Identifier.tryParse(object.get("type").getAsString()) + "" : "minecraft:uniform";
        return switch (type) {
            case "minecraft:constant" -> new int[]{(int) object.get("value").getAsFloat(), (int) object.get("value").getAsFloat()};
            case "minecraft:uniform" -> new int[]{(int) object.get("min").getAsFloat(), (int) object.get("max").getAsFloat()};
            // Minecraft also has binomial, score and storage number providers; this stub rejects
            // them.
            default -> throw new JsonParseException("Unsupported number provider " + type + " for " + what);
        };
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            throw new JsonParseException("Missing \"" + key + "\"");
        }
        return value.getAsString();
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null) {
            return new JsonArray();
        }
        if (!value.isJsonArray()) {
            throw new JsonParseException("\"" + key + "\" must be a list");
        }
        return value.getAsJsonArray();
    }
}

// Stand-in for the Fabric API (not served by any registry): the registered condition types, and the check of a data-pack file's "fabric:load_conditions" (all must pass; fabric:not/and/or built in).
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class ResourceConditions {
    private static final String CONDITIONS_KEY = "fabric:load_conditions";
    private static final String CONDITION_ID_KEY = "condition";

    private static final Map<Identifier, ResourceConditionType<?>> TYPES = new LinkedHashMap<>();

    private ResourceConditions() {}

    public static synchronized void register(ResourceConditionType<?> type) {
        if (TYPES.putIfAbsent(type.id(), type) != null) {
            throw new IllegalArgumentException("Resource condition type " + type.id() + " is already registered");
        }
    }

    /**
     * Host side: whether a data-pack JSON object loads. Without the key it does; otherwise every listed condition
     * must pass. An unknown or malformed condition throws, and the loader skips the file with an error.
     */
    public static boolean objectMatchesConditions(JsonObject object) {
        JsonElement conditions = object.get(CONDITIONS_KEY);
        if (conditions == null) {
            return true;
        }
        return allMatch(asArray(conditions, CONDITIONS_KEY));
    }

    private static boolean allMatch(JsonArray conditions) {
        for (JsonElement condition : conditions) {
            if (!test(condition)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(JsonElement element) {
        if (!element.isJsonObject()) {
            throw new JsonParseException("A resource condition must be an object: " + element);
        }
        JsonObject condition = element.getAsJsonObject();
        JsonElement idElement = condition.get(CONDITION_ID_KEY);
        Identifier id = idElement == null ? null : Identifier.tryParse(idElement.getAsString());
        if (id == null) {
            throw new JsonParseException("A resource condition needs a \"condition\" id: " + condition);
        }
        // fabric:not, fabric:and and fabric:or are matched here by name before TYPES is consulted,
        // so registering a type under those ids has no effect; in Fabric they are registered
        // types, and its other built-ins such as fabric:true are unknown here.
        switch (id.toString()) {
            case "fabric:not" -> {
                return !test(required(condition, "value"));
            }
            case "fabric:and" -> {
                return allMatch(asArray(required(condition, "values"), "values"));
            }
            case "fabric:or" -> {
                for (JsonElement value : asArray(required(condition, "values"), "values")) {
                    if (test(value)) return true;
                }
                return false;
            }
            default -> {
                ResourceConditionType<?> type;
                synchronized (ResourceConditions.class) {
                    type = TYPES.get(id);
                }
                if (type == null) {
                    throw new JsonParseException("Unknown resource condition " + id);
                }
                DataResult<? extends ResourceCondition> decoded = type.codec().codec().parse(JsonOps.INSTANCE, condition);
                if (decoded.isError()) {
                    throw new JsonParseException("Malformed resource condition " + id + ": " + decoded.error().get().message());
                }
                // The condition always gets null registry info here; Fabric hands it the registry
                // lookup when one is available, so conditions that read registries can answer
                // differently.
                return decoded.result().orElseThrow().test(null);
            }
        }
    }

    private static JsonElement required(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null) {
            throw new JsonParseException("Resource condition " + object.get(CONDITION_ID_KEY) + " needs \"" + key + "\"");
        }
        return value;
    }

    private static JsonArray asArray(JsonElement element, String key) {
        if (!element.isJsonArray()) {
            throw new JsonParseException("\"" + key + "\" must be a list of conditions");
        }
        return element.getAsJsonArray();
    }
}

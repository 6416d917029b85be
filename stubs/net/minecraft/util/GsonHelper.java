// Stand-in for Minecraft (not served by any registry): typed reads from gson JSON objects that throw JsonSyntaxException on missing or wrong values.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static final Gson GSON = new Gson();

    /** Parses a whole JSON object; trailing data, an empty document or another JSON value is an error. */
    public static JsonObject parse(Reader reader) {
        JsonElement element = GSON.fromJson(reader, JsonElement.class);
        if (element == null || !element.isJsonObject()) {
            throw new JsonSyntaxException("Expected a JSON object, was " + describe(element));
        }
        return element.getAsJsonObject();
    }

    public static JsonObject convertToJsonObject(JsonElement element, String name) {
        if (element.isJsonObject()) return element.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + describe(element));
    }

    public static JsonObject getAsJsonObject(JsonObject json, String name, JsonObject fallback) {
        return json.has(name) ? convertToJsonObject(json.get(name), name) : fallback;
    }

    public static JsonArray getAsJsonArray(JsonObject json, String name, JsonArray fallback) {
        if (!json.has(name)) return fallback;
        JsonElement element = json.get(name);
        if (element.isJsonArray()) return element.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + describe(element));
    }

    public static String convertToString(JsonElement element, String name) {
        if (element.isJsonPrimitive()) return element.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + describe(element));
    }

    public static float getAsFloat(JsonObject json, String name, float fallback) {
        return json.has(name) ? number(json.get(name), name, "Float").floatValue() : fallback;
    }

    public static int getAsInt(JsonObject json, String name) {
        if (!json.has(name)) throw new JsonSyntaxException("Missing " + name + ", expected to find a Int");
        return number(json.get(name), name, "Int").intValue();
    }

    public static boolean getAsBoolean(JsonObject json, String name, boolean fallback) {
        if (!json.has(name)) return fallback;
        JsonElement element = json.get(name);
        if (element.isJsonPrimitive()) return element.getAsBoolean();
        throw new JsonSyntaxException("Expected " + name + " to be a Boolean, was " + describe(element));
    }

    private static Number number(JsonElement element, String name, String type) {
        if (element instanceof JsonPrimitive p && p.isNumber()) return p.getAsNumber();
        throw new JsonSyntaxException("Expected " + name + " to be a " + type + ", was " + describe(element));
    }

    /**
     * Names only the kind of value, where the game's helper also shows a shortened copy of the
     * value and tells a missing element apart from a JSON null.
     */
    private static String describe(JsonElement element) {
        if (element == null || element.isJsonNull()) return "null";
        if (element.isJsonArray()) return "an array";
        if (element.isJsonObject()) return "an object";
        JsonPrimitive p = element.getAsJsonPrimitive();
        return p.isNumber() ? "a number" : p.isBoolean() ? "a boolean" : "a string";
    }
}

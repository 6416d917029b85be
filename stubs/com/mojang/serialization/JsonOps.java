// Stand-in for Mojang DataFixerUpper (not served by any registry): the JSON format for codecs, over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike DataFixerUpper's JsonOps, a JsonNull given to convertTo becomes an empty map here rather
 * than the target format's empty value (outOps.empty()).
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> fields) {
        JsonObject object = new JsonObject();
        fields.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isNumber()) {
            return DataResult.success(p.getAsNumber());
        }
        if (input instanceof JsonPrimitive p && p.isBoolean()) {
            return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) {
            return DataResult.success(p.getAsBoolean());
        }
        if (input instanceof JsonPrimitive p && p.isNumber()) {
            // A number counts as true when its double value is not zero, so 0.5 gives true;
            // DataFixerUpper tests byteValue() instead, where 0.5 and 256 give false.
            return DataResult.success(p.getAsNumber().doubleValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input instanceof JsonArray array) {
            List<JsonElement> elements = new ArrayList<>(array.size());
            array.forEach(elements::add);
            return DataResult.success(elements);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, JsonElement> fields = new LinkedHashMap<>();
            // A key set to null counts as absent.
            object.entrySet().forEach(e -> {
                if (!e.getValue().isJsonNull()) fields.put(e.getKey(), e.getValue());
            });
            return DataResult.success(fields);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        if (input instanceof JsonObject object) {
            Map<String, U> fields = new LinkedHashMap<>();
            object.entrySet().forEach(e -> fields.put(e.getKey(), convertTo(outOps, e.getValue())));
            return outOps.createMap(fields);
        }
        if (input instanceof JsonArray array) {
            List<U> elements = new ArrayList<>();
            array.forEach(e -> elements.add(convertTo(outOps, e)));
            return outOps.createList(elements);
        }
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
            // Only Integer, Long or Double comes out, and any decimal point gives Double (2.0
            // stays 2.0); DataFixerUpper picks the smallest of byte, short, int, long, float and
            // double that holds the value exactly.
            if (p.isNumber()) return outOps.createNumeric(typed(p.getAsNumber()));
            return outOps.createString(p.getAsString());
        }
        // JsonNull: an empty map is the closest neutral value.
        return outOps.createMap(Map.of());
    }

    /** JSON numbers carry no type: whole numbers become Integer (or Long when large), others Double. */
    private static Number typed(Number number) {
        String text = number.toString();
        if (text.contains(".") || text.contains("e") || text.contains("E")) {
            return Double.parseDouble(text);
        }
        try {
            long whole = Long.parseLong(text);
            return whole == (int) whole ? (Number) (int) whole : (Number) whole;
        } catch (NumberFormatException tooLarge) {
            return Double.parseDouble(text);
        }
    }
}

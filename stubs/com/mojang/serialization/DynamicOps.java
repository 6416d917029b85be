// Stand-in for Mojang DataFixerUpper (not served by any registry): one data format (JSON, NBT) that codecs read and write through.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Builds and takes apart values of one format; map keys are always strings (as in JSON and NBT). */
public interface DynamicOps<T> {
    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> elements);

    T createMap(Map<String, T> fields);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds {@code input} in another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}

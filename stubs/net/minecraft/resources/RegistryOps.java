// Stand-in for Minecraft (not served by any registry): a data format that also knows the registries (here global, so it just forwards to the wrapped format).
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

import java.util.List;
import java.util.Map;

public final class RegistryOps<T> implements DynamicOps<T> {
    /** What resource conditions may consult about the registries being loaded. */
    public interface RegistryInfoLookup {
    }

    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * The registries argument is ignored in this stub, so codecs see no registry lookup.
     * Minecraft's RegistryOps keeps a lookup of the given registries for codecs to resolve entries
     * against.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> ops ? ops.delegate : delegate);
    }

    @Override
    public T createNumeric(Number value) {
        return this.delegate.createNumeric(value);
    }

    @Override
    public T createBoolean(boolean value) {
        return this.delegate.createBoolean(value);
    }

    @Override
    public T createString(String value) {
        return this.delegate.createString(value);
    }

    @Override
    public T createList(List<T> elements) {
        return this.delegate.createList(elements);
    }

    @Override
    public T createMap(Map<String, T> fields) {
        return this.delegate.createMap(fields);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return this.delegate.getNumberValue(input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(T input) {
        return this.delegate.getBooleanValue(input);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return this.delegate.getStringValue(input);
    }

    @Override
    public DataResult<List<T>> getList(T input) {
        return this.delegate.getList(input);
    }

    @Override
    public DataResult<Map<String, T>> getMap(T input) {
        return this.delegate.getMap(input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, T input) {
        return this.delegate.convertTo(outOps instanceof RegistryOps<U> ops ? ops.delegate : outOps, input);
    }
}

// Stand-in for Minecraft (not served by any registry): codec helpers, here a codec for values known by an id (e.g. registry entries by Identifier).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Function;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Reads an id and looks it up ({@code byId} gives null when unknown); writes the value's id. */
    public static <I, E> Codec<E> idResolverCodec(Codec<I> idCodec, Function<I, E> byId, Function<E, I> toId) {
        return idCodec.flatXmap(id -> {
            E value = byId.apply(id);
            return value == null ? DataResult.error(() -> "Unknown element id: " + id) : DataResult.success(value);
        }, value -> {
            I id = toId.apply(value);
            return id == null ? DataResult.error(() -> "Element with unknown id: " + value) : DataResult.success(id);
        });
    }
}

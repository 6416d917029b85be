// Stand-in for Minecraft (not served by any registry): where a block entity reads its saved values back, by key, through codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    /** The value under {@code key} decoded by {@code codec}; empty when absent or malformed. */
    <T> Optional<T> read(String key, Codec<T> codec);

    int getIntOr(String key, int fallback);

    float getFloatOr(String key, float fallback);

    boolean getBooleanOr(String key, boolean fallback);

    String getStringOr(String key, String fallback);

    /** The elements of the list under {@code key} that decode; none when the key is absent. */
    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    interface TypedInputList<T> extends Iterable<T> {
    }
}

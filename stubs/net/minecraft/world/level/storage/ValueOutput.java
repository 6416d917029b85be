// Stand-in for Minecraft (not served by any registry): where a block entity writes its saved values, by key, through codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    /** Writes {@code value} encoded by {@code codec}; a value that does not encode is left out. */
    <T> void store(String key, Codec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putFloat(String key, float value);

    void putString(String key, String value);

    /** A list written under {@code key}; each added element is encoded by {@code codec}. */
    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    interface TypedOutputList<T> {
        void add(T value);
    }
}

// Stand-in for Minecraft (not served by any registry): a ValueOutput that writes into a CompoundTag through NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import org.slf4j.Logger;

public final class TagValueOutput implements ValueOutput {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CompoundTag tag;
    private final DynamicOps<Tag> ops;

    private TagValueOutput(CompoundTag tag, DynamicOps<Tag> ops) {
        this.tag = tag;
        this.ops = ops;
    }

    /** Host side: an output into a fresh compound, for saving with the given registries. */
    public static TagValueOutput createWithContext(HolderLookup.Provider registries) {
        // Minecraft's createWithContext also takes a problem reporter for encode failures; this
        // stub has none, so a value that fails to encode is only logged and left out.
        return new TagValueOutput(new CompoundTag(), RegistryOps.create(NbtOps.INSTANCE, registries));
    }

    /** The compound written so far. */
    public CompoundTag buildResult() {
        return this.tag;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(this.ops, value)
                .resultOrPartial(error -> LOGGER.warn("Could not save {}: {}", key, error))
                .ifPresent(encoded -> this.tag.put(key, encoded));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        this.tag.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        this.tag.putInt(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        this.tag.putFloat(key, value);
    }

    @Override
    public void putString(String key, String value) {
        this.tag.putString(key, value);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        this.tag.put(key, list);
        return value -> codec.encodeStart(this.ops, value)
                .resultOrPartial(error -> LOGGER.warn("Could not save an element of {}: {}", key, error))
                .ifPresent(list::add);
    }
}

// Stand-in for Minecraft (not served by any registry): a ValueInput that reads from a CompoundTag through NbtOps.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class TagValueInput implements ValueInput {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CompoundTag tag;
    private final DynamicOps<Tag> ops;

    private TagValueInput(CompoundTag tag, DynamicOps<Tag> ops) {
        this.tag = tag;
        this.ops = ops;
    }

    /** Host side: reads {@code tag} with the given registries. */
    public static ValueInput create(HolderLookup.Provider registries, CompoundTag tag) {
        // Minecraft's create also takes a problem reporter that collects decode failures; this
        // stub takes none and only logs them, so callers cannot inspect what failed.
        return new TagValueInput(tag, RegistryOps.create(NbtOps.INSTANCE, registries));
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = this.tag.get(key);
        if (value == null) {
            return Optional.empty();
        }
        return codec.parse(this.ops, value).resultOrPartial(error -> LOGGER.warn("Could not load {}: {}", key, error));
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return this.tag.getIntOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return this.tag.getFloatOr(key, fallback);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return this.tag.getBooleanOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return this.tag.getStringOr(key, fallback);
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        if (this.tag.get(key) instanceof ListTag list) {
            for (Tag element : list) {
                codec.parse(this.ops, element)
                        .resultOrPartial(error -> LOGGER.warn("Could not load an element of {}: {}", key, error))
                        .ifPresent(values::add);
            }
        }
        return values::iterator;
    }
}

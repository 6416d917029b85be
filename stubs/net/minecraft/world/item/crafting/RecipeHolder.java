// Stand-in for Minecraft (not served by any registry): a loaded recipe with its key; on the network it travels as key, serializer id and the serializer's stream codec.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;

/**
 * Equality and hashing in this stub compare both id and value as record defaults, unlike
 * Minecraft's RecipeHolder, which compares and hashes by id alone.
 */
public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeHolder<?>> STREAM_CODEC =
            StreamCodec.of(RecipeHolder::write, RecipeHolder::read);

    private static final StreamCodec<io.netty.buffer.ByteBuf, ResourceKey<Recipe<?>>> KEY_CODEC =
            ResourceKey.streamCodec(Registries.RECIPE);

    @SuppressWarnings("unchecked")
    private static void write(RegistryFriendlyByteBuf buf, RecipeHolder<?> holder) {
        KEY_CODEC.encode(buf, holder.id());
        RecipeSerializer<?> serializer = holder.value().getSerializer();
        int id = BuiltInRegistries.RECIPE_SERIALIZER.getId(serializer);
        if (id < 0) {
            throw new IllegalStateException("Recipe " + holder.id().identifier() + " has an unregistered serializer");
        }
        buf.writeVarInt(id);
        ((StreamCodec<RegistryFriendlyByteBuf, Recipe<?>>) (StreamCodec<?, ?>) serializer.streamCodec())
                .encode(buf, holder.value());
    }

    private static RecipeHolder<?> read(RegistryFriendlyByteBuf buf) {
        ResourceKey<Recipe<?>> key = KEY_CODEC.decode(buf);
        int id = buf.readVarInt();
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.byId(id);
        if (serializer == null) {
            throw new IllegalStateException("Unknown recipe serializer " + id + " for " + key.identifier());
        }
        return new RecipeHolder<>(key, serializer.streamCodec().decode(buf));
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }
}

// Stand-in for Minecraft (not served by any registry): a recipe class's JSON codec and network codec; the game's shaped and shapeless crafting, smelting, blasting and smoking serializers are registered here.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Only these five serializers are registered in this stub; the game's registry also holds others,
 * such as campfire cooking, stonecutting and the special crafting recipes.
 */
public record RecipeSerializer<T extends Recipe<?>>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace("crafting_shaped"),
            new RecipeSerializer<>(ShapedRecipe.MAP_CODEC, ShapedRecipe.STREAM_CODEC));
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace("crafting_shapeless"),
            new RecipeSerializer<>(ShapelessRecipe.MAP_CODEC, ShapelessRecipe.STREAM_CODEC));
    public static final RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace("smelting"),
            new RecipeSerializer<>(SmeltingRecipe.MAP_CODEC, SmeltingRecipe.STREAM_CODEC));
    public static final RecipeSerializer<BlastingRecipe> BLASTING_RECIPE = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace("blasting"),
            new RecipeSerializer<>(BlastingRecipe.MAP_CODEC, BlastingRecipe.STREAM_CODEC));
    public static final RecipeSerializer<SmokingRecipe> SMOKING_RECIPE = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace("smoking"),
            new RecipeSerializer<>(SmokingRecipe.MAP_CODEC, SmokingRecipe.STREAM_CODEC));
}

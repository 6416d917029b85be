// Stand-in for Minecraft (not served by any registry): a furnace recipe ("minecraft:smelting"): ingredient, result, experience, cooking time.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public static final MapCodec<SmeltingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter((SmeltingRecipe recipe) -> recipe.commonInfo),
            CookingBookInfo.MAP_CODEC.forGetter(recipe -> recipe.bookInfo),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(SingleItemRecipe::result),
            Codec.FLOAT.optionalFieldOf("experience", 0f).forGetter(AbstractCookingRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(AbstractCookingRecipe::cookingTime)
    ).apply(instance, SmeltingRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                CookingBookInfo.STREAM_CODEC.encode(buf, recipe.bookInfo);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.input());
                ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result());
                buf.writeFloat(recipe.experience());
                buf.writeVarInt(recipe.cookingTime());
            },
            buf -> new SmeltingRecipe(Recipe.CommonInfo.STREAM_CODEC.decode(buf), CookingBookInfo.STREAM_CODEC.decode(buf),
                    Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStackTemplate.STREAM_CODEC.decode(buf),
                    buf.readFloat(), buf.readVarInt()));

    public SmeltingRecipe(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input,
            ItemStackTemplate result, float experience, int cookingTime) {
        super(commonInfo, bookInfo, input, result, experience, cookingTime);
    }

    @Override
    protected Item furnaceIcon() {
        return Items.FURNACE;
    }

    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<AbstractCookingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return category() == CookingBookCategory.FOOD ? RecipeBookCategories.FURNACE_FOOD
                : category() == CookingBookCategory.BLOCKS ? RecipeBookCategories.FURNACE_BLOCKS
                : RecipeBookCategories.FURNACE_MISC;
    }
}

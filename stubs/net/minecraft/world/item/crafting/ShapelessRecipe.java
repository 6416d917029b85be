// Stand-in for Minecraft (not served by any registry): a shapeless crafting recipe: its ingredients in any cells, each taken by one stack.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    public static final MapCodec<ShapelessRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter((ShapelessRecipe recipe) -> recipe.commonInfo),
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapelessRecipe::group),
            Ingredient.CODEC.listOf(1, 9).fieldOf("ingredients").forGetter(recipe -> recipe.ingredients),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
    ).apply(instance, ShapelessRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                buf.writeUtf(recipe.group);
                Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.ingredients);
                ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result);
            },
            buf -> new ShapelessRecipe(Recipe.CommonInfo.STREAM_CODEC.decode(buf), buf.readUtf(),
                    Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                    ItemStackTemplate.STREAM_CODEC.decode(buf)));

    /**
     * The parsed show_notification is stored but never read: showNotification() stays the
     * interface default, true, unlike Minecraft, which honours the file's value.
     */
    private final Recipe.CommonInfo commonInfo;
    private final String group;
    private final List<Ingredient> ingredients;
    private final ItemStackTemplate result;

    public ShapelessRecipe(Recipe.CommonInfo commonInfo, String group, List<Ingredient> ingredients,
            ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.group = group;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    /** As many stacks as ingredients, and each ingredient takes a different stack. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            if (!input.getItem(i).isEmpty()) stacks.add(input.getItem(i));
        }
        return stacks.size() == ingredients.size() && take(0, stacks, new boolean[stacks.size()]);
    }

    private boolean take(int next, List<ItemStack> stacks, boolean[] used) {
        if (next == ingredients.size()) return true;
        for (int i = 0; i < stacks.size(); i++) {
            if (!used[i] && ingredients.get(next).test(stacks.get(i))) {
                used[i] = true;
                if (take(next + 1, stacks, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.createFromOptionals(ingredients.stream().map(java.util.Optional::of).toList());
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // This always gives the misc tab, whereas Minecraft chooses the crafting tab from the
        // recipe's "category" field, which this stub does not parse.
        return RecipeBookCategories.CRAFTING_MISC;
    }
}

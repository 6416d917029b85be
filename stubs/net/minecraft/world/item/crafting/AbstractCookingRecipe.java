// Stand-in for Minecraft (not served by any registry): a furnace-like recipe: one ingredient, a result, experience and a cooking time; the codecs of its recipe file and network form.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    protected final CookingBookInfo bookInfo;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input,
            ItemStackTemplate result, float experience, int cookingTime) {
        super(commonInfo, input, result);
        this.bookInfo = bookInfo;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    public CookingBookCategory category() {
        return bookInfo.category();
    }

    @Override
    public String group() {
        return bookInfo.group();
    }

    /** The furnace item the recipe book shows for this recipe. */
    protected abstract Item furnaceIcon();

    /** A furnace, blast furnace or smoker recipe's constructor. */
    public interface Factory<T extends AbstractCookingRecipe> {
        T create(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input, ItemStackTemplate result,
                float experience, int cookingTime);
    }

    /** The recipe file: the common and book fields, "ingredient", "result", "experience" and "cookingtime". */
    public static <T extends AbstractCookingRecipe> MapCodec<T> cookingMapCodec(Factory<T> factory, int defaultCookingTime) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Recipe.CommonInfo.MAP_CODEC.forGetter((T recipe) -> recipe.commonInfo),
                CookingBookInfo.MAP_CODEC.forGetter(recipe -> recipe.bookInfo),
                Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(SingleItemRecipe::result),
                Codec.FLOAT.optionalFieldOf("experience", 0f).forGetter(AbstractCookingRecipe::experience),
                Codec.INT.optionalFieldOf("cookingtime", defaultCookingTime).forGetter(AbstractCookingRecipe::cookingTime)
        ).apply(instance, factory::create));
    }

    public static <T extends AbstractCookingRecipe> StreamCodec<RegistryFriendlyByteBuf, T> cookingStreamCodec(Factory<T> factory) {
        return StreamCodec.of(
                (buf, recipe) -> {
                    Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                    CookingBookInfo.STREAM_CODEC.encode(buf, recipe.bookInfo);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.input());
                    ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result());
                    buf.writeFloat(recipe.experience());
                    buf.writeVarInt(recipe.cookingTime());
                },
                buf -> factory.create(Recipe.CommonInfo.STREAM_CODEC.decode(buf), CookingBookInfo.STREAM_CODEC.decode(buf),
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStackTemplate.STREAM_CODEC.decode(buf),
                        buf.readFloat(), buf.readVarInt()));
    }

    /** The recipe book fields of a cooking recipe file: "category" (default misc) and "group" (default ""). */
    public record CookingBookInfo(CookingBookCategory category, String group) {
        public static final MapCodec<CookingBookInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                CookingBookCategory.CODEC.fieldOf("category").orElse(CookingBookCategory.MISC)
                        .forGetter(CookingBookInfo::category),
                Codec.STRING.optionalFieldOf("group", "").forGetter(CookingBookInfo::group)
        ).apply(instance, CookingBookInfo::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, CookingBookInfo> STREAM_CODEC = StreamCodec.of(
                (buf, info) -> {
                    buf.writeEnum(info.category());
                    buf.writeUtf(info.group());
                },
                buf -> new CookingBookInfo(buf.readEnum(CookingBookCategory.class), buf.readUtf()));
    }
}

// Stand-in for Minecraft (not served by any registry): a furnace-like recipe: one ingredient, a result, experience and a cooking time.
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

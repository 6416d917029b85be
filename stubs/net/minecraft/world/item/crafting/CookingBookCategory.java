// Stand-in for Minecraft (not served by any registry): the recipe book group of a cooking recipe, by its JSON name.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.util.StringRepresentable;

public enum CookingBookCategory implements StringRepresentable {
    FOOD("food"),
    BLOCKS("blocks"),
    MISC("misc");

    public static final Codec<CookingBookCategory> CODEC = Codec.STRING.comapFlatMap(name -> {
        for (CookingBookCategory category : values()) {
            if (category.name.equals(name)) return DataResult.success(category);
        }
        return DataResult.error(() -> "Unknown cooking category " + name);
    }, CookingBookCategory::getSerializedName);

    private final String name;

    CookingBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}

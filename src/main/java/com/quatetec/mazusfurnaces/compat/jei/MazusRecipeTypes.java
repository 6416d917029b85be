package com.quatetec.mazusfurnaces.compat.jei;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.charge.ChargeRecipe;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;

import java.util.EnumMap;
import java.util.Map;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.RecipeHolder;

/** The JEI recipe types of the kiln, charge furnace and fuel categories (the sand mold's is SandMoldCategory.TYPE). */
public final class MazusRecipeTypes {

    public static final RecipeType<RecipeHolder<KilnRecipe>> KILN =
            RecipeType.createRecipeHolderType(MazusFurnaces.id("kiln"));
    public static final RecipeType<FuelCategory.Entry> FUEL =
            new RecipeType<>(MazusFurnaces.id("fuel"), FuelCategory.Entry.class);

    private static final Map<ChargeFurnaceType, RecipeType<RecipeHolder<ChargeRecipe>>> CHARGE =
            new EnumMap<>(ChargeFurnaceType.class);

    static {
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            CHARGE.put(kind, RecipeType.createRecipeHolderType(MazusFurnaces.id(kind.id())));
        }
    }

    private MazusRecipeTypes() {}

    /** One type per kind, the same instance each call. */
    public static RecipeType<RecipeHolder<ChargeRecipe>> charge(ChargeFurnaceType kind) {
        return CHARGE.get(kind);
    }
}

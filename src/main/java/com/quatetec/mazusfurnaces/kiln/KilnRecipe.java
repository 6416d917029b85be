/*
 * Defines a cooking recipe for kilns that adds a minimum temperature, a 0–1 success chance and an
 * optional restriction to one named kiln on top of the usual cooking fields. CODEC reads these
 * recipes from data pack JSON and fills in defaults for missing fields. STREAM_CODEC writes and
 * reads the same fields in a fixed order for network sync, and SERIALIZER pairs the two. The
 * recipe type, serializer and recipe book icon come from ModRegistries lookups.
 */
package com.quatetec.mazusfurnaces.kiln;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;

public class KilnRecipe extends AbstractCookingRecipe {
	private static final int DEFAULT_COOKING_TIME = 300;     // 15 s at 20 TPS

	private final int minTemperature; // Temperature the item must reach to be finished.
	private final float chance;       // 0-1 probability of success once it's hot enough
	private final Optional<String> kiln; // If set, only the named kiln can make this recipe. Absent = any
											// kiln.
	
	public KilnRecipe(Recipe.CommonInfo commonInfo, AbstractCookingRecipe.CookingBookInfo bookInfo, 
			Ingredient ingredient, ItemStackTemplate result, float experience, int cookingTime, 
			int minTemperature, float chance, Optional<String> kiln) {
		// The parent stores ingredient, result, experience and cooking time, and the getters below
		// read them back through its accessors.
		super(commonInfo, bookInfo, ingredient, result, experience, cookingTime);
		this.minTemperature = minTemperature;
		this.chance = chance;
		this.kiln = kiln;
	}

	// The kiln that must smelt this recipe, by its kiln name.
	// Empty means any kiln can.
	public Optional<String> getKiln() {
		return kiln;
	}

	// Returns true if this recipe can be smelted in the named kiln.
	public boolean isFor(String kilnName) {
		// An absent kiln matches every name; with kiln "bloomery", only the exact, case-sensitive
		// string "bloomery" returns true.
		return kiln.isEmpty() || kiln.get().equals(kilnName);
	}
	
	// Returns the chance of success for this recipe
	public float getChance() {
		return chance;
	}
	
	// Returns the minimum tempurature for this recpie
	public int getMinTemperature() {
		return minTemperature;
	}
	
	//Returns the cooking time.
	public int getCookingTime() {
		return cookingTime();
	}
	
	// Returns the experience for the recipe
	public float getExperience() {
		return experience();
	}
	
	// Returns the resulting item stack
	public ItemStack resultStack() {
		// Builds a stack from the stored template on each call instead of returning the template
		// itself.
		return result().create();
	}

	// Result template, used by the codecs
	private ItemStackTemplate resultTemplate() {
		return result();
	}

	@Override
	protected Item furnaceIcon() {
		// Shown as the furnace icon for these recipes in the recipe book, whichever kiln the
		// recipe is for.
		return ModRegistries.CLAY_KILN_ITEM.get();
	}
	
	@Override
	public RecipeSerializer<KilnRecipe> getSerializer() {
		return ModRegistries.KILN_SERIALIZER.get();
	}

	@Override
	public RecipeType<KilnRecipe> getType() {
		return ModRegistries.KILN_RECIPE.get();
	}
	
	public RecipeBookCategory recipeBookCategory() {
		// The switch has no default, so a new category constant would stop this compiling until a
		// mapping is added here.
		return switch (this.category()) {
			case BLOCKS -> RecipeBookCategories.FURNACE_BLOCKS;
			case FOOD -> RecipeBookCategories.FURNACE_FOOD;
			case MISC -> RecipeBookCategories.FURNACE_MISC;
		};
	}
	
	/**
	 * The group's field order must match the constructor's parameter order for KilnRecipe::new.
	 * Missing fields default to experience 0, cookingtime 300 ticks, min_temperature 0 and chance
	 * 1, and a missing kiln decodes as an empty Optional. A chance outside 0–1 fails decoding.
	 */
	public static final MapCodec<KilnRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->   
		instance.group(
			Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
			AbstractCookingRecipe.CookingBookInfo.MAP_CODEC.forGetter(recipe -> recipe.bookInfo),
			Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
			ItemStackTemplate.CODEC.fieldOf("result").forGetter(KilnRecipe::resultTemplate),
			Codec.FLOAT.fieldOf("experience").orElse(0f).forGetter(AbstractCookingRecipe::experience),
			Codec.INT.fieldOf("cookingtime").orElse(DEFAULT_COOKING_TIME).forGetter(AbstractCookingRecipe::cookingTime),
			Codec.INT.fieldOf("min_temperature").orElse(0).forGetter(KilnRecipe::getMinTemperature),
			Codec.floatRange(0f, 1f).optionalFieldOf("chance", 1f).forGetter(KilnRecipe::getChance),
			Codec.STRING.optionalFieldOf("kiln").forGetter(KilnRecipe::getKiln)
		).apply(instance, KilnRecipe::new)
	);

	/**
	 * The decoder reads the fields in exactly the order the encoder writes them, so any change
	 * must be made to both lambdas. Both ints are written as VarInts.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, KilnRecipe> STREAM_CODEC = StreamCodec.of(
		(buf, recipe) -> {
			Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
			AbstractCookingRecipe.CookingBookInfo.STREAM_CODEC.encode(buf, recipe.bookInfo);
			Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.input());
			ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.resultTemplate());
			buf.writeFloat(recipe.experience());
			buf.writeVarInt(recipe.cookingTime());
			buf.writeVarInt(recipe.minTemperature);
			buf.writeFloat(recipe.chance);
			ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).encode(buf, recipe.kiln);
		},
		buf -> new KilnRecipe(
			Recipe.CommonInfo.STREAM_CODEC.decode(buf),
			AbstractCookingRecipe.CookingBookInfo.STREAM_CODEC.decode(buf),
			Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
			ItemStackTemplate.STREAM_CODEC.decode(buf),
			buf.readFloat(),
			buf.readVarInt(),
			buf.readVarInt(),
			buf.readFloat(),
			ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).decode(buf)
		)
		);

	/**
	 * Combines the JSON codec for data packs with the stream codec for network sync.
	 */
	public static final RecipeSerializer<KilnRecipe> SERIALIZER = new RecipeSerializer<>(KilnRecipe.CODEC, STREAM_CODEC);
}

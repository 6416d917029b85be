package com.quatetec.mazusfurnaces.charge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Shared recipe for {@link ChargeFurnaceType charge furnaces}. Consumes a set of charge ingredients (each at its
 * own count), optionally requires a given fuel item to be burning, and produces one result plus an optional
 * byproduct. A recipe may also declare a {@code min_temperature} (defaults to 0).
 */
public class ChargeRecipe implements Recipe<ChargeRecipe.Input> {
    private final ChargeFurnaceType kind;
    private final List<SizedIngredient> ingredients;
    private final Optional<Ingredient> fuel;
    private final ItemStackTemplate result;
    private final Optional<ItemStackTemplate> byproduct;
    private final float experience;
    private final int cookingTime;
    private final int minTemperature;
    private final boolean separateSlots;

    public ChargeRecipe(ChargeFurnaceType kind, List<SizedIngredient> ingredients, Optional<Ingredient> fuel,
            ItemStackTemplate result, Optional<ItemStackTemplate> byproduct, float experience, int cookingTime,
            int minTemperature) {
        this(kind, ingredients, fuel, result, byproduct, experience, cookingTime, minTemperature, false);
    }

    public ChargeRecipe(ChargeFurnaceType kind, List<SizedIngredient> ingredients, Optional<Ingredient> fuel,
            ItemStackTemplate result, Optional<ItemStackTemplate> byproduct, float experience, int cookingTime,
            int minTemperature, boolean separateSlots) {
        this.kind = kind;
        // Copied so later changes to the caller's list do not alter the recipe.
        this.ingredients = List.copyOf(ingredients);
        this.fuel = fuel;
        this.result = result;
        this.byproduct = byproduct;
        this.experience = experience;
        this.cookingTime = cookingTime;
        this.minTemperature = minTemperature;
        this.separateSlots = separateSlots;
    }

    public ChargeFurnaceType kind() {
        return this.kind;
    }

    /** What the furnace offers a recipe: its charge and the fuel item burning. */
    public record Input(List<ItemStack> charge, Item burning) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return this.charge.get(index);
        }

        @Override
        public int size() {
            return this.charge.size();
        }
    }

    /** Whether the charge yields every needed ingredient at its count. A charge may carry far more than asked. */
    public boolean chargeHasIngredients(List<ItemStack> charge) {
        // Separate-slot recipes need each unit in its own slot, so pooled counts across stacks are
        // not enough and the assignment decides.
        if (this.separateSlots) {
            return slotAssignment(charge) != null;
        }
        // Counts are pooled across stacks; for example 3 iron in one stack and 2 in another meet a
        // need of 4. Items that an earlier ingredient claims, in the order consume takes them, can't
        // count again toward a later one.
        int[] left = new int[charge.size()];
        for (int i = 0; i < left.length; i++) left[i] = charge.get(i).getCount();
        for (SizedIngredient needed : this.ingredients) {
            int found = 0;
            for (int i = 0; i < left.length && found < needed.count(); i++) {
                if (needed.ingredient().test(charge.get(i))) {
                    int take = Math.min(needed.count() - found, left[i]);
                    left[i] -= take;
                    found += take;
                }
            }
            if (found < needed.count()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Distinct slots for the recipes of {@link #separateSlots}: each needed unit comes from its own slot, and one
     * slot may serve only one ingredient. Null when slots are not separate or no whole assignment exists.
     */
    @Nullable
    public List<int[]> slotAssignment(List<ItemStack> charge) {
        // Greedy by ingredient order and slot order: earlier ingredients claim the first matching
        // slots, so a later ingredient can fail even when a different pairing would fit.
        if (!this.separateSlots) return null;
        boolean[] taken = new boolean[charge.size()];
        List<int[]> assignment = new ArrayList<>();
        for (SizedIngredient needed : this.ingredients) {
            // Each assigned slot gives one unit, so a count of 3 needs three distinct matching
            // slots whatever their stack sizes.
            int[] slots = new int[needed.count()];
            int found = 0;
            for (int slot = 0; slot < charge.size() && found < slots.length; slot++) {
                ItemStack stack = charge.get(slot);
                if (taken[slot] || stack.isEmpty() || !needed.ingredient().test(stack)) continue;
                slots[found++] = slot;
                taken[slot] = true;
            }
            // One short ingredient voids the whole assignment; partial assignments are never
            // returned.
            if (found < slots.length) return null;
            assignment.add(slots);
        }
        return assignment;
    }

    /** Whether the burning item is acceptable for this recipe; any item is when the recipe names no fuel. */
    public boolean acceptsBurning(Item burning) {
        // Air never satisfies a named fuel, so a recipe with a fuel cannot run while nothing
        // burns.
        return this.fuel.isEmpty()
                || (burning != Items.AIR && this.fuel.get().test(new ItemStack(burning)));
    }

    /**
     * Removes the needed ingredients from the charge: one item per assigned slot with separate slots, otherwise
     * each ingredient's count taken across the matching stacks.
     */
    public void consume(List<ItemStack> charge) {
        // Recomputes the same assignment used for matching; if none exists now, nothing is
        // consumed.
        if (this.separateSlots) {
            var assignment = slotAssignment(charge);
            if (assignment != null) {
                for (int[] slots : assignment) {
                    for (int slot : slots) charge.get(slot).shrink(1);
                }
            }
            return;
        }
        // Takes from stacks in charge order until the count is met; stacks emptied here can no
        // longer feed later ingredients, as in the pooled check in chargeHasIngredients.
        for (SizedIngredient needed : this.ingredients) {
            int left = needed.count();
            for (ItemStack stack : charge) {
                // Stacks are shrunk in place, so the caller's list sees the removal.
                if (left <= 0 || !needed.ingredient().test(stack)) continue;
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        }
    }

    /** The result and byproduct stacks of one craft. */
    public record Outputs(ItemStack result, ItemStack byproduct) {}

    /**
     * The charge is not inspected; outputs are fixed by the recipe.
     */
    public Outputs preview(List<ItemStack> charge) {
        return new Outputs(result(), byproduct());
    }

    /**
     * Consumes before building outputs; the caller should have checked matches first, since
     * consume removes what it can even when short.
     */
    public Outputs craft(List<ItemStack> charge) {
        consume(charge);
        return new Outputs(result(), byproduct());
    }

    @Override
    public boolean matches(Input input, Level level) {
        // The fuel check runs first because it is cheaper than scanning the charge.
        return acceptsBurning(input.burning()) && chargeHasIngredients(input.charge());
    }

    @Override
    public ItemStack assemble(Input input) {
        // Only the primary result; the byproduct comes from byproduct() or craft.
        return this.result.create();
    }

    /** A fresh stack of the primary recipe output. */
    public ItemStack result() {
        return this.result.create();
    }

    /** Every charge ingredient without its count. */
    public List<Ingredient> ingredientList() {
        return this.ingredients.stream().map(SizedIngredient::ingredient).toList();
    }

    @Override
    public boolean showNotification() {
        return true;
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.FURNACE_MISC;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    public boolean isIngredient(ItemStack stack) {
        return this.ingredients.stream().anyMatch(i -> i.ingredient().test(stack));
    }

    public List<SizedIngredient> ingredients() {
        return this.ingredients;
    }

    public Optional<Ingredient> fuel() {
        return this.fuel;
    }

    public ItemStack byproduct() {
        // An empty stack when the recipe has no byproduct, never null.
        return this.byproduct.map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
    }

    public float experience() {
        return this.experience;
    }

    public int cookingTime() {
        return this.cookingTime;
    }

    /**
     * The cooking time at this temperature: the recipe's time at its minimum temperature, down to half of it at
     * the kind's maximum, by the kilns' speed multiplier.
     */
    public int cookingTime(List<ItemStack> charge, float temperature, long gameTime) {
        return Math.max(1, Math.round(this.cookingTime / this.kind.spec().speedMultiplier(temperature, this.minTemperature)));
    }

    public int minTemperature() {
        return this.minTemperature;
    }

    public boolean separateSlots() {
        return this.separateSlots;
    }

    @Override
    public RecipeSerializer<ChargeRecipe> getSerializer() {
        return this.kind.serializer();
    }

    @Override
    public RecipeType<ChargeRecipe> getType() {
        return this.kind.recipeType();
    }

    /** Codec and network serializer for one kind; the kind is not serialized but comes from this serializer. */
    public static class Serializer {
        private final ChargeFurnaceType kind;
        private final MapCodec<ChargeRecipe> codec;
        private final StreamCodec<RegistryFriendlyByteBuf, ChargeRecipe> streamCodec;

        public Serializer(ChargeFurnaceType kind) {
            this.kind = kind;
            // A recipe needs between 1 and 9 ingredients; omitted experience, cooking time and
            // minimum temperature default to 0.0, 200 ticks and 0.
            this.codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    SizedIngredient.NESTED_CODEC.listOf(1, 9).fieldOf("ingredients").forGetter(ChargeRecipe::ingredients),
                    Ingredient.CODEC.optionalFieldOf("fuel").forGetter(ChargeRecipe::fuel),
                    ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
                    ItemStackTemplate.CODEC.optionalFieldOf("byproduct").forGetter(recipe -> recipe.byproduct),
                    Codec.FLOAT
                            .fieldOf("experience")
                            .orElse(0.0F)
                            .forGetter(ChargeRecipe::experience),
                    Codec.INT
                            .fieldOf("cookingtime")
                            .orElse(200)
                            .forGetter(ChargeRecipe::cookingTime),
                    Codec.INT
                            .fieldOf("min_temperature")
                            .orElse(0)
                            .forGetter(ChargeRecipe::minTemperature),
                    Codec.BOOL
                            .optionalFieldOf("separate_slots", false)
                            .forGetter(ChargeRecipe::separateSlots))
                    .apply(
                            instance,
                            (ingredients, fuel, result, byproduct, xp, ticks, minTemp, separateSlots) -> new ChargeRecipe(
                                    kind, ingredients, fuel, result, byproduct, xp, ticks, minTemp, separateSlots)));
            // The read and write order in fromNetwork and toNetwork must match field for field, or
            // clients decode garbage.
            this.streamCodec = StreamCodec.of(Serializer::toNetwork, this::fromNetwork);
        }

        public RecipeSerializer<ChargeRecipe> toSerializer() {
            return new RecipeSerializer<>(this.codec, this.streamCodec);
        }

        public MapCodec<ChargeRecipe> codec() {
            return this.codec;
        }

        public StreamCodec<RegistryFriendlyByteBuf, ChargeRecipe> streamCodec() {
            return this.streamCodec;
        }

        private ChargeRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            List<SizedIngredient> ingredients = SizedIngredient.STREAM_CODEC
                    .apply(ByteBufCodecs.list())
                    .decode(buf);
            Optional<Ingredient> fuel = ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC)
                    .decode(buf);
            ItemStackTemplate result = ItemStackTemplate.STREAM_CODEC.decode(buf);
            Optional<ItemStackTemplate> byproduct = ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC)
                    .decode(buf);
            float experience = buf.readFloat();
            // Cooking time and minimum temperature travel as VarInts, so negative values cost five
            // bytes but still round-trip.
            int cookingTime = buf.readVarInt();
            int minTemperature = buf.readVarInt();
            boolean separateSlots = buf.readBoolean();
            // The kind is not on the wire; it comes from this serializer, so each kind needs its
            // own serializer instance.
            return new ChargeRecipe(
                    this.kind,
                    ingredients,
                    fuel,
                    result,
                    byproduct,
                    experience,
                    cookingTime,
                    minTemperature,
                    separateSlots);
        }

        private static void toNetwork(RegistryFriendlyByteBuf buf, ChargeRecipe recipe) {
            SizedIngredient.STREAM_CODEC
                    .apply(ByteBufCodecs.list())
                    .encode(buf, recipe.ingredients);
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC).encode(buf, recipe.fuel);
            ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result);
            ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC).encode(buf, recipe.byproduct);
            buf.writeFloat(recipe.experience);
            buf.writeVarInt(recipe.cookingTime);
            buf.writeVarInt(recipe.minTemperature);
            buf.writeBoolean(recipe.separateSlots);
        }
    }
}

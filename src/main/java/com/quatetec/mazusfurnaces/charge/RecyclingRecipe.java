/*
 * Turns one recyclable piece from a furnace charge into ingots and nuggets, scaled by how much
 * durability the piece has left. match finds the first non-empty slot whose stack fits any piece,
 * and chargeHasIngredients, consume, preview and craft all start from it, so they agree on which
 * slot is used. outputs converts that piece's units into a result stack and a secondary stack.
 * craft computes the outputs before shrinking the slot, so the result is based on the stack as it
 * was. The nested serializer reads and writes the same fields as a map codec for recipe data and
 * as a stream codec for the network, in a fixed order.
 */
package com.quatetec.mazusfurnaces.charge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.jetbrains.annotations.Nullable;

/**
 * Recycles a piece by its weight in "units". The yield is scaled to the piece's remaining durability
 * and split into ingots ({@value #UNITS_PER_INGOT} units each) and leftover nuggets.
 */
public class RecyclingRecipe extends ChargeRecipe {

    /**
     * Nine units make one ingot, and the remainder becomes nuggets: 20 units give 2 ingots and 2
     * nuggets.
     */
    public static final int UNITS_PER_INGOT = 9;
    public static final RecipeSerializer<RecyclingRecipe> SERIALIZER = Serializer.SERIALIZER;

    /** One recyclable piece; {@code units} is what it gives back at full durability. */
    public record Piece(Ingredient ingredient, int units) {
        /**
         * Decoding accepts units only from 1 to 576 (nine times 64).
         */
        static final Codec<Piece> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(Piece::ingredient),
                Codec.intRange(1, UNITS_PER_INGOT * 64).fieldOf("units").forGetter(Piece::units)
        ).apply(inst, Piece::new));
    }

    /**
     * Pieces are searched in list order, and the first one whose ingredient accepts a stack sets
     * that stack's units.
     */
    private final List<Piece> pieces;
    private final ItemStackTemplate ingot;
    private final ItemStackTemplate nugget;

    public RecyclingRecipe(ChargeFurnaceType kind, List<Piece> pieces, ItemStackTemplate ingot,
                           ItemStackTemplate nugget, float experience, int cookingTime, int minTemperature) {
        // The pieces are the charge; each counts as a single item.
        super(kind,
                pieces.stream().map(piece -> new SizedIngredient(piece.ingredient(), 1)).toList(),
                Optional.empty(), ingot, Optional.empty(), experience, cookingTime, minTemperature);
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // alter the recipe.
        this.pieces = List.copyOf(pieces);
        this.ingot = ingot;
        this.nugget = nugget;
    }

    public List<Piece> pieces() {
        return pieces;
    }

    public ItemStackTemplate ingot() {
        return ingot;
    }

    public ItemStackTemplate nugget() {
        return nugget;
    }

    /** Slot holding a recyclable piece plus the piece's full units. */
    private record Match(int slot, int units) {
    }

    /** The first recyclable piece in the charge, or null when nothing recyclable is here. */
    private @Nullable Match match(List<ItemStack> charge) {
        // Slots are scanned in order and pieces in list order. With several recyclable stacks only
        // the lowest slot is used, and if two pieces accept one stack, the earlier piece's units
        // win.
        for (int slot = 0; slot < charge.size(); slot++) {
            ItemStack stack = charge.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            for (Piece piece : pieces) {
                if (piece.ingredient().test(stack)) {
                    return new Match(slot, piece.units());
                }
            }
        }
        return null;
    }

    /** Scaled by durability: a worn piece gives back proportionally less. */
    private Outputs outputs(List<ItemStack> charge, @Nullable Match match) {
        if (match == null) {
            return new Outputs(ItemStack.EMPTY, ItemStack.EMPTY);
        }
        ItemStack stack = charge.get(match.slot());
        int total = match.units();
        // Damage scales the units down. With 27 units, max damage 100 and damage 40, remaining is
        // 60 and the total becomes 27*60/100 = 16 after truncation, which gives 1 ingot and 7
        // nuggets.
        if (stack.isDamageableItem() && stack.getMaxDamage() > 0) {
            int remaining = stack.getMaxDamage() - stack.getDamageValue();
            // The multiplication is done in long so it cannot overflow an int, and max(0, ...)
            // stops a damage value above the maximum from producing a negative total.
            total = (int) ((long) total * Math.max(0, remaining) / stack.getMaxDamage());
        }
        // A total of 0 gives two empty stacks. A total below 9 gives only nuggets, which the
        // return below moves into the result slot.
        ItemStack ingots = total >= UNITS_PER_INGOT ? withCount(ingot, total / UNITS_PER_INGOT) : ItemStack.EMPTY;
        ItemStack nuggets = total % UNITS_PER_INGOT > 0 ? withCount(nugget, total % UNITS_PER_INGOT) : ItemStack.EMPTY;
        // Without a whole ingot the nuggets take the result slot.
        return ingots.isEmpty() ? new Outputs(nuggets, ItemStack.EMPTY) : new Outputs(ingots, nuggets);
    }

    /**
     * A fresh stack is created from the template on each call, and its count is then overridden.
     */
    private static ItemStack withCount(ItemStackTemplate template, int count) {
        ItemStack stack = template.create();
        stack.setCount(count);
        return stack;
    }

    @Override
    public boolean chargeHasIngredients(List<ItemStack> charge) {
        // The charge qualifies when any non-empty slot holds a stack that some piece accepts.
        return match(charge) != null;
    }

    @Override
    public void consume(List<ItemStack> charge) {
        Match match = match(charge);
        if (match != null) {
            // Only one item is removed, and only from the first matching slot.
            charge.get(match.slot()).shrink(1);
        }
    }

    @Override
    public Outputs preview(List<ItemStack> charge) {
        // Computes the same outputs as craft but leaves the charge unchanged.
        return outputs(charge, match(charge));
    }

    @Override
    public Outputs craft(List<ItemStack> charge) {
        Match match = match(charge);
        Outputs result = outputs(charge, match);
        // Only the matched piece is used up.
        if (match != null) {
            charge.get(match.slot()).shrink(1);
        }
        return result;
    }

    @Override
    public boolean isIngredient(ItemStack stack) {
        // Tests the stack against every piece, regardless of slot or durability.
        return pieces.stream().anyMatch(piece -> piece.ingredient().test(stack));
    }

    @Override
    public RecipeSerializer<ChargeRecipe> getSerializer() {
        // The cast goes through a wildcard because RecipeSerializer<RecyclingRecipe> cannot be
        // cast directly to RecipeSerializer<ChargeRecipe>.
        return (RecipeSerializer<ChargeRecipe>) (RecipeSerializer<?>) ModRegistries.RECYCLING_SERIALIZER.get();
    }

    public static final class Serializer {
        /**
         * The furnace, pieces, ingot and nugget fields are required. Missing experience,
         * cookingtime and min_temperature fields default to 0, 200 and 0.
         */
        private static final MapCodec<RecyclingRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                ChargeFurnaceType.CODEC.fieldOf("furnace").forGetter(ChargeRecipe::kind),
                Piece.CODEC.listOf().fieldOf("pieces").forGetter(RecyclingRecipe::pieces),
                ItemStackTemplate.CODEC.fieldOf("ingot").forGetter(RecyclingRecipe::ingot),
                ItemStackTemplate.CODEC.fieldOf("nugget").forGetter(RecyclingRecipe::nugget),
                Codec.FLOAT.fieldOf("experience").orElse(0.0F).forGetter(ChargeRecipe::experience),
                Codec.INT.fieldOf("cookingtime").orElse(200).forGetter(ChargeRecipe::cookingTime),
                Codec.INT.fieldOf("min_temperature").orElse(0).forGetter(ChargeRecipe::minTemperature)
        ).apply(inst, RecyclingRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, RecyclingRecipe> STREAM_CODEC =
                StreamCodec.of(Serializer::toNetwork, Serializer::fromNetwork);

        static final RecipeSerializer<RecyclingRecipe> SERIALIZER =
                new RecipeSerializer<>(CODEC, STREAM_CODEC);

        private Serializer() {
        }

        /**
         * Fields are read in exactly the order toNetwork writes them: furnace kind, piece count,
         * each ingredient with its units, ingot, nugget, experience, cooking time, then minimum
         * temperature.
         */
        private static RecyclingRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            ChargeFurnaceType kind = buf.readEnum(ChargeFurnaceType.class);
            int size = buf.readVarInt();
            List<Piece> pieces = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                pieces.add(new Piece(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), buf.readVarInt()));
            }
            ItemStackTemplate ingot = ItemStackTemplate.STREAM_CODEC.decode(buf);
            ItemStackTemplate nugget = ItemStackTemplate.STREAM_CODEC.decode(buf);
            float experience = buf.readFloat();
            int cookingTime = buf.readVarInt();
            int minTemperature = buf.readVarInt();
            return new RecyclingRecipe(kind, pieces, ingot, nugget, experience, cookingTime, minTemperature);
        }

        /**
         * Any change to this order must be mirrored in fromNetwork, or the client will misread
         * every field after the change.
         */
        private static void toNetwork(RegistryFriendlyByteBuf buf, RecyclingRecipe recipe) {
            buf.writeEnum(recipe.kind());
            buf.writeVarInt(recipe.pieces.size());
            for (Piece piece : recipe.pieces) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, piece.ingredient());
                buf.writeVarInt(piece.units());
            }
            ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.ingot);
            ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.nugget);
            buf.writeFloat(recipe.experience());
            buf.writeVarInt(recipe.cookingTime());
            buf.writeVarInt(recipe.minTemperature());
        }
    }
}

/*
 * Turns a 3x3 mold into a casting result, and an item pressed into sand into such a mold. The mold
 * is nine strings where "#" is a metal cell, an item id is an embedded item and "" is sand. find
 * first checks the sand-mold recipes for one metal. It then builds a crafting grid with every
 * metal cell replaced by that metal's ingot and asks the shaped crafting recipes. findAny repeats
 * find over every metal, and stamp reads a shaped recipe's ingredients back into cells. Crafting
 * lookups need a ServerLevel, so on a client level only sand-mold recipes are consulted.
 */
package com.quatetec.mazusfurnaces.mold;

import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class MoldRecipes {
    /**
     * Marker for a metal cell; item() rejects it, so it is never resolved as an item id.
     */
    public static final String METAL = "#";

    /** The casting metals, each with its ingot and pour temperature. */
    public enum Metal {
        IRON(Items.IRON_INGOT, 1400),
        GOLD(Items.GOLD_INGOT, 1064),
        COPPER(Items.COPPER_INGOT, 1085);

        public final Item ingot;
        public final int pourTemperature;

        Metal(Item ingot, int pourTemperature) {
            this.ingot = ingot;
            this.pourTemperature = pourTemperature;
        }

        /** The metal an item casts as, or null when it isn't a metal. */
        public static @Nullable Metal of(ItemStack stack) {
            // Returns the first metal whose ingot matches the stack; an empty stack never matches.
            for (Metal m : values())
                if (!stack.isEmpty() && stack.is(m.ingot)) return m;
            return null;
        }

        public String key() {
            // Uses Locale.ROOT so the key does not depend on the default locale; COPPER gives
            // "copper".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * bars counts the mold's metal cells and extras lists the items in its other cells, in cell
     * order.
     */
    public record Match(Metal metal, ItemStack result, int bars, List<Item> extras) {}

    private MoldRecipes() {
    }

    public static String[] empty() {
        // Cells are row-major, index y * 3 + x, as stamp fills them.
        String[] c = new String[9];
        Arrays.fill(c, "");
        return c;
    }

    public static boolean isEmpty(String[] cells) {
        for (String c : cells) if (!c.isEmpty()) return false;
        return true;
    }

    /** The number of metal cells in a mold. */
    public static int bars(String[] cells) {
        int n = 0;
        for (String c : cells) if (METAL.equals(c)) n++;
        return n;
    }

    public static @Nullable Item item(String id) {
        // Empty, metal, unparsable or unregistered ids and air all give null, so callers treat
        // them all as "no item".
        if (id.isEmpty() || METAL.equals(id)) return null;
        Identifier rl = Identifier.tryParse(id);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        return item == null || item == Items.AIR ? null : item;
    }

    public static String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    public static List<Item> extras(String[] cells) {
        List<Item> out = new ArrayList<>();
        for (String c : cells) {
            Item item = item(c);
            if (item != null) out.add(item);
        }
        return out;
    }

    /**
     * The casting named by {@code cells} and poured with {@code metal}.
     * Sand-mold recipes are tried first, then shaped crafting recipes with
     * the metal cells filled by the ingot; a mold with no metal in it has
     * no casting.
     */
    public static @Nullable Match find(Level level, String[] cells, Metal metal) {
        // Without metal there is nothing to pour, so no recipe is searched.
        if (bars(cells) == 0) return null;
        for (RecipeHolder<SandMoldRecipe> holder : moldRecipes(level)) {
            SandMoldRecipe recipe = holder.value();
            // The metal must match exactly, so one pattern can cast different results per metal.
            if (recipe.metal() == metal && recipe.matches(cells))
                return new Match(metal, recipe.result().copy(), bars(cells), extras(cells));
        }
        // For example, cells "#", "#" and then seven "" with GOLD give two gold ingots followed by
        // seven empty stacks.
        List<ItemStack> items = new ArrayList<>(9);
        for (String c : cells) {
            Item marked = item(c);
            items.add(METAL.equals(c) ? new ItemStack(metal.ingot)
                : marked != null ? new ItemStack(marked) : ItemStack.EMPTY);
        }
        // Crafting recipes come from the server's recipe map, so a client level stops here.
        if (!(level instanceof ServerLevel serverLevel)) return null;
        CraftingInput input = CraftingInput.of(3, 3, items);
        // Only shaped recipes count, and the first non-empty assembled result wins.
        return ModRecipes.map(serverLevel).getRecipesFor(RecipeType.CRAFTING, input, level)
            .filter(holder -> holder.value() instanceof ShapedRecipe)
            .map(holder -> holder.value().assemble(input))
            .filter(result -> !result.isEmpty())
            .findFirst()
            .map(result -> new Match(metal, result, bars(cells), extras(cells)))
            .orElse(null);
    }

    /**
     * The casting named by {@code cells}, trying the preferred metal first
     * and then the other metals.
     */
    public static @Nullable Match findAny(Level level, String[] cells, @Nullable Metal preferred) {
        // The preferred metal is skipped in the loop below so it is never searched twice; with
        // null, metals are tried as IRON, GOLD, COPPER.
        if (preferred != null) {
            Match m = find(level, cells, preferred);
            if (m != null) return m;
        }
        for (Metal metal : Metal.values()) {
            if (metal == preferred) continue;
            Match m = find(level, cells, metal);
            if (m != null) return m;
        }
        return null;
    }

    /**
     * The cell pattern the {@code held} item stamps into sand, if any: a
     * sand-mold recipe stamped by it, or a shaped crafting recipe of at most
     * 3x3 that makes it and has at least one metal cell.
     */
    public static String @Nullable [] stamp(Level level, ItemStack held) {
        if (held.isEmpty()) return null;
        for (RecipeHolder<SandMoldRecipe> holder : moldRecipes(level))
            if (holder.value().stampedBy(held)) return holder.value().cells();
        if (!(level instanceof ServerLevel serverLevel)) return null;
        for (RecipeHolder<CraftingRecipe> holder : ModRecipes.map(serverLevel).byType(RecipeType.CRAFTING)) {
            if (!(holder.value() instanceof ShapedRecipe shaped)) continue;
            // A wider or taller pattern cannot fit the 3x3 mold.
            if (shaped.getWidth() > 3 || shaped.getHeight() > 3) continue;
            // Only the item type of the empty-input result is compared, not count or components.
            if (!shaped.assemble(CraftingInput.EMPTY).is(held.getItem())) continue;
            String[] cells = empty();
            boolean ok = true;
            boolean metal = false;
            for (int y = 0; y < shaped.getHeight() && ok; y++) {
                for (int x = 0; x < shaped.getWidth(); x++) {
                    // Ingredients are row-major at the recipe's own width; in a 2-wide recipe,
                    // slot (1,1) is index 3 and lands in mold cell 4, so patterns sit top-left.
                    Optional<Ingredient> slot = shaped.getIngredients().get(y * shaped.getWidth() + x);
                    Optional<Holder<Item>> first = slot.flatMap(ingredient -> ingredient.items().findFirst());
                    String c;
                    if (slot.isEmpty()) c = "";
                    else if (isMetal(slot.get())) {
                        c = METAL;
                        metal = true;
                    } else if (first.isPresent()) c = id(first.get().value());
                    else {
                        // An ingredient offering no items cannot be stamped; ok also ends the row
                        // loop and the recipe is skipped.
                        ok = false;
                        break;
                    }
                    cells[y * 3 + x] = c;
                }
            }
            // Recipes without metal are skipped, since find would never cast such a mold.
            if (ok && metal) return cells;
        }
        return null;
    }

    /** The loaded sand-mold recipes. */
    public static List<RecipeHolder<SandMoldRecipe>> moldRecipes(Level level) {
        // Copied into an unmodifiable list.
        return List.copyOf(ModRecipes.byType(level, ModRegistries.SAND_MOLD_RECIPE.get()));
    }

    private static boolean isMetal(Ingredient ingredient) {
        // True when the ingredient accepts the ingot of any metal.
        for (Metal metal : Metal.values())
            if (ingredient.test(new ItemStack(metal.ingot))) return true;
        return false;
    }
}

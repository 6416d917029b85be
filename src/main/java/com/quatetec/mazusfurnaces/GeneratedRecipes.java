package com.quatetec.mazusfurnaces;

import com.quatetec.mazusfurnaces.api.IronProduct;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.charge.ChargeRecipe;
import com.quatetec.mazusfurnaces.charge.RecyclingRecipe;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/**
 * Generates kiln and charge furnace recipes from other mods' smelting, blasting
 * and smoking recipes (and from vanilla food recipes).
 */
public final class GeneratedRecipes {

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    /** Temperatures of the generated recipes. */
    public static final int GENERIC_TEMPERATURE = 600;
    public static final int FOOD_TEMPERATURE = 200;
    public static final int ORE_TEMPERATURE = 900;
    public static final int METAL_TEMPERATURE = 1100;

    // Results with these tags count as metal (the item name is checked too).
    private static final TagKey<Item> INGOTS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "ingots"));
    private static final TagKey<Item> NUGGETS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "nuggets"));
    // Gems and dusts aren't metal even when coming out of the blast furnace:
    // they go to the kiln like any other recipe.
    private static final TagKey<Item> GEMS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "gems"));
    private static final TagKey<Item> DUSTS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "dusts"));
    // Inputs with these tags count as ore (the item name is checked too).
    private static final TagKey<Item> RAW_MATERIALS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "raw_materials"));
    private static final TagKey<Item> ORES = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "ores"));

    private GeneratedRecipes() {
    }

    /**
     * Generated recipes for the given recipe set, or none when disabled in the
     * config. A recipe that breaks just gets skipped (with log), and a failure of
     * the whole generation yields no recipes.
     */
    public static List<RecipeHolder<?>> generate(Collection<RecipeHolder<?>> all) {
        if (!CommonConfig.GENERATE_RECIPES.get()) {
            return List.of();
        }

        try {
            return generateAll(all);
        } catch (RuntimeException e) {
            LOGGER.error("Mazu's Furnaces: could not generate recipes from other mods' furnace recipes", e);
            return List.of();
        }
    }

    private static void skip(RecipeHolder<?> holder, RuntimeException e) {
        LOGGER.warn("Mazu's Furnaces: skipped recipe {} when generating recipes ({})",
                holder.id().identifier(), e.toString());
    }

    private static List<RecipeHolder<?>> generateAll(Collection<RecipeHolder<?>> all) {
        // Items already used by existing kiln or charge recipes (recycling aside):
        // no generated recipe for them.
        Set<Item> kilnCovered = new HashSet<>();
        Map<ChargeFurnaceType, Set<Item>> chargeCovered = new EnumMap<>(ChargeFurnaceType.class);
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            chargeCovered.put(kind, new HashSet<>());
        }
        // Items that get smelted in the blast furnace.
        Set<Item> blastable = new HashSet<>();
        // Sources in order: smelting, then blasting, then smoking.
        List<RecipeHolder<?>> sources = new ArrayList<>();

        // The first pass gathers every covered and blastable item before any recipe is generated,
        // so the order of all does not change those checks.
        for (RecipeHolder<?> holder : all) {
            Recipe<?> recipe = holder.value();
            try {
                if (recipe instanceof KilnRecipe kiln) {
                    addItems(kilnCovered, kiln.input());
                } else if (recipe instanceof ChargeRecipe charge && !(recipe instanceof RecyclingRecipe)) {
                    charge.ingredients().forEach(sized -> addItems(chargeCovered.get(charge.kind()),
                            sized.ingredient()));
                } else if (recipe.getType() == RecipeType.BLASTING && recipe instanceof AbstractCookingRecipe cooking) {
                    addItems(blastable, cooking.input());
                }
            } catch (RuntimeException e) {
                skip(holder, e);
            }
        }

        // Separate passes put smelting before blasting before smoking. Because done keeps only the
        // first source per item, a smelting recipe wins over a blasting or smoking recipe for the
        // same input.
        for (RecipeHolder<?> holder : all) {
            if (holder.value().getType() == RecipeType.SMELTING) {
                sources.add(holder);
            }
        }

        for (RecipeHolder<?> holder : all) {
            if (holder.value().getType() == RecipeType.BLASTING) {
                sources.add(holder);
            }
        }

        for (RecipeHolder<?> holder : all) {
            if (holder.value().getType() == RecipeType.SMOKING) {
                sources.add(holder);
            }
        }

        List<RecipeHolder<?>> out = new ArrayList<>();
        // Input items already handled: only the first source recipe of each item is used.
        Set<Item> done = new HashSet<>();
        for (RecipeHolder<?> holder : sources) {
            try {
                if (holder.value() instanceof AbstractCookingRecipe recipe) {
                    fromCooking(out, done, holder, recipe, kilnCovered, chargeCovered, blastable);
                }
            } catch (RuntimeException e) {
                skip(holder, e);
            }
        }

        return List.copyOf(out);
    }

    /** A cooking recipe of another mod → kiln or charge furnace recipes. */
    private static void fromCooking(List<RecipeHolder<?>> out, Set<Item> done, RecipeHolder<?> holder,
                                    AbstractCookingRecipe recipe, Set<Item> kilnCovered,
                                    Map<ChargeFurnaceType, Set<Item>> chargeCovered,
                                    Set<Item> blastable) {
        Identifier id = holder.id().identifier();
        Ingredient input = recipe.input();
        // Only the first item of the ingredient decides the result and the checks below. The
        // generated recipe still takes the whole ingredient.
        List<Item> items = input.items().map(Holder::value).toList();
        // Result made from the first input item.
        ItemStack made = items.isEmpty()
                ? ItemStack.EMPTY
                : recipe.assemble(new SingleRecipeInput(new ItemStack(items.get(0))));
        ItemStackTemplate result = made.isEmpty() ? null : ItemStackTemplate.fromNonEmptyStack(made);
        // Skipping our own namespace keeps generated recipes from being used as sources again.
        if (items.isEmpty() || result == null || id.getNamespace().equals(MazusFurnaces.MOD_ID)) {
            return; // empty ingredient, empty result or one of our own recipes
        }

        // Smoking recipes and FOOD-category recipes count as food.
        boolean smoking = recipe.getType() == RecipeType.SMOKING;
        boolean food = smoking || recipe.category() == CookingBookCategory.FOOD;

        // Vanilla recipes are only used for food.
        if (id.getNamespace().equals("minecraft") && !food) {
            return;
        }

        // Skip damageable inputs, metal inputs, blocks made from blastable inputs
        // and inputs already handled.
        Item first = items.get(0);
        // done.add runs last, so an item rejected by an earlier check is not marked done. A later
        // source with a different result can still use it.
        if (new ItemStack(first).isDamageableItem()
                || isMetal(ItemStackTemplate.fromNonEmptyStack(new ItemStack(first)))
                || (isBlock(result) && blastable.contains(first))
                || !done.add(first)) {
            return;
        }

        // The source namespace and path keep the generated ids apart.
        String path = id.getNamespace() + "/" + id.getPath();
        boolean ore = isOre(first);
        // Blast-furnace gems and dusts don't go to the charge furnaces.
        boolean blastedMetal = !food && blastable.contains(first)
                && !result.item().is(GEMS) && !result.item().is(DUSTS);
        if (!isMetal(result) && !blastedMetal) {
            if (!kilnCovered.contains(first)) {
                // Food uses 200, blastable items that are not metal use 900, and anything else
                // uses 600.
                int temperature = food
                        ? FOOD_TEMPERATURE
                        : blastable.contains(first) ? ORE_TEMPERATURE : GENERIC_TEMPERATURE;
                // Food is tied to the clay kiln; smoking recipes take twice their time.
                Optional<String> kiln = food ? Optional.of("clay_kiln") : Optional.empty();
                // The smoking time is doubled, so a 100-tick smoking recipe gives 200 ticks.
                KilnRecipe kilnRecipe = new KilnRecipe(new Recipe.CommonInfo(true),
                        new AbstractCookingRecipe.CookingBookInfo(recipe.category(), ""),
                        input, result, recipe.experience(),
                        smoking ? recipe.cookingTime() * 2 : recipe.cookingTime(),
                        temperature, 1f, kiln);
                out.add(new RecipeHolder<>(key("generated/kiln/" + path), kilnRecipe));
            }
        } else {
            // Metal: the iron furnace and the Nether Forge turn 3 ores into 4 results.
            charge(out, path, input, result, recipe.experience(),
                    ChargeFurnaceType.BLOOMERY, 1, 1, 200, chargeCovered, first);
            charge(out, path, input, result, recipe.experience(),
                    ChargeFurnaceType.IRON_FURNACE, ore ? 3 : 1, ore ? 4 : 1, 300,
                    chargeCovered, first);
            charge(out, path, input, result, recipe.experience(),
                    ChargeFurnaceType.NETHER_FORGE, ore ? 3 : 1, ore ? 4 : 1, 200,
                    chargeCovered, first);
        }
    }

    private static void charge(List<RecipeHolder<?>> out, String path, Ingredient input,
                               ItemStackTemplate result, float experience, ChargeFurnaceType kind,
                               int in, int outCount, int cookingTime,
                               Map<ChargeFurnaceType, Set<Item>> covered, Item first) {
        // Coverage is checked per furnace type, so one type can be skipped while the others are
        // still generated.
        if (covered.get(kind).contains(first)) {
            return;
        }
        // The bloomery makes the iron product instead of iron ingots.
        if (kind == ChargeFurnaceType.BLOOMERY
                && result.item().is(Items.IRON_INGOT.builtInRegistryHolder())) {
            // The original count is kept. Only the item changes to the iron product.
            result = new ItemStackTemplate(IronProduct.get(), result.count());
        }
        // Components are kept and the count is scaled, so a result of 2 with outCount 4 gives 8.
        ItemStackTemplate scaled = new ItemStackTemplate(result.item(),
                result.count() * outCount, result.components());
        ChargeRecipe recipe = new ChargeRecipe(kind,
                List.of(new com.quatetec.mazusfurnaces.charge.SizedIngredient(input, in)),
                Optional.empty(), scaled, Optional.empty(), experience * in, cookingTime,
                METAL_TEMPERATURE);
        // The kind id in the path keeps the three charge recipes from one source apart.
        out.add(new RecipeHolder<>(key("generated/" + kind.id() + "/" + path), recipe));
    }

    private static ResourceKey<Recipe<?>> key(String path) {
        return ResourceKey.create(Registries.RECIPE, MazusFurnaces.id(path));
    }

    /** Metal: c:ingots or c:nuggets tag, or "ingot"/"nugget" in the item name. */
    private static boolean isMetal(ItemStackTemplate result) {
        // This is a substring match on the registry path, so any name containing ingot or nugget
        // counts as metal.
        String name = BuiltInRegistries.ITEM.getKey(result.item().value()).getPath();
        return result.item().is(INGOTS)
                || result.item().is(NUGGETS)
                || name.contains("ingot") || name.contains("nugget");
    }

    /** Item name ends in `_block`. */
    private static boolean isBlock(ItemStackTemplate result) {
        return BuiltInRegistries.ITEM.getKey(result.item().value()).getPath().endsWith("_block");
    }

    /**
     * Whether an input item is an ore: c:raw_materials/c:ores tag, `raw_` prefix,
     * `_ore` suffix or `_ore_` in the name.
     */
    private static boolean isOre(Item item) {
        String name = BuiltInRegistries.ITEM.getKey(item).getPath();
        ItemStack stack = new ItemStack(item);
        return stack.is(RAW_MATERIALS)
                || stack.is(ORES)
                || name.startsWith("raw_")
                || name.endsWith("_ore")
                || name.contains("_ore_");
    }

    private static void addItems(Set<Item> items, Ingredient ingredient) {
        ingredient.items().forEach(holder -> items.add(holder.value()));
    }

}

/*
 * Holds the mod's common settings: three options defined on a SimpleConfig named
 * mazusfurnaces-common and read through suppliers, plus in-memory set and save. Three Fabric
 * resource conditions read those suppliers, so data files can be kept or dropped depending on the
 * vanilla furnace mode and the netherite option. migrate rewrites the older boolean key in the
 * properties file as the enum key, and MazusFurnaces calls it first during initialization.
 */
package com.quatetec.mazusfurnaces;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.minecraft.resources.RegistryOps;

import org.jetbrains.annotations.Nullable;

public final class CommonConfig {

    /**
     * Backing store for every option below; set and save only delegate to it.
     */
    private static final SimpleConfig CONFIG =
            new SimpleConfig("mazusfurnaces-common");

    /** O que fazer com a fornalha vanilla. */
    public enum VanillaFurnace {
        /**
         * Only ITEM_ONLY and ALLOWED pass the FurnaceItem condition, and only ALLOWED makes
         * vanillaFurnaceWorks true.
         */
        GONE,
        ITEM_ONLY,
        ALLOWED
    }

    /**
     * Defaults to GONE, so a missing entry leaves the vanilla furnace uncraftable; as the option
     * text says, edits made in the file only take effect after a restart.
     */
    public static final Supplier<VanillaFurnace> VANILLA_FURNACE = CONFIG.defineEnum(
            "vanillaFurnace",
            VanillaFurnace.GONE,
            "GONE: a fornalha vanilla não pode ser fabricada.\n"
                    + "ITEM_ONLY: ela e o alto-forno podem ser fabricados, para as receitas de outros mods, mas não colocados no mundo.\n"
                    + "Nos dois, fornalha e alto-forno não fundem, as fornalhas que nascem em estruturas (vilas etc.) viram\n"
                    + "fornos de argila, e o defumador e o carrinho com fornalha usam o forno de argila.\n"
                    + "ALLOWED: tudo como no jogo vanilla.\n"
                    + "GONE: the vanilla furnace can't be crafted.\n"
                    + "ITEM_ONLY: it and the blast furnace can be crafted, for other mods' recipes, but not placed in the world.\n"
                    + "In both, furnaces and blast furnaces don't smelt, furnaces generated in structures (villages etc.)\n"
                    + "become clay kilns, and the smoker and the furnace minecart use the clay kiln.\n"
                    + "ALLOWED: everything as in vanilla.\n"
                    + "Na tela do jogo vale ao salvar; editando o arquivo, reinicie o jogo.\n"
                    + "In the config screen it applies on saving; when editing the file, restart the game.");
    /**
     * Defaults to true. KeepVanillaNetheriteIngot reads it inverted, so that condition passes only
     * when this option is false.
     */
    public static final Supplier<Boolean> REMOVE_VANILLA_NETHERITE_INGOT = CONFIG.define(
            "removeVanillaNetheriteIngot",
            true,
            "Remove a receita de bancada do lingote de netherite (passa a ser feito na forja do Nether).\n"
                    + "Remove the crafting-table netherite ingot recipe (it is made in the Nether Forge instead).\n"
                    + "Na tela do jogo vale ao salvar; editando o arquivo, reinicie o jogo.\n"
                    + "In the config screen it applies on saving; when editing the file, restart the game.");
    /**
     * When false, GeneratedRecipes.generate returns an empty list before looking at any recipe.
     */
    public static final Supplier<Boolean> GENERATE_RECIPES = CONFIG.define(
            "generateRecipes",
            true,
            "Gera receitas dos fornos a partir das receitas de fornalha e alto-forno de outros mods (e das comidas)"
                    + " / Generates kiln and furnace recipes from other mods' furnace and blast furnace recipes (and from foods)");

    private CommonConfig() {}

    // Valores atuais das opções que mexem nas receitas.
    public static java.util.List<Object> recipeOptions() {
        // Values are read fresh on each call and always in the same order (furnace mode, netherite
        // flag, generation flag), so two returned lists are equal only when all three options
        // match.
        return java.util.List.of(VANILLA_FURNACE.get(), REMOVE_VANILLA_NETHERITE_INGOT.get(),
                GENERATE_RECIPES.get());
    }

    /** Fornalha vanilla funcionando (ALLOWED): não em ITEM_ONLY nem em GONE. */
    public static boolean vanillaFurnaceWorks() {
        return VANILLA_FURNACE.get() == VanillaFurnace.ALLOWED;
    }

    // Chave antiga removeVanillaFurnace (true/false): vira vanillaFurnace (GONE/ALLOWED)
    // no arquivo, a menos que ele já tenha a chave nova.
    private static final Pattern OLD_KEY = Pattern.compile(
            "(?m)^([ \\t]*)removeVanillaFurnace[ \\t]*=[ \\t]*(true|false)");

    /**
     * Resolves the fixed properties file inside the Fabric config directory and migrates it.
     */
    static void migrate() {
        migrate(net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir()
                .resolve("mazusfurnaces-common.properties"));
    }

    public static void migrate(java.nio.file.Path file) {
        try {
            // No file means there is nothing to convert, so this returns without error.
            if (!java.nio.file.Files.isRegularFile(file)) {
                return;
            }
            String text = java.nio.file.Files.readString(file);
            var old = OLD_KEY.matcher(text);
            // Stops when the old key is absent, or when any line already sets vanillaFurnace, so a
            // second run or a file with both keys is left untouched. The successful find also
            // leaves group 2 ready for the next step.
            if (!old.find() || Pattern.compile("(?m)^[ \\t]*vanillaFurnace[ \\t]*=")
                    .matcher(text).find()) {
                return;
            }
            // true meant the furnace was removed, so it maps to GONE; false maps to ALLOWED, and
            // the migration never produces ITEM_ONLY.
            VanillaFurnace mode = old.group(2).equals("true")
                    ? VanillaFurnace.GONE
                    : VanillaFurnace.ALLOWED;
            // Only the first old entry is replaced, and group 1 keeps its indentation: "
            // removeVanillaFurnace = true" becomes "  vanillaFurnace=GONE", and any text after the
            // value on that line stays.
            java.nio.file.Files.writeString(file,
                    old.replaceFirst("$1vanillaFurnace=" + mode.name()));
        } catch (java.io.IOException e) {
            // Read and write failures are only logged, so startup goes on with the file unchanged.
            MazusFurnaces.LOGGER.warn(
                    "Mazu's Furnaces: could not update {}: {}", file, e.toString());
        }
    }

    /** Atualiza um valor da config em memória. */
    public static void set(String key, Object value) {
        // Changes only the in-memory value; call save to write it out.
        CONFIG.set(key, value);
    }

    /** Salva a config. */
    public static void save() {
        CONFIG.save();
    }

    // Condição de recurso: a fornalha vanilla funciona (ALLOWED).
    public static final class KeepVanillaFurnace implements ResourceCondition {
        public static final KeepVanillaFurnace INSTANCE = new KeepVanillaFurnace();
        /**
         * The unit codec holds no fields, so every decoded condition of this type is INSTANCE.
         */
        public static final ResourceConditionType<KeepVanillaFurnace> TYPE = ResourceConditionType
                .create(MazusFurnaces.id("keep_vanilla_furnace"), MapCodec.unit(INSTANCE));

        @Override
        public ResourceConditionType<?> getType() {
            return TYPE;
        }

        @Override
        public boolean test(@Nullable RegistryOps.RegistryInfoLookup registryLookup) {
            // The registry lookup is ignored; the result depends only on the current furnace mode.
            return vanillaFurnaceWorks();
        }
    }

    // Condição de recurso: o item da fornalha existe (ITEM_ONLY ou ALLOWED, não GONE).
    public static final class FurnaceItem implements ResourceCondition {
        public static final FurnaceItem INSTANCE = new FurnaceItem();
        public static final ResourceConditionType<FurnaceItem> TYPE = ResourceConditionType
                .create(MazusFurnaces.id("furnace_item"), MapCodec.unit(INSTANCE));

        @Override
        public ResourceConditionType<?> getType() {
            return TYPE;
        }

        @Override
        public boolean test(@Nullable RegistryOps.RegistryInfoLookup registryLookup) {
            // True for both ITEM_ONLY and ALLOWED.
            return VANILLA_FURNACE.get() != VanillaFurnace.GONE;
        }
    }

    // Condição de recurso: a receita de bancada do lingote de netherite fica.
    public static final class KeepVanillaNetheriteIngot implements ResourceCondition {
        public static final KeepVanillaNetheriteIngot INSTANCE = new KeepVanillaNetheriteIngot();
        public static final ResourceConditionType<KeepVanillaNetheriteIngot> TYPE = ResourceConditionType
                .create(MazusFurnaces.id("keep_vanilla_netherite_ingot"), MapCodec.unit(INSTANCE));

        @Override
        public ResourceConditionType<?> getType() {
            return TYPE;
        }

        @Override
        public boolean test(@Nullable RegistryOps.RegistryInfoLookup registryLookup) {
            return !REMOVE_VANILLA_NETHERITE_INGOT.get();
        }
    }
}

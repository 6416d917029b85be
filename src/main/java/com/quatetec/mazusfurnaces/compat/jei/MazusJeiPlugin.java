/*
 * Feeds JEI the mod's recipe data through the registration callbacks JEI calls on this plugin.
 * Categories, recipes, catalysts and click areas are tied together only by the RecipeType
 * instances from MazusRecipeTypes and SandMoldCategory.TYPE, so each must use the same instance.
 * The charge furnace parts loop over every ChargeFurnaceType value, giving one category, recipe
 * list and catalyst per kind. Recipes come from the client's current level through
 * ModRecipes.byType, so registerRecipes needs Minecraft.getInstance().level to be set when JEI
 * calls it. The GUI handlers ask the open screens for their side areas and recipe rectangles.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.charge.ChargeRecipe;
import com.quatetec.mazusfurnaces.charge.RecyclingRecipe;
import com.quatetec.mazusfurnaces.client.ChargeFurnaceScreen;
import com.quatetec.mazusfurnaces.client.KilnScreen;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The JEI plugin (fabric.mod.json's "jei_mod_plugin" entry point): the kiln, charge furnace, fuel and
 * sand mold categories with the recipes the client received, their kilns and furnaces as catalysts,
 * and the screens' side tabs and recipe click areas.
 */
public class MazusJeiPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        // The uid lives in the mod's own namespace.
        return MazusFurnaces.id("jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One gui helper is shared by all categories built here.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new KilnCategory(gui));
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            // A category is built for each kind, matching the per-kind recipe types used in
            // registerRecipes.
            registration.addRecipeCategories(new ChargeCategory(gui, kind));
        }
        // Fuel and sand mold categories are added after the charge categories.
        registration.addRecipeCategories(new FuelCategory(gui), new SandMoldCategory(gui));
    }

    static List<RecipeHolder<KilnRecipe>> kilnRecipes() {
        // List.copyOf turns the collection from byType into an unmodifiable list for JEI.
        return List.copyOf(ModRecipes.byType(Minecraft.getInstance().level, ModRegistries.KILN_RECIPE.get()));
    }

    /** The kind's recipes without the recycling ones, as the furnace screen lists them. */
    static List<RecipeHolder<ChargeRecipe>> chargeRecipes(ChargeFurnaceType kind) {
        // Recycling recipes are filtered out by their runtime class, so any recipe whose class
        // extends RecyclingRecipe is hidden too.
        return ModRecipes.byType(Minecraft.getInstance().level, kind.recipeType()).stream()
                .filter(holder -> !(holder.value() instanceof RecyclingRecipe)).toList();
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The type object passed here must be the one the kiln category declares, or the recipes
        // would not appear under it.
        registration.addRecipes(MazusRecipeTypes.KILN, kilnRecipes());
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            // Each kind's list goes only to that kind's type, so a recipe of one furnace never
            // shows under another.
            registration.addRecipes(MazusRecipeTypes.charge(kind), chargeRecipes(kind));
        }
        // Fuel entries come from FuelCategory itself rather than from the level's recipes.
        registration.addRecipes(MazusRecipeTypes.FUEL, FuelCategory.entries());
        // Sand mold recipes are read from the level like the kiln ones and copied the same way.
        registration.addRecipes(SandMoldCategory.TYPE, List.copyOf(ModRecipes.byType(Minecraft.getInstance().level,
                ModRegistries.SAND_MOLD_RECIPE.get())));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The pit kiln is shown by its earth lining, as in KilnCategory.
        registration.addRecipeCatalyst(ModRegistries.EARTH_LINING.get(), MazusRecipeTypes.KILN, MazusRecipeTypes.FUEL);
        // The clay kiln item is a catalyst for the same two categories as the earth lining.
        registration.addRecipeCatalyst(ModRegistries.CLAY_KILN_ITEM.get(), MazusRecipeTypes.KILN, MazusRecipeTypes.FUEL);
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            // Every furnace kind is a catalyst for its own charge category and also for the shared
            // fuel category.
            registration.addRecipeCatalyst(kind.item(), MazusRecipeTypes.charge(kind), MazusRecipeTypes.FUEL);
        }
        // The sand mold is tied to its own category only, not to fuel.
        registration.addRecipeCatalyst(ModRegistries.SAND_MOLD_ITEM.get(), SandMoldCategory.TYPE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Extra areas keep JEI's overlay clear of the kiln screen's side tabs.
        registration.addGuiContainerHandler(KilnScreen.class, new IGuiContainerHandler<KilnScreen>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(KilnScreen screen) {
                return screen.sideAreas();
            }

            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(KilnScreen screen, double mouseX, double mouseY) {
                // The mouse position is not consulted; the same single area is returned wherever
                // the cursor is.
                return List.of(area(screen.recipeArea(), MazusRecipeTypes.KILN));
            }
        });
        // Registered under ChargeFurnaceScreen, which serves every furnace kind.
        registration.addGuiContainerHandler(ChargeFurnaceScreen.class, new IGuiContainerHandler<ChargeFurnaceScreen>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(ChargeFurnaceScreen screen) {
                return screen.sideAreas();
            }

            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(ChargeFurnaceScreen screen, double mouseX,
                    double mouseY) {
                // The category is picked from the open menu's kind, so clicking in a bloomery
                // opens bloomery recipes and an iron furnace opens its own.
                return List.of(area(screen.recipeArea(), MazusRecipeTypes.charge(screen.getMenu().kind())));
            }
        });
    }

    private static IGuiClickableArea area(Rect2i rect, RecipeType<?> type) {
        // The rectangle's position and size pass through unchanged into a basic clickable area for
        // the given type.
        return IGuiClickableArea.createBasic(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), type);
    }
}

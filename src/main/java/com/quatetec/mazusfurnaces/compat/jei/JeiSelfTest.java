/*
 * Runs a one-shot client self-test of the JEI integration once a player and a level exist. After a
 * settle delay it checks recipe counts, layout building, focus lookups, vanilla tab visibility and
 * recipe transfer handlers, adding one report line per check. It then queues screen and screenshot
 * actions and runs one of them every fixed number of ticks from the end-of-tick callback. After
 * the last queued action it logs the report, writes it to jei-selftest.txt in the game directory
 * and stops the client. The report, the failure count, the tick count and the action queue are all
 * changed only from that tick callback.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import com.mojang.logging.LogUtils;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceMenu;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.client.ChargeFurnaceScreen;
import com.quatetec.mazusfurnaces.client.KilnScreen;
import com.quatetec.mazusfurnaces.kiln.KilnMenu;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.runtime.IJeiRuntime;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.slf4j.Logger;

/**
 * Autoteste do plug-in do JEI: depois que o mundo assenta, confere categorias, focos e botões de
 * transferência, tira um print de cada tela, grava o relatório em {@code jei-selftest.txt} e
 * fecha o jogo.
 */
final class JeiSelfTest {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Number of counted ticks before the checks run, which is about five seconds at the normal 20
     * ticks per second.
     */
    private static final int SETTLE_TICKS = 100;
    /**
     * Gap in ticks between queued actions, so each screen opened by one action is drawn for 25
     * ticks before the next action takes a screenshot.
     */
    private static final int SHOT_TICKS = 25;

    private final IJeiRuntime runtime;
    private final List<String> report = new ArrayList<>();
    private final List<Runnable> shots = new ArrayList<>();
    private int failures;
    private int tick;
    /**
     * Holds -1 until the actions are planned and 0 afterwards; it only marks that phase as
     * started, because the action index is derived from tick.
     */
    private int shot = -1;

    private JeiSelfTest(IJeiRuntime runtime) {
        this.runtime = runtime;
    }

    static void start(IJeiRuntime runtime) {
        JeiSelfTest test = new JeiSelfTest(runtime);
        // The test instance lives only in this listener; each call to start registers a separate,
        // independent test.
        ClientTickEvents.END_CLIENT_TICK.register(client -> test.onTick());
    }

    /**
     * The OK and FALHA prefixes are padded to the same width so report lines align; each failed
     * check adds to the count shown in the final summary.
     */
    private void check(boolean ok, String what) {
        report.add((ok ? "OK    " : "FALHA ") + what);
        if (!ok) failures++;
    }

    private void onTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Ticks without a player or level are not counted, so the settle delay begins only in a
        // world and pauses if the world goes away.
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        tick++;
        // Checks run exactly once; an unexpected runtime exception becomes a single failure, and
        // the actions are still planned so screenshots and the report follow.
        if (tick == SETTLE_TICKS) {
            try {
                runChecks();
            } catch (RuntimeException e) {
                LOGGER.error("[JEI autoteste] erro", e);
                check(false, "exceção: " + e);
            }
            planShots();
            shot = 0;
        }
        if (shot >= 0 && tick > SETTLE_TICKS && (tick - SETTLE_TICKS) % SHOT_TICKS == 0) {
            // Example: tick 125 gives index 0 and tick 150 gives index 1, so action n runs at tick
            // 100 + 25 × (n + 1); one interval after the last action, index equals the queue size
            // and finish runs.
            int index = (tick - SETTLE_TICKS) / SHOT_TICKS - 1;
            if (index < shots.size()) {
                shots.get(index).run();
            } else if (index == shots.size()) {
                finish(minecraft);
            }
        }
    }

    /**
     * Makes two checks: the lookup count must equal the plugin's own count and be nonzero, and
     * every recipe must yield a layout with no focus. A recipe whose layout throws is logged and
     * counted as not built, so the remaining recipes are still tried.
     */
    private <T> void checkCategory(RecipeType<T> type, int expected) {
        IRecipeManager manager = runtime.getRecipeManager();
        IRecipeCategory<T> category = manager.getRecipeCategory(type);
        List<T> recipes = manager.createRecipeLookup(type).get().toList();
        check(recipes.size() == expected && expected > 0,
                type.getUid() + ": " + recipes.size() + " receitas (esperado " + expected + ")");
        IFocusGroup empty = runtime.getJeiHelpers().getFocusFactory().getEmptyFocusGroup();
        int built = 0;
        for (T recipe : recipes) {
            try {
                if (manager.createRecipeLayoutDrawable(category, recipe, empty).isPresent()) {
                    built++;
                }
            } catch (RuntimeException e) {
                LOGGER.error("[JEI autoteste] layout de {} falhou", type.getUid(), e);
            }
        }
        check(built == recipes.size(),
                type.getUid() + ": layout montado em " + built + "/" + recipes.size());
    }

    /**
     * Returns the uids of the categories that JEI lists when the stack is focused in the given
     * role.
     */
    private Set<Identifier> categoriesFor(ItemStack stack, RecipeIngredientRole role) {
        IFocus<ItemStack> focus = runtime.getJeiHelpers().getFocusFactory()
                .createFocus(role, VanillaTypes.ITEM_STACK, stack);
        return runtime.getRecipeManager().createRecipeCategoryLookup().limitFocus(List.of(focus))
                .get().map(category -> category.getRecipeType().getUid())
                .collect(Collectors.toSet());
    }

    private void checkFocus(ItemStack stack, RecipeIngredientRole role, RecipeType<?> type) {
        Set<Identifier> found = categoriesFor(stack, role);
        // An input focus is reported as the item's uses, and any other role as its recipes.
        check(found.contains(type.getUid()),
                (role == RecipeIngredientRole.INPUT ? "usos de " : "receitas de ")
                        + stack.getItem() + " incluem " + type.getUid());
    }

    /**
     * Returns an empty Optional when JEI has no transfer handler for this menu and the category of
     * this type.
     */
    private <C extends AbstractContainerMenu, R> Optional<IRecipeTransferHandler<C, R>> handler(
            C menu, RecipeType<R> type) {
        IRecipeCategory<R> category = runtime.getRecipeManager().getRecipeCategory(type);
        return runtime.getRecipeTransferManager().getRecipeTransferHandler(menu, category);
    }

    /**
     * Runs in order: category counts against the plugin's recipe lists, focus lookups, vanilla tab
     * visibility, transfer handler presence, and finally the two transfer refusals.
     */
    private void runChecks() {
        report.add("Autoteste do plugin do JEI (Mazu's Furnaces)");

        checkCategory(MazusRecipeTypes.KILN, MazusJeiPlugin.kilnRecipes().size());
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            checkCategory(MazusRecipeTypes.charge(kind),
                    MazusJeiPlugin.chargeRecipes(kind).size());
        }
        checkCategory(MazusRecipeTypes.RECYCLING,
                RecyclingCategory.entries(MazusJeiPlugin.recyclingRecipes()).size());
        checkCategory(MazusRecipeTypes.FUEL, FuelCategory.entries().size());

        checkFocus(new ItemStack(Items.CLAY_BALL), RecipeIngredientRole.INPUT, MazusRecipeTypes.KILN);
        checkFocus(new ItemStack(Items.BRICK), RecipeIngredientRole.OUTPUT, MazusRecipeTypes.KILN);
        checkFocus(new ItemStack(Items.RAW_IRON), RecipeIngredientRole.INPUT,
                MazusRecipeTypes.charge(ChargeFurnaceType.BLOOMERY));
        checkFocus(new ItemStack(Items.IRON_INGOT), RecipeIngredientRole.OUTPUT,
                MazusRecipeTypes.charge(ChargeFurnaceType.IRON_FURNACE));
        checkFocus(new ItemStack(Items.NETHERITE_INGOT), RecipeIngredientRole.OUTPUT,
                MazusRecipeTypes.charge(ChargeFurnaceType.NETHER_FORGE));
        checkFocus(new ItemStack(Items.IRON_PICKAXE), RecipeIngredientRole.INPUT,
                MazusRecipeTypes.RECYCLING);
        checkFocus(new ItemStack(Items.CHAINMAIL_HELMET), RecipeIngredientRole.INPUT,
                MazusRecipeTypes.RECYCLING);
        checkFocus(new ItemStack(Items.CHARCOAL), RecipeIngredientRole.INPUT,
                MazusRecipeTypes.FUEL);
        checkFocus(new ItemStack(Items.DIAMOND_ORE), RecipeIngredientRole.INPUT,
                MazusRecipeTypes.KILN);

        // A category lookup without a focus lists every visible category; smelting and blasting
        // must be absent while smoking stays.
        Set<Identifier> visible = runtime.getRecipeManager().createRecipeCategoryLookup().get()
                .map(category -> category.getRecipeType().getUid()).collect(Collectors.toSet());
        check(!visible.contains(RecipeTypes.SMELTING.getUid())
                        && !visible.contains(RecipeTypes.BLASTING.getUid()),
                "abas de fornalha e alto-forno vanilla escondidas");
        check(visible.contains(RecipeTypes.SMOKING.getUid()), "aba do defumador continua");

        Minecraft minecraft = Minecraft.getInstance();
        // These menus are built with container id 0 only so handlers can be looked up and
        // transfers tried against them; they are never opened.
        KilnMenu clay = KilnMenu.clayKiln(0, minecraft.player.getInventory());
        KilnMenu pit = KilnMenu.pitKiln(0, minecraft.player.getInventory());
        check(handler(clay, MazusRecipeTypes.KILN).isPresent(), "botão + no forno de argila");
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            ChargeFurnaceMenu menu = kind.menuType().create(0, minecraft.player.getInventory());
            check(handler(menu, MazusRecipeTypes.charge(kind)).isPresent(),
                    "botão + na " + kind.id());
        }

        // Takes the first kiln recipe tied to pit_kiln and the first recipe above 700 degrees; if
        // either is missing, its check is skipped rather than failed.
        Optional<RecipeHolder<KilnRecipe>> pitOnly = MazusJeiPlugin.kilnRecipes().stream()
                .filter(holder -> holder.value().getKiln()
                        .filter(kiln -> "pit_kiln".equals(kiln)).isPresent())
                .findFirst();
        Optional<RecipeHolder<KilnRecipe>> hot = MazusJeiPlugin.kilnRecipes().stream()
                .filter(holder -> holder.value().getMinTemperature() > 700)
                .findFirst();
        // With maxTransfer and doTransfer both false, transferRecipe only validates, and a
        // non-null result is an error, so non-null counts as the expected refusal; a missing
        // handler maps to false and fails the check.
        pitOnly.ifPresent(recipe -> check(
                handler(clay, MazusRecipeTypes.KILN).map(h -> h.transferRecipe(clay, recipe,
                        emptySlots(), minecraft.player, false, false) != null).orElse(false),
                "receita da cova recusada no forno de argila"));
        hot.ifPresent(recipe -> check(
                handler(pit, MazusRecipeTypes.KILN).map(h -> h.transferRecipe(pit, recipe,
                        emptySlots(), minecraft.player, false, false) != null).orElse(false),
                "receita de " + recipe.value().getMinTemperature()
                        + " °C recusada na cova"));
    }

    private static IRecipeSlotsView emptySlots() {
        // The method reference implements the view's abstract method with an empty list, giving a
        // slots view with no slots.
        return List::of;
    }

    /**
     * Queues two actions: open the recipe GUI on the type, then take the screenshot one interval
     * later.
     */
    private void showAndShoot(RecipeType<?> type, String name) {
        shots.add(() -> runtime.getRecipesGui().showTypes(List.of(type)));
        shots.add(() -> screenshot(name));
    }

    /**
     * Queues 2 × (3 + number of charge furnace types) + 5 actions: a show-and-shoot pair per
     * category, then open-and-shoot pairs for the clay kiln and iron furnace screens, and a final
     * close.
     */
    private void planShots() {
        Minecraft minecraft = Minecraft.getInstance();
        showAndShoot(MazusRecipeTypes.KILN, "jei-kiln");
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            showAndShoot(MazusRecipeTypes.charge(kind), "jei-" + kind.id());
        }
        showAndShoot(MazusRecipeTypes.RECYCLING, "jei-recycling");
        showAndShoot(MazusRecipeTypes.FUEL, "jei-fuel");
        shots.add(() -> minecraft.gui.setScreen(new KilnScreen(
                KilnMenu.clayKiln(0, minecraft.player.getInventory()),
                minecraft.player.getInventory(),
                Component.translatable("block.mazusfurnaces.clay_kiln"))));
        shots.add(() -> screenshot("jei-screen-clay_kiln"));
        shots.add(() -> minecraft.gui.setScreen(new ChargeFurnaceScreen(
                ChargeFurnaceMenu.ironFurnace(0, minecraft.player.getInventory()),
                minecraft.player.getInventory(),
                Component.translatable("block.mazusfurnaces.iron_furnace"))));
        shots.add(() -> screenshot("jei-screen-iron_furnace"));
        // The screen is closed as the last action, so finish runs one interval later with no
        // screen open.
        shots.add(() -> minecraft.gui.setScreen(null));
    }

    private void screenshot(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        // Saves the main render target at scale 1 under the game directory; the result message is
        // ignored, so the report line below is added even if saving fails.
        Screenshot.grab(minecraft.gameDirectory, name + ".png",
                minecraft.gameRenderer.mainRenderTarget(), 1, message -> { });
        report.add("print " + name + ".png");
    }

    private void finish(Minecraft minecraft) {
        // The summary line goes last, after every check and screenshot line.
        report.add(failures == 0 ? "RESULTADO: tudo certo" : "RESULTADO: " + failures + " falha(s)");
        String text = String.join(System.lineSeparator(), report) + System.lineSeparator();
        LOGGER.info("[JEI autoteste]{}{}", System.lineSeparator(), text);
        try {
            // A failed write is only logged; the client stops either way.
            Files.writeString(Path.of(minecraft.gameDirectory.getPath(), "jei-selftest.txt"), text);
        } catch (IOException e) {
            LOGGER.error("[JEI autoteste] não gravou o relatório", e);
        }
        minecraft.stop();
    }
}

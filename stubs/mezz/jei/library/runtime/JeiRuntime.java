// Stand-in for JEI (not served by any registry): the runtime: runs each plugin's registration steps, keeps the categories, recipes, catalysts and screen handlers, and lays a recipe out through its category into the GUI recorder.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Gathers what plugins register in four passes (categories, then recipes, catalysts and screen
 * handlers) and gives it back to the host as copies. Recipes and catalysts are accepted only for a
 * type whose category was already added, so categories have to come first. One object serves as
 * every registration, helper and GUI helper it hands out, and it draws a single recipe through its
 * category into a GUI recorder.
 */
public final class JeiRuntime implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper {
    private final Map<Identifier, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<Identifier, List<Object>> recipes = new HashMap<>();
    private final Map<Identifier, List<Item>> catalysts = new HashMap<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> handlers = new LinkedHashMap<>();

    private JeiRuntime() {}

    /** Host: starts JEI with the plugins the loader lists under "jei_mod_plugin", step by step for all plugins. */
    public static JeiRuntime start(List<IModPlugin> plugins) {
        JeiRuntime jei = new JeiRuntime();
        plugins.forEach(plugin -> plugin.registerCategories(jei));
        plugins.forEach(plugin -> plugin.registerRecipes(jei));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(jei));
        plugins.forEach(plugin -> plugin.registerGuiHandlers(jei));
        return jei;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            if (categories.putIfAbsent(category.getRecipeType().getUid(), category) != null) {
                throw new IllegalArgumentException("Two categories of type " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        category(recipeType);
        for (T recipe : list) {
            if (!recipeType.getRecipeClass().isInstance(recipe)) {
                throw new IllegalArgumentException(recipe + " is no recipe of type " + recipeType.getUid());
            }
        }
        recipes.computeIfAbsent(recipeType.getUid(), uid -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addRecipeCatalyst(Item item, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            category(type);
            catalysts.computeIfAbsent(type.getUid(), uid -> new ArrayList<>()).add(item);
        }
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
            IGuiContainerHandler<T> handler) {
        handlers.put(guiClass, handler);
    }

    @Override
    public IDrawable createDrawableItemLike(Item item) {
        return (graphics, x, y) -> graphics.item(new ItemStack(item), x, y);
    }

    @Override
    public IDrawable getSlotDrawable() {
        return sprite("slot", 18, 18);
    }

    private static IDrawable sprite(String name, int width, int height) {
        Identifier id = Identifier.fromNamespaceAndPath("jei", name);
        return (graphics, x, y) -> graphics.blitSprite(RenderPipelines.GUI_TEXTURED, id, x, y, width, height);
    }

    /** Host: the categories, in the order they were added. */
    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories.values());
    }

    @SuppressWarnings("unchecked")
    private <T> IRecipeCategory<T> category(RecipeType<T> type) {
        IRecipeCategory<?> category = categories.get(type.getUid());
        if (category == null) {
            throw new IllegalArgumentException("No category of type " + type.getUid());
        }
        return (IRecipeCategory<T>) category;
    }

    /** Host: the recipes added for the type. */
    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) List.copyOf(recipes.getOrDefault(type.getUid(), List.of()));
    }

    /** Host: the items shown as running the type's recipes. */
    public List<Item> catalysts(RecipeType<?> type) {
        return List.copyOf(catalysts.getOrDefault(type.getUid(), List.of()));
    }

    /** Host: the screen's extra areas, from every handler of its class or a superclass. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Rect2i> extraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> areas = new ArrayList<>();
        handlers.forEach((type, handler) -> {
            if (type.isInstance(screen)) areas.addAll(((IGuiContainerHandler) handler).getGuiExtraAreas(screen));
        });
        return areas;
    }

    /** Host: the click areas under the mouse (relative to the screen image's left and top). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<IGuiClickableArea> clickableAreas(AbstractContainerScreen<?> screen, double guiMouseX, double guiMouseY) {
        List<IGuiClickableArea> found = new ArrayList<>();
        handlers.forEach((type, handler) -> {
            if (!type.isInstance(screen)) return;
            for (Object o : ((IGuiContainerHandler) handler).getGuiClickableAreas(screen, guiMouseX, guiMouseY)) {
                Rect2i r = ((IGuiClickableArea) o).getArea();
                if (guiMouseX >= r.getX() && guiMouseX < r.getX() + r.getWidth()
                        && guiMouseY >= r.getY() && guiMouseY < r.getY() + r.getHeight()) {
                    found.add((IGuiClickableArea) o);
                }
            }
        });
        return found;
    }

    /**
     * Host: lays the recipe out through its category (setRecipe, then createRecipeExtras) and draws it
     * into the recorder with the recipe area's corner at 0,0 as at the first tick: each slot's background and
     * first stack, the extras, then the category's draw; the mouse over a slot sets the slot's tooltip, elsewhere
     * the category's.
     */
    public <T> void draw(RecipeType<T> type, T recipe, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        IRecipeCategory<T> category = category(type);
        // JEI passes the ingredients the player looked up here, but this stub always passes an
        // empty group, so a category never sees a focus.
        IFocusGroup focuses = new IFocusGroup() {};
        List<Slot> slots = new ArrayList<>();
        // The role argument is dropped here and a slot keeps only its position, whereas JEI
        // records each slot's role as input, output or render-only.
        category.setRecipe((role, x, y) -> {
            Slot slot = new Slot(x, y);
            slots.add(slot);
            return slot;
        }, recipe, focuses);
        List<Placed> extras = new ArrayList<>();
        category.createRecipeExtras(new IRecipeExtrasBuilder() {
            public void addDrawable(IDrawable drawable, int x, int y) {
                extras.add(new Placed(drawable).setPosition(x, y));
            }

            public Placed addRecipeArrow() {
                return add(sprite("recipe_arrow", 24, 17));
            }

            // The ticksPerCycle argument is ignored, so the arrow is drawn still, whereas JEI
            // fills it over each cycle.
            public Placed addAnimatedRecipeArrow(int ticksPerCycle) {
                return addRecipeArrow();
            }

            // The cookTime argument is ignored, so the flame is drawn full and still, whereas JEI
            // burns it down over the cook time.
            public Placed addAnimatedRecipeFlame(int cookTime) {
                return add(sprite("flame", 14, 14));
            }

            private Placed add(IDrawable drawable) {
                Placed placed = new Placed(drawable);
                extras.add(placed);
                return placed;
            }
        }, recipe, focuses);
        for (Slot slot : slots) {
            slot.draw(graphics);
        }
        extras.forEach(placed -> placed.drawable.draw(graphics, placed.x, placed.y));
        IRecipeSlotsView view = new IRecipeSlotsView() {};
        category.draw(recipe, view, graphics, mouseX, mouseY);
        List<Component> tooltip = new ArrayList<>();
        Slot hovered = slots.stream().filter(slot -> mouseX >= slot.x && mouseX < slot.x + 16
                && mouseY >= slot.y && mouseY < slot.y + 16).findFirst().orElse(null);
        if (hovered != null) {
            hovered.shown().ifPresent(stack -> tooltip.add(stack.getHoverName()));
            hovered.callbacks.forEach(callback -> callback.onRichTooltip(hovered, tooltip::add));
        } else {
            category.getTooltip(tooltip::add, recipe, view, mouseX, mouseY);
        }
        if (!tooltip.isEmpty()) {
            graphics.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }

    private static final class Placed implements IPlaceable<Placed> {
        final IDrawable drawable;
        int x;
        int y;

        Placed(IDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Placed setPosition(int xPos, int yPos) {
            x = xPos;
            y = yPos;
            return this;
        }
    }

    private static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        final int x;
        final int y;
        private String background;
        private int size;
        private final List<ItemStack> stacks = new ArrayList<>();
        final List<IRecipeSlotRichTooltipCallback> callbacks = new ArrayList<>();

        Slot(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Slot setStandardSlotBackground() {
            background = "slot";
            size = 18;
            return this;
        }

        public Slot setOutputSlotBackground() {
            background = "output_slot";
            size = 26;
            return this;
        }

        public Slot addIngredients(Ingredient ingredient) {
            return addItemStacks(ingredient.items().map(ItemStack::new).toList());
        }

        public Slot addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        public Slot addItemStacks(List<ItemStack> list) {
            stacks.addAll(list);
            return this;
        }

        public Slot addItemLike(Item item) {
            return addItemStack(new ItemStack(item));
        }

        public Slot addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            callbacks.add(callback);
            return this;
        }

        /** The first stack, the one shown at the first tick. */
        Optional<ItemStack> shown() {
            return stacks.stream().filter(stack -> !stack.isEmpty()).findFirst();
        }

        /** The background centred on the 16x16 item, then the first stack (JEI cycles through the stacks in time). */
        void draw(GuiGraphicsExtractor graphics) {
            if (background != null) {
                sprite(background, size, size).draw(graphics, x - (size - 16) / 2, y - (size - 16) / 2);
            }
            shown().ifPresent(stack -> {
                graphics.item(stack, x, y);
                graphics.itemDecorations(Minecraft.getInstance().font, stack, x, y);
            });
        }
    }
}

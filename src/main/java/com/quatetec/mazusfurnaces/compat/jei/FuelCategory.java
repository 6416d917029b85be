/*
 * Lists kiln fuels in JEI, one page per fuel item, showing the furnaces that accept it and its
 * maximum temperature, burn time and heat rate. entries() builds the pages by scanning the item
 * registry. setRecipe tests each page's item against a fixed furnace list and places the accepting
 * furnaces flush right, and draw prints the fuel's stats beside the fuel slot.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.client.ClientConfig;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The kiln fuel table as recipes: one page per fuel — the fuel, every furnace that accepts it, and its stats. */
public class FuelCategory implements IRecipeCategory<FuelCategory.Entry> {

    /**
     * At 36 pixels high, the page holds three text rows 11 pixels apart, at y 2, 13 and 24, beside
     * the fuel slot.
     */
    static final int WIDTH = 176, HEIGHT = 36;

    /** One page = one item + its {@link KilnFuel}. */
    public record Entry(Item item, KilnFuel fuel) {}

    /** Every registered item that has a kiln fuel entry, sorted by max temperature, then by id. */
    static List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // Items for which KilnFuel.of returns null are left out; the fuel data is looked up
            // once here and carried in the Entry.
            KilnFuel fuel = KilnFuel.of(new ItemStack(item));
            if (fuel != null) {
                entries.add(new Entry(item, fuel));
            }
        }
        // Pages are sorted by ascending max temperature; on a tie the registry id string decides,
        // so fuels with equal temperatures appear in id order.
        entries.sort(Comparator.comparingInt((Entry e) -> e.fuel().maxTemperature())
                .thenComparing(e -> BuiltInRegistries.ITEM.getKey(e.item()).toString()));
        return entries;
    }

    /** A furnace item plus the spec that decides which fuels it accepts. */
    private record Furnace(Item item, KilnSpec spec) {}

    /** Every furnace that can be listed as accepting a fuel. */
    private static List<Furnace> furnaces() {
        List<Furnace> furnaces = new ArrayList<>();
        // The earth lining is judged by the pit spec and the clay kiln item by the upgraded clay
        // spec; each ChargeFurnaceType adds one entry using spec(true).
        furnaces.add(new Furnace(ModRegistries.EARTH_LINING.get(), KilnSpec.PIT));
        furnaces.add(new Furnace(ModRegistries.CLAY_KILN_ITEM.get(), KilnSpec.CLAY_UPGRADED));
        for (ChargeFurnaceType kind : ChargeFurnaceType.values()) {
            furnaces.add(new Furnace(kind.item(), kind.spec(true)));
        }
        // The order of this list is the left-to-right order of the furnace icons in setRecipe.
        return furnaces;
    }

    private final IDrawable icon;

    public FuelCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(Items.CHARCOAL);
    }

    @Override
    public RecipeType<Entry> getRecipeType() {
        return MazusRecipeTypes.FUEL;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.mazusfurnaces.fuel");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Entry entry, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 9)
                .setStandardSlotBackground().addItemLike(entry.item());

        // right-aligned: placed from the last furnace leftwards, so the list reads left to right
        ItemStack stack = new ItemStack(entry.item());
        int x = 159;
        // Acceptance is tested on a one-item stack of the page's item, built once above.
        List<Furnace> accepting = furnaces().stream().filter(f -> f.spec().acceptsFuel(stack)).toList();
        // Walking backwards from x 159 in 17-pixel steps keeps the last furnace at the right edge;
        // three accepting furnaces land at 125, 142 and 159.
        for (int i = accepting.size() - 1; i >= 0; i--) {
            Furnace furnace = accepting.get(i);
            IRecipeSlotBuilder slot = builder
                    .addSlot(RecipeIngredientRole.RENDER_ONLY, x, 1)
                    .addItemStack(new ItemStack(furnace.item()));
            // The clay kiln is listed under the upgraded spec, but this check compares against the
            // plain clay spec, so a fuel the kiln accepts can still get the overheat line.
            if (furnace.item() == ModRegistries.CLAY_KILN_ITEM.get()
                    && entry.fuel().maxTemperature() > KilnSpec.CLAY.maxTemperature()) {
                // fuel burns hotter than the plain clay kiln can take
                slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("gui.mazusfurnaces.heat.overheats").withStyle(ChatFormatting.RED)));
            }
            x -= 17;
        }
    }

    @Override
    public void draw(Entry entry, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        KilnFuel fuel = entry.fuel();
        // The max temperature goes through ClientConfig.format and the burn time through
        // JeiText.seconds before they are inserted into the translated labels.
        JeiText.draw(graphics, Component.translatable("jei.mazusfurnaces.fuel.max",
                ClientConfig.format(fuel.maxTemperature())), 24, 2, JeiText.HOT);
        JeiText.draw(graphics, Component.translatable("jei.mazusfurnaces.fuel.burn",
                JeiText.seconds(fuel.burnTime())), 24, 13, JeiText.MUTED);
        // Locale.ROOT keeps a dot as the decimal mark and two decimal places in every client
        // locale, so a rate of 1.5 shows as "1.50".
        JeiText.draw(graphics, Component.translatable("jei.mazusfurnaces.fuel.rate",
                String.format(Locale.ROOT, "%.2f", fuel.heatRate())), 24, 24, JeiText.MUTED);
    }
}

/*
 * Draws the shared kiln screen: the main container window, a thermometer bar with markers, and two
 * side tabs that open a heat panel or a paged recipe grid to the left of the window. Opening a tab
 * moves the window right so the panel fits on screen. Subclasses supply the kiln spec,
 * temperatures, progress art and recipe list. The recipe list is grouped into grid buttons and
 * rebuilt when the spec's maximum temperature changes. The same position math drives drawing,
 * tooltips and mouse hit tests, so they stay in step. Clicking a craftable recipe sends a
 * placement request to the server.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;
import com.quatetec.mazusfurnaces.kiln.PlaceKilnRecipePayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Kiln GUI base with recipe-book style side tabs for heat info and recipes.
 */
public abstract class TabbedKilnScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    /**
     * Side tab state; NONE means both tabs are closed and no panel is drawn.
     */
    private enum Tab {
    	NONE,
    	HEAT,
    	RECIPES
    }

    /**
     * Static, so the open tab is shared by every kiln screen and stays chosen when the screen is
     * closed and another kiln is opened.
     */
    private static Tab openTab = Tab.NONE;

    /**
     * One recipe as shown in the grid; inputs and counts are parallel lists, so counts.get(i) is
     * how many items must match inputs.get(i).
     */
    protected record RecipeEntry(ResourceKey<Recipe<?>> id, String group, int minTemperature, int cookingTime,
		List<Ingredient> inputs, List<Integer> counts, Optional<Ingredient> fuel, ItemStack result,
		ItemStack byproduct, float chance) { }

	/**
	 * One grid cell; all recipes that share a group, or a single recipe with no group, in sorted
	 * order.
	 */
	private record Button(List<RecipeEntry> variants) {}

	private static final Identifier THERMOMETER = MazusFurnaces.id("textures/gui/temperature.png");
	private static final Identifier THERMOMETER_ICON =
			MazusFurnaces.id("textures/gui/thermometer_icon.png");
	private static final Identifier SLOT_CRAFTABLE =
			Identifier.withDefaultNamespace("recipe_book/slot_craftable");
	private static final Identifier SLOT_UNCRAFTABLE =
			Identifier.withDefaultNamespace("recipe_book/slot_uncraftable");
	private static final Identifier SLOT_MANY_CRAFTABLE =
			Identifier.withDefaultNamespace("recipe_book/slot_many_craftable");
	private static final Identifier SLOT_MANY_UNCRAFTABLE =
			Identifier.withDefaultNamespace("recipe_book/slot_many_uncraftable");
	private static final Identifier PAGE_FORWARD =
			Identifier.withDefaultNamespace("recipe_book/page_forward");
	private static final Identifier PAGE_FORWARD_HIGHLIGHTED =
			Identifier.withDefaultNamespace("recipe_book/page_forward_highlighted");
	private static final Identifier PAGE_BACKWARD =
			Identifier.withDefaultNamespace("recipe_book/page_backward");
	private static final Identifier PAGE_BACKWARD_HIGHLIGHTED =
			Identifier.withDefaultNamespace("recipe_book/page_backward_highlighted");

	/**
	 * Top of the thermometer scale in degrees when the kiln cannot overheat; SCALE_MAX_OVERHEAT is
	 * used instead when it can, so readings above the limit still fit.
	 */
	private static final float SCALE_MAX = 1300.0F;
	private static final float SCALE_MAX_OVERHEAT = 1800.0F;
	private static final int BAR_W = 8;
	private static final int BAR_H = 52;
	/**
	 * Inner fill height, one pixel of border above and below the 52-pixel bar.
	 */
	private static final int FILL_H = BAR_H - 2;

	private static final int TAB_W = 28;
	private static final int TAB_H = 24;
	/**
	 * Tabs tuck 3 pixels under the main window's left edge.
	 */
	private static final int TAB_OVERLAP = 3;
	private static final int PANEL_W = 150;
	private static final int BUTTON = 25;
	private static final int COLUMNS = 5;
	/**
	 * Five columns by four rows of 25-pixel buttons per page.
	 */
	private static final int PER_PAGE = 20;

	private static final int GRID_X = 12;
	private static final int GRID_Y = 20;
	private static final int PAGE_Y = 125;
	private static final int PAGE_BACK_X = 38;
	private static final int PAGE_FORWARD_X = 100;

	/**
	 * Opaque ARGB colours used for heat panel text, passed through ink() before drawing.
	 */
	protected static final int TEXT = 0xFF404040;
	protected static final int MUTED = 0xFF8B8B8B;
	protected static final int OK = 0xFF2E7D32;
	protected static final int WARN = 0xFFB86E00;
	protected static final int BAD = 0xFFB71C1C;

    /**
     * Parallel to FUEL_KEYS: the item at each index is the fuel shown in a heat panel row and the
     * key at the same index is its label, so both arrays must keep the same order and length.
     */
    private static final Item[] FUEL_ICONS = { Items.STICK, Items.OAK_LOG, Items.CHARCOAL, Items.COAL,
		Items.MAGMA_BLOCK, Items.LAVA_BUCKET, Items.BLAZE_ROD };
    private static final String[] FUEL_KEYS = { "gui.mazusfurnaces.fuel.light", "gui.mazusfurnaces.fuel.wood",
		"gui.mazusfurnaces.fuel.charcoal", "gui.mazusfurnaces.fuel.coal", "gui.mazusfurnaces.fuel.magma",
		"gui.mazusfurnaces.fuel.lava", "gui.mazusfurnaces.fuel.blaze" };

	/**
	 * Recipes from loadRecipes; buttons holds them after filtering, sorting and grouping.
	 */
	private List<RecipeEntry> entries = List.of();
	/**
	 * Spec maximum temperature the buttons were built for; -1 forces a build before any spec value
	 * has been seen.
	 */
	private int buttonsBuiltFor = -1;
	private List<Button> buttons = List.of();
	private int page;

	protected TabbedKilnScreen(M menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	protected TabbedKilnScreen(M menu, Inventory inventory, Component title, int imageHeight) {
		super(menu, inventory, title, 176, imageHeight);
	}

	protected TabbedKilnScreen(M menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
		super(menu, inventory, title, imageWidth, imageHeight);
	}


	protected abstract ScreenArt.Theme theme();
	
	protected boolean isBigSlot(Slot slot) { return false; }
	
	protected boolean isUpgradeSlot(Slot slot) { return false; }

	private static int ink(int color) {
		return ScreenArt.ink(color);
	}

	protected abstract int barX();

	protected int barY() { return 17; }

	protected abstract KilnSpec spec();
	protected abstract int temperature();
	protected abstract int recipeMinTemperature();
	protected abstract int heatCeiling();

	protected abstract void renderProgress(GuiGraphicsExtractor graphics, int x, int y);

	protected abstract HeatLine extraHeatLine();

	protected abstract List<RecipeEntry> loadRecipes(Level level);

	protected abstract boolean isRecipeSource(Slot slot);

	protected record HeatLine(String labelKey, String value, int color) {}

    protected int fuelBonus() {
		return 0;
	}

	protected boolean canOverheat() {
		return false;
	}

	@Nullable
	protected HeatLine wearLine() {
		return null;
	}

	@Override
	protected void init() {
		super.init();
		// Centres the title across the window width.
		titleLabelX = (imageWidth - font.width(title)) / 2;
		// Recipes need a level, so without one the list and buttons stay empty until reloadRecipes
		// is called.
		if (minecraft != null && minecraft.level != null) {
			entries = loadRecipes(minecraft.level);
			buildButtons(entries);
		}
		updatePosition();
	}

	/**
	 * Lets subclasses refresh the list when their recipes change; rebuilding also returns to the
	 * first page.
	 */
	protected void reloadRecipes() {
		if (minecraft != null && minecraft.level != null) {
			entries = loadRecipes(minecraft.level);
			buildButtons(entries);
		}
	}

	/**
	 * Drops recipes hotter than reachableMax(), sorts by minimum temperature and then id text, and
	 * groups by recipe group. The LinkedHashMap keeps each group at the place of its coolest
	 * member. An empty group gets the key "#" plus the id, so ungrouped recipes each get their own
	 * button.
	 */
	private void buildButtons(List<RecipeEntry> entries) {
		buttonsBuiltFor = spec().maxTemperature();
		page = 0;
		List<RecipeEntry> sorted = new ArrayList<>(entries.stream()
				.filter(e -> e.minTemperature() <= reachableMax()).toList());
		sorted.sort(Comparator.comparingInt(RecipeEntry::minTemperature)
				.thenComparing(e -> e.id().toString()));
		Map<String, List<RecipeEntry>> grouped = new LinkedHashMap<>();
		for (RecipeEntry entry : sorted) {
			String key = entry.group().isEmpty() ? "#" + entry.id() : entry.group();
			grouped.computeIfAbsent(key, k -> new ArrayList<>()).add(entry);
		}
		buttons = grouped.values().stream().map(Button::new).toList();
	}

	/**
	 * With a tab open the window is pushed right by the panel plus the visible tab width (150 + 28
	 * - 3 = 175). Example: width 480, imageWidth 176 gives leftPos (480-176-175)/2+175 = 239 and
	 * the panel starts at x 64. On a 300-wide screen the formula gives 150, and Math.max raises it
	 * to 175 so the panel starts at x 0 rather than off screen.
	 */
	private void updatePosition() {
		leftPos = (width - imageWidth) / 2;
		if (openTab != Tab.NONE) {
			int extra = PANEL_W + TAB_W - TAB_OVERLAP;
			leftPos = Math.max(extra, (width - imageWidth - extra) / 2 + extra);
		}
	}

	private int tabX() {
		return leftPos - TAB_W + TAB_OVERLAP;
	}

	private int tabY(Tab tab) {
		// HEAT sits 6 pixels below the window top; RECIPES one tab height plus 2 further down.
		return topPos + 6 + (tab == Tab.HEAT ? 0 : TAB_H + 2);
	}

	private int panelX() {
		return tabX() - PANEL_W;
	}

	/**
	 * Rectangles covered by both tabs and, when a tab is open, the full-height panel, for outside
	 * code that must keep clear of them.
	 */
	public List<Rect2i> sideAreas() {
		List<Rect2i> areas = new ArrayList<>();
		areas.add(new Rect2i(tabX(), tabY(Tab.HEAT), TAB_W, TAB_H));
		areas.add(new Rect2i(tabX(), tabY(Tab.RECIPES), TAB_W, TAB_H));
		if (openTab != Tab.NONE) areas.add(new Rect2i(panelX(), topPos, PANEL_W, imageHeight));
		return areas;
	}

	/**
	 * Ceiling division with a floor of one page: 0 buttons give 1 page, 21 give 2.
	 */
	private int pages() {
		return Math.max(1, (buttons.size() + PER_PAGE - 1) / PER_PAGE);
	}

	/**
	 * Whole seconds of game time, which step the variant and ingredient cycling once per second; 0
	 * without a level.
	 */
	private long cycle() {
		return minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() / 20L : 0L;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Tooltips are added after the base rendering so they appear above it.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		renderOwnTooltips(graphics, mouseX, mouseY);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		int x = leftPos;
		int y = topPos;

		// Rebuilds the grid when the spec's maximum temperature changes while the screen is open,
		// so recipes that became reachable or unreachable show up or drop out.
		if (spec().maxTemperature() != buttonsBuiltFor) {
			buildButtons(entries);
		}

		// Unselected tabs go first so the main window covers their overlapping edge; the selected
		// tab is drawn after the window at the end of this method so it joins the window.
		for (Tab t : new Tab[] { Tab.HEAT, Tab.RECIPES }) {
			if (t != openTab) drawTab(graphics, t, false);
		}

		if (openTab != Tab.NONE) {
			int px = panelX();
			ScreenArt.panel(graphics, theme(), px, y, PANEL_W, imageHeight);
			if (openTab == Tab.HEAT) renderHeatPanel(graphics);
			else renderRecipePanel(graphics, mouseX, mouseY);
		}

		ScreenArt.panel(graphics, theme(), x, y, imageWidth, imageHeight);
		renderBackdrop(graphics, x, y);
		for (Slot slot : menu.slots) {
			if (!slot.isActive()) continue;
			// Big slots get a 26-pixel frame offset by 5 around the slot position; normal slots
			// get an 18-pixel frame offset by 1.
			if (isBigSlot(slot)) { ScreenArt.slot(graphics, theme(), x + slot.x - 5, y + slot.y - 5, 26); continue; }
			if (isUpgradeSlot(slot)) { ScreenArt.upgradeSlot(graphics, theme(), x + slot.x - 1, y + slot.y - 1); continue; }
			ScreenArt.slot(graphics, theme(), x + slot.x - 1, y + slot.y - 1, 18);
		}
		if (openTab != Tab.NONE) drawTab(graphics, openTab, true);

		renderProgress(graphics, x, y);

		int barX = x + barX();
		int barY = y + barY();
		// The thermometer texture is 32x64, with the empty bar at u 0 and the fill strip at u 8.
		graphics.blit(RenderPipelines.GUI_TEXTURED, THERMOMETER, barX, barY, 0.0F, 0.0F, BAR_W, BAR_H, 32, 64);
		// Fraction of the scale, rounded up to whole pixels. Example: 650 degrees on the 1300
		// scale gives 0.5 * 50 = 25 pixels, drawn upward from the bottom of the inner area.
		int fill = Mth.ceil(Mth.clamp(temperature() / scaleMax(), 0.0F, 1.0F) * FILL_H);
		if (fill > 0) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, THERMOMETER, barX + 1, barY + 1 + FILL_H - fill,
					8.0F, FILL_H - fill, BAR_W - 2, fill, 32, 64);
		}

		int ceiling = heatCeiling();
		if (ceiling > 0) {
			// Short amber tick on the right of the bar at the current fuel's heat ceiling.
			int cy = barY + markerY(ceiling);
			graphics.fill(barX + BAR_W, cy, barX + BAR_W + 3, cy + 1, 0xFFFFB020);
		}

		int min = recipeMinTemperature();
		if (min > 0) {
			int my = barY + markerY(min);
			// Line across the bar at the recipe minimum, red when the fire cannot reach it.
			graphics.fill(barX - 1, my, barX + BAR_W + 1, my + 1, tooCold() ? 0xFFFF4030 : 0xFFFFFFFF);
		}

		// Red tick on the left at the kiln limit, drawn only when overheating is possible and the
		// limit lies inside the scale.
		if (canOverheat() && spec().maxTemperature() < scaleMax()) {
			int ly = barY + markerY(spec().maxTemperature());
			graphics.fill(barX - 3, ly, barX, ly + 1, 0xFFE03020);
		}
	}

	/**
	 * True only when both values are known (positive) and the fire's ceiling is below what the
	 * recipe needs.
	 */
	protected boolean tooCold() {
		int min = recipeMinTemperature();
		int ceiling = heatCeiling();
		return min > 0 && ceiling > 0 && ceiling < min;
	}

	protected Component coldHint() {
		return Component.translatable("gui.mazusfurnaces.too_cold.fuel",
			ClientConfig.format(heatCeiling()), ClientConfig.format(recipeMinTemperature()));
	}

	/**
	 * Upper bound for which recipes are listed; subclasses may return another value, but the grid
	 * is rebuilt only when spec().maxTemperature() changes.
	 */
	protected int reachableMax() {
		return spec().maxTemperature();
	}

	protected void renderBackdrop(GuiGraphicsExtractor graphics, int x, int y) {
	}

	protected void drawEmptyFlame(GuiGraphicsExtractor graphics, int x, int y) {
		// Uses absolute coordinates, unlike renderEmptyProgress, which adds leftPos and topPos
		// itself.
		graphics.blit(RenderPipelines.GUI_TEXTURED, FLAME_EMPTY, x, y, 0.0F, 0.0F, 14, 14, 14, 14);
	}

	protected void renderEmptyProgress(GuiGraphicsExtractor graphics, int flameX, int flameY, int arrowX, int arrowY) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, FLAME_EMPTY, leftPos + flameX, topPos + flameY, 0.0F, 0.0F, 14, 14, 14, 14);
		graphics.blit(RenderPipelines.GUI_TEXTURED, ARROW_EMPTY, leftPos + arrowX, topPos + arrowY, 0.0F, 0.0F, 24, 16, 24, 16);
	}

	private static final Identifier FLAME_EMPTY = MazusFurnaces.id("textures/gui/art_flame_empty.png");
	private static final Identifier ARROW_EMPTY = MazusFurnaces.id("textures/gui/art_arrow_empty.png");
	private static final Identifier FLAME_LIT = MazusFurnaces.id("textures/gui/art_flame_lit.png");
	private static final Identifier ARROW_FULL = MazusFurnaces.id("textures/gui/art_arrow_full.png");

	/**
	 * Heat panel layout. Rows are compacted when the fuel list would overflow the
	 * panel. Kilns add rows via {@link #extraHeatLine()} / {@link #wearLine()}
	 * instead of drawing their own text.
	 */
	private static final int HEAT_ROWS_Y = 20;
	private static final int HEAT_ROW_H = 11;
	private static final int FUEL_ROW_H = 10;

	/**
	 * flame is the lit height in pixels, 0 to 14; the bottom part of the texture is drawn so the
	 * flame grows upward.
	 */
	protected void drawFlame(GuiGraphicsExtractor graphics, int x, int y, int flame) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, FLAME_LIT, x, y + 14 - flame, 0.0F, 14 - flame, 14, flame, 14, 14);
	}

	/**
	 * width is the filled arrow length in pixels out of 24.
	 */
	protected void drawArrow(GuiGraphicsExtractor graphics, int x, int y, int width) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, ARROW_FULL, x, y, 0.0F, 0.0F, width, 16, 24, 16);
	}

	/** Title + inventory labels; bar tooltips are added separately. */
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, title, titleLabelX, titleLabelY, theme().title(), true);
		graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, theme().label(), true);
	}

	/**
	 * Thermometer icon for the heat tab, a book item for the recipe tab, both inset 7 and 4 pixels
	 * into the tab.
	 */
	private void drawTab(GuiGraphicsExtractor graphics, Tab tab, boolean selected) {
		int x = tabX();
		int y = tabY(tab);
		ScreenArt.tab(graphics, theme(), x, y, TAB_W, TAB_H, selected);
		int iconX = x + 7;
		int iconY = y + 4;
		if (tab == Tab.HEAT) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, THERMOMETER_ICON, iconX, iconY, 0.0F, 0.0F, 16, 16, 16, 16);
		} else {
			graphics.item(new ItemStack(Items.BOOK), iconX, iconY);
		}
	}

	/**
	 * Builds the value rows first and then the fuel list below them, using row heights that shrink
	 * when compactHeat() says everything would not fit.
	 */
	private void renderHeatPanel(GuiGraphicsExtractor graphics) {
		int px = panelX();
		int py = topPos;
		graphics.text(font, Component.translatable("gui.mazusfurnaces.tab.heat"), px + 8, py + 7, ink(TEXT), false);

		int temperature = temperature();
		int min = recipeMinTemperature();
		int ceiling = heatCeiling();
		List<HeatLine> lines = new ArrayList<>();
		// Overheating is shown only for kilns that can overheat and are above their spec limit.
		boolean overheating = canOverheat() && temperature > spec().maxTemperature();
		lines.add(new HeatLine("gui.mazusfurnaces.heat.temperature",
			ClientConfig.formatShort(temperature), overheating ? BAD : TEXT));
		// Recipe row: a dash when no recipe minimum is known, green when the current temperature
		// meets it, red when it does not.
		lines.add(new HeatLine("gui.mazusfurnaces.heat.recipe",
			min > 0 ? ClientConfig.formatShort(min) : "—", min <= 0 ? MUTED : temperature >= min ? OK : BAD));
		lines.add(new HeatLine("gui.mazusfurnaces.heat.fire",
			ceiling > 0 ? ClientConfig.formatShort(ceiling)
				: Component.translatable("gui.mazusfurnaces.heat.fire_out").getString(),
			ceiling > 0 ? WARN : MUTED));
		lines.add(new HeatLine("gui.mazusfurnaces.heat.limit",
			ClientConfig.formatShort(spec().maxTemperature()), TEXT));
		// Always added, so together with the four rows above there are at least five lines,
		// matching the count in heatLines().
		lines.add(extraHeatLine());
		HeatLine wear = wearLine();
		if (wear != null) lines.add(wear);

		for (int i = 0; i < lines.size(); i++) {
			HeatLine line = lines.get(i);
			heatRow(graphics, py + HEAT_ROWS_Y + i * heatRowH(), line.labelKey(), line.value(), line.color());
		}

		// Divider sits 15 pixels above the fuel list, with the fuels heading 4 pixels under it.
		int separator = fuelListY() - 15;
		graphics.fill(px + 8, separator, px + PANEL_W - 8, separator + 1, 0x60FFFFFF);
		graphics.text(font, Component.translatable("gui.mazusfurnaces.heat.fuels"),
			px + 8, separator + 4, ink(TEXT), false);
		for (FuelRow row : fuelRows()) {
			graphics.pose().pushMatrix();
			graphics.pose().translate(px + 8, row.y() - 1);
			// Shrinks the 16-pixel item icon to 10 pixels so it fits one fuel row.
			graphics.pose().scale(0.625F, 0.625F);
			graphics.item(row.icon(), 0, 0);
			graphics.pose().popMatrix();
			graphics.text(font, Component.translatable(row.key()), px + 21, row.y() + 1, ink(TEXT), false);
			String value = ClientConfig.formatShort(row.temperature());
			graphics.text(font, value, px + PANEL_W - 8 - font.width(value), row.y() + 1,
				ink(row.overheats() ? BAD : WARN), false);
		}
	}

	/**
	 * y is the screen row top, shared by drawing and the overheat tooltip hit test.
	 */
	private record FuelRow(ItemStack icon, String key, int temperature, boolean overheats, int y) {}

	/**
	 * Value rows plus a 16-pixel gap for the divider and heading.
	 */
	private int fuelListY() {
		return topPos + HEAT_ROWS_Y + heatLines() * heatRowH() + 16;
	}

	/**
	 * Must match the rows renderHeatPanel builds: four fixed lines, the extra line, and the wear
	 * line when present.
	 */
	private int heatLines() {
		return 5 + (wearLine() != null ? 1 : 0);
	}

	/**
	 * Counts the fuels this kiln accepts and checks whether the normal layout would run past the
	 * panel bottom. Example: 6 lines and 7 fuels need 20 + 66 + 16 + 70 = 172, which exceeds 159
	 * for a 166-high window, so rows shrink to 10 and fuel rows to 9.
	 */
	private boolean compactHeat() {
		int fuels = 0;
		for (Item item : FUEL_ICONS) {
			ItemStack s = new ItemStack(item);
			if (KilnFuel.of(s) != null && spec().acceptsFuel(s)) fuels++;
		}
		return HEAT_ROWS_Y + heatLines() * HEAT_ROW_H + 16 + fuels * FUEL_ROW_H > imageHeight - 7;
	}

	private int heatRowH() { return compactHeat() ? FUEL_ROW_H : HEAT_ROW_H; }

	private int fuelRowH() { return compactHeat() ? FUEL_ROW_H - 1 : FUEL_ROW_H; }

	/**
	 * Keeps only fuels known to KilnFuel and accepted by this kiln, in FUEL_ICONS order.
	 */
	private List<FuelRow> fuelRows() {
		List<FuelRow> rows = new ArrayList<>();
		int y = fuelListY();
		for (int i = 0; i < FUEL_ICONS.length; i++) {
			ItemStack icon = new ItemStack(FUEL_ICONS[i]);
			KilnFuel fuel = KilnFuel.of(icon);
			if (fuel == null || !spec().acceptsFuel(icon)) continue;
			// Nominal heat is the fuel's maximum plus the kiln's bonus. Kilns that can overheat
			// show it uncapped and flag it when it passes the limit; others show it capped at the
			// limit and never flag it.
			int nominal = fuel.maxTemperature() + fuelBonus();
			boolean overheats = canOverheat() && nominal > spec().maxTemperature();
			rows.add(new FuelRow(icon, FUEL_KEYS[i],
				canOverheat() ? nominal : Math.min(spec().maxTemperature(), nominal), overheats, y));
			y += fuelRowH();
		}
		return rows;
	}

	private void heatRow(GuiGraphicsExtractor graphics, int y, String labelKey, String value, int valueColor) {
		int px = panelX();
		graphics.text(font, Component.translatable(labelKey), px + 8, y, ink(TEXT), false);
		graphics.text(font, value, px + PANEL_W - 8 - font.width(value), y, ink(valueColor), false);
	}

	private void renderRecipePanel(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		int px = panelX();
		int py = topPos;
		graphics.text(font, Component.translatable("gui.mazusfurnaces.tab.recipes"),
			px + 8, py + 7, ink(TEXT), false);
		long cycle = cycle();

		{
			// Frame around the whole grid and the page controls, 4 pixels of padding on each side.
			int gx0 = px + GRID_X - 4, gy0 = py + GRID_Y - 4;
			int gx1 = px + GRID_X + BUTTON * COLUMNS + 4, gy1 = py + PAGE_Y + 17 + 4;
			ScreenArt.slot(graphics, theme(), gx0, gy0, gx1 - gx0, gy1 - gy0);
		}
		for (int i = 0; i < PER_PAGE; i++) {
			// Page-relative slot i maps to list index page * 20 + i; i % 5 is the column and i / 5
			// the row.
			int index = page * PER_PAGE + i;
			if (index >= buttons.size()) break;
			Button button = buttons.get(index);
			RecipeEntry recipe = shown(button, cycle);
			boolean craftable = craftable(recipe);
			// Buttons with several variants use the stacked slot sprite.
			boolean many = button.variants().size() > 1;
			int bx = px + GRID_X + (i % COLUMNS) * BUTTON;
			int by = py + GRID_Y + (i / COLUMNS) * BUTTON;
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
				many ? (craftable ? SLOT_MANY_CRAFTABLE : SLOT_MANY_UNCRAFTABLE)
					: (craftable ? SLOT_CRAFTABLE : SLOT_UNCRAFTABLE), bx, by, BUTTON, BUTTON);
			graphics.item(recipe.result(), bx + 4, by + 4);
			graphics.itemDecorations(font, recipe.result(), bx + 4, by + 4);
			// Recipes that need a specific fuel show it at half size in the button's top-right
			// corner, cycling through the matching items.
			if (recipe.fuel().isPresent()) {
				graphics.pose().pushMatrix();
				graphics.pose().translate(bx + 15, by + 2);
				graphics.pose().scale(0.5F, 0.5F);
				graphics.item(cycling(recipe.fuel().get(), cycle), 0, 0);
				graphics.pose().popMatrix();
			}
		}

		if (pages() > 1) {
			int y = py + PAGE_Y;
			if (page > 0) {
				boolean over = overPageButton(PAGE_BACK_X, mouseX, mouseY);
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
					over ? PAGE_BACKWARD_HIGHLIGHTED : PAGE_BACKWARD, px + PAGE_BACK_X, y, 12, 17);
			}
			if (page < pages() - 1) {
				boolean over = overPageButton(PAGE_FORWARD_X, mouseX, mouseY);
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
					over ? PAGE_FORWARD_HIGHLIGHTED : PAGE_FORWARD, px + PAGE_FORWARD_X, y, 12, 17);
			}
			// Page indicator is one-based, such as "2/3".
			String text = (page + 1) + "/" + pages();
			graphics.text(font, text, px + PANEL_W / 2 - font.width(text) / 2, y + 5, 0xFFFFFFFF, false);
		}
	}

	/**
	 * Prefers variants the player can make now and cycles through them each second; when none can
	 * be made it cycles through all. Example: 3 variants with one craftable always show that one.
	 */
	private RecipeEntry shown(Button button, long cycle) {
		List<RecipeEntry> pool = button.variants().stream().filter(this::craftable).toList();
		if (pool.isEmpty()) pool = button.variants();
		return pool.get((int) (cycle % pool.size()));
	}

	/**
	 * Each input's total across recipe source slots must reach its count; a required fuel needs at
	 * least one matching item, and a recipe without fuel passes that check.
	 */
	private boolean craftable(RecipeEntry recipe) {
		for (int i = 0; i < recipe.inputs().size(); i++) {
			if (available(recipe.inputs().get(i)) < recipe.counts().get(i)) return false;
		}
		return recipe.fuel().map(fuel -> available(fuel) > 0).orElse(true);
	}

	private int available(Ingredient ingredient) {
		int count = 0;
		for (Slot slot : menu.slots) {
			if (slot.hasItem() && isRecipeSource(slot) && ingredient.test(slot.getItem())) {
				count += slot.getItem().getCount();
			}
		}
		return count;
	}

	/**
	 * Picks one of the ingredient's items by the second counter so the display rotates; an
	 * ingredient with no items gives an empty stack.
	 */
	private static ItemStack cycling(Ingredient ingredient, long cycle) {
		List<ItemStack> items = ingredient.items().map(ItemStack::new).toList();
		return items.isEmpty() ? ItemStack.EMPTY : items.get((int) (cycle % items.size()));
	}

	/**
	 * Only one tooltip per frame, taken in order: thermometer bar, tabs, overheating fuel rows,
	 * then recipe buttons; each case returns once it has set its tooltip.
	 */
	private void renderOwnTooltips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// isHovering takes coordinates relative to the window, which is how barX() and barY() are
		// given.
		if (isHovering(barX(), barY(), BAR_W, BAR_H, mouseX, mouseY)) {
			List<Component> lines = new ArrayList<>();
			lines.add(Component.translatable("gui.mazusfurnaces.temperature",
				ClientConfig.format(temperature())));
			if (tooCold()) lines.add(coldHint().copy().withStyle(ChatFormatting.RED));
			graphics.setTooltipForNextFrame(font, lines, Optional.empty(), mouseX, mouseY);
			return;
		}
		for (Tab tab : new Tab[] { Tab.HEAT, Tab.RECIPES }) {
			if (overTab(tab, mouseX, mouseY)) {
				graphics.setTooltipForNextFrame(font, Component.translatable(
					tab == Tab.HEAT ? "gui.mazusfurnaces.tab.heat" : "gui.mazusfurnaces.tab.recipes"),
					mouseX, mouseY);
				return;
			}
		}
		if (openTab == Tab.HEAT) {
			for (FuelRow row : fuelRows()) {
				if (row.overheats() && mouseX >= panelX() + 8 && mouseX < panelX() + PANEL_W - 8
						&& mouseY >= row.y() - 1 && mouseY < row.y() - 1 + fuelRowH()) {
					graphics.setTooltipForNextFrame(font, Component.translatable("gui.mazusfurnaces.heat.overheats")
						.withStyle(ChatFormatting.RED), mouseX, mouseY);
					return;
				}
			}
		}
		int hovered = hoveredButton(mouseX, mouseY);
		if (hovered < 0) return;
		long cycle = cycle();
		RecipeEntry recipe = shown(buttons.get(hovered), cycle);
		List<Component> lines = new ArrayList<>();
		// Uses the first line of the item's normal tooltip as the title, adding the output count
		// when it is more than one.
		MutableComponent name = Screen.getTooltipFromItem(minecraft, recipe.result()).get(0).copy();
		if (recipe.result().getCount() > 1) {
			name.append(Component.literal(" x" + recipe.result().getCount()).withStyle(ChatFormatting.GRAY));
		}
		lines.add(name);
		for (int i = 0; i < recipe.inputs().size(); i++) {
			lines.add(amount(recipe.counts().get(i), cycling(recipe.inputs().get(i), cycle))
				.withStyle(ChatFormatting.GRAY));
		}
		recipe.fuel().ifPresent(fuel -> lines.add(Component.translatable("gui.mazusfurnaces.recipe.fuel",
			cycling(fuel, cycle).getHoverName()).withStyle(ChatFormatting.GOLD)));
		if (!recipe.byproduct().isEmpty()) {
			lines.add(Component.translatable("gui.mazusfurnaces.recipe.byproduct",
				amount(recipe.byproduct().getCount(), recipe.byproduct())).withStyle(ChatFormatting.GRAY));
		}
		boolean ready = temperature() >= recipe.minTemperature();
		lines.add(Component.translatable("gui.mazusfurnaces.recipe.needs",
			ClientConfig.format(recipe.minTemperature())).withStyle(ready ? ChatFormatting.GREEN : ChatFormatting.GOLD));
		if (!ready) lines.add(Component.translatable("gui.mazusfurnaces.recipe.hotter").withStyle(ChatFormatting.GOLD));
		if (recipe.chance() < 1.0F) {
			lines.add(Component.translatable("gui.mazusfurnaces.recipe.chance",
				Math.round(recipe.chance() * 100.0F)).withStyle(ChatFormatting.GRAY));
		}
		lines.add(Component.translatable("gui.mazusfurnaces.recipe.time",
			String.format(Locale.ROOT, "%.1f", recipe.cookingTime() / 20.0F)).withStyle(ChatFormatting.DARK_GRAY));
		lines.add(craftable(recipe) ? Component.translatable("gui.mazusfurnaces.recipe.click")
				.withStyle(ChatFormatting.DARK_GRAY)
				: Component.translatable("gui.mazusfurnaces.recipe.missing").withStyle(ChatFormatting.RED));
		graphics.setTooltipForNextFrame(font, lines, Optional.empty(), mouseX, mouseY);
	}

	private static MutableComponent amount(int count, ItemStack stack) {
		return Component.literal(count + "x ").append(stack.getHoverName());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x();
		double mouseY = event.y();
		// Clicking a tab closes it if it was open and opens it otherwise, then moves the window.
		for (Tab tab : new Tab[] { Tab.HEAT, Tab.RECIPES }) {
			if (overTab(tab, mouseX, mouseY)) {
				openTab = openTab == tab ? Tab.NONE : tab;
				updatePosition();
				playClick();
				return true;
			}
		}
		if (openTab == Tab.RECIPES && pages() > 1) {
			if (page > 0 && overPageButton(PAGE_BACK_X, mouseX, mouseY)) {
				page--;
				playClick();
				return true;
			}
			if (page < pages() - 1 && overPageButton(PAGE_FORWARD_X, mouseX, mouseY)) {
				page++;
				playClick();
				return true;
			}
		}
		// A click on a recipe button is consumed even when the recipe cannot be made, so it never
		// reaches the slots or the outside-click handling.
		int hovered = hoveredButton(mouseX, mouseY);
		if (hovered >= 0) {
			RecipeEntry recipe = shown(buttons.get(hovered), cycle());
			if (craftable(recipe)) {
				// The shift state goes with the request, together with the recipe id of the
				// variant currently shown.
				ClientPlayNetworking.send(new PlaceKilnRecipePayload(recipe.id(), event.hasShiftDown()));
				playClick();
			}
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (openTab == Tab.RECIPES && overPanel(mouseX, mouseY) && pages() > 1) {
			// Scrolling up (positive scrollY) goes back a page and down goes forward, clamped to
			// the valid range.
			page = Mth.clamp(page - (int) Math.signum(scrollY), 0, pages() - 1);
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
		// Clicks on the tabs or the open panel are not treated as outside the window, which the
		// base screen would otherwise handle as a click off the container, such as dropping the
		// carried stack.
		if (overPanel(mouseX, mouseY) || overTab(Tab.HEAT, mouseX, mouseY)
				|| overTab(Tab.RECIPES, mouseX, mouseY)) return false;
		return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop);
	}

	private boolean overTab(Tab tab, double mouseX, double mouseY) {
		int x = tabX();
		int y = tabY(tab);
		// The right edge is leftPos rather than the tab's full width, so the 3 overlapping pixels
		// belong to the main window.
		return mouseX >= x && mouseX < leftPos && mouseY >= y && mouseY < y + TAB_H;
	}

	private boolean overPanel(double mouseX, double mouseY) {
		return openTab != Tab.NONE && mouseX >= panelX() && mouseX < panelX() + PANEL_W
				&& mouseY >= topPos && mouseY < topPos + imageHeight;
	}

	private boolean overPageButton(int x, double mouseX, double mouseY) {
		int bx = panelX() + x;
		int by = topPos + PAGE_Y;
		return mouseX >= bx && mouseX < bx + 12 && mouseY >= by && mouseY < by + 17;
	}

	/**
	 * Returns the list index of the button under the mouse, or -1 off the grid, past the last
	 * button, or when the recipe tab is closed. Example: 60 and 30 pixels into the grid give
	 * column 2, row 1, index page * 20 + 7.
	 */
	private int hoveredButton(double mouseX, double mouseY) {
		if (openTab != Tab.RECIPES) return -1;
		int gx = (int) Math.floor(mouseX) - panelX() - GRID_X;
		int gy = (int) Math.floor(mouseY) - topPos - GRID_Y;
		// Four rows tall, matching 20 buttons per page in 5 columns.
		if (gx < 0 || gy < 0 || gx >= BUTTON * COLUMNS || gy >= BUTTON * 4) return -1;
		int index = page * PER_PAGE + (gy / BUTTON) * COLUMNS + gx / BUTTON;
		return index < buttons.size() ? index : -1;
	}

	private void playClick() {
		if (minecraft != null) {
			minecraft.getSoundManager().play(
				SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
		}
	}

	@Nullable
	public static Component heatRateTooltip(ItemStack stack) {
		// Gives a tooltip only while a kiln screen is open and its spec accepts the stack as fuel;
		// otherwise null.
		if (!(Minecraft.getInstance().gui.screen() instanceof TabbedKilnScreen<?> screen)
				|| !screen.spec().acceptsFuel(stack)) {
			return null;
		}
		// Two decimals with trailing zeros and then a bare point removed: 1.50 becomes "1.5" and
		// 2.00 becomes "2".
		String rate = String.format(Locale.ROOT, "%.2f", KilnFuel.of(stack).heatRate())
			.replaceAll("0+$", "").replaceAll("\\.$", "");
		return Component.translatable("tooltip.mazusfurnaces.heat_rate", rate).withStyle(ChatFormatting.GRAY);
	}

	protected float scaleMax() { return canOverheat() ? SCALE_MAX_OVERHEAT : SCALE_MAX; }

	/**
	 * Pixel offset from the bar top for a temperature, on the same scale as the fill: the scale
	 * top maps to 1 and 0 degrees maps to 51, the bottom of the fill area.
	 */
	private int markerY(int celsius) {
		int filled = Math.round(Mth.clamp(celsius / scaleMax(), 0.0F, 1.0F) * FILL_H);
		return 1 + FILL_H - filled;
	}
}

/*
 * Edits common, client and server config values in one scrolling list. Common and client rows are
 * added on every fill, but per-furnace and per-bellows server rows appear only when the server
 * spec is loaded and a singleplayer server is running. init creates the list and fill rebuilds it
 * from scratch. Toggling a group flips its name in the expanded set, refills the list and restores
 * the scroll offset. Widgets write to config values while the user edits them, and number boxes
 * must pass the server spec's validation first. Closing saves the specs, applies the server config
 * when it was editable, and queues a recipe reload if the recipe options changed.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.CommonConfig;
import com.quatetec.mazusfurnaces.RecipeReload;
import com.quatetec.mazusfurnaces.ServerConfig;
import com.quatetec.mazusfurnaces.bloom.BellowsTier;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Table-style settings editor built on a container list.
 * Each row is a toggle, cycle button or number box; the server tables expand into one collapsible group per
 * furnace and bellows tier. Server settings are only editable with an integrated server.
 */
public class FurnacesConfigScreen extends Screen {

    /**
     * Prefix for every translation key on this screen; rows append a setting or group name, plus
     * .tooltip for hover text.
     */
    private static final String KEY = "mazusfurnaces.configuration.";
    /**
     * Pixel height given to the list for every entry.
     */
    private static final int ROW_HEIGHT = 24;
    /**
     * Row width reported through getRowWidth regardless of screen width; group buttons are also
     * built at this width.
     */
    private static final int ROW_WIDTH = 310;
    /**
     * Width of each input widget; Setting right-aligns the widget by placing it at the row's right
     * edge minus this width.
     */
    private static final int WIDGET_WIDTH = 100;

    private final Screen parent;
    /**
     * Names of the groups that are open. The set lives on the screen instance, so it survives each
     * fill and the open groups stay open after a rebuild.
     */
    private final Set<String> expanded = new HashSet<>();
    /**
     * Recipe options captured when the screen is constructed; onClose compares them with the
     * current options to decide whether recipes must be reloaded.
     */
    private final List<Object> recipeOptions = CommonConfig.recipeOptions();
    /**
     * Created in init, so a new list replaces the old one whenever the screen is re-initialised,
     * for example on resize.
     */
    private SettingsList list;

    public FurnacesConfigScreen(Screen parent) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
    }

    /**
     * Server rows need both a loaded server spec and an integrated server. Otherwise this returns
     * false, the furnace section shows only a locked note, and onClose does not save the server
     * spec.
     */
    private boolean furnacesEditable() {
        return ServerConfig.SPEC.isLoaded() && minecraft.hasSingleplayerServer();
    }

    @Override
    protected void init() {
        // The list spans the full width, starts 32 px from the top and is 64 px shorter than the
        // screen, which leaves room for the title above it and the Done button below it.
        list = new SettingsList(minecraft, width, height - 64, 32);
        fill();
        addRenderableWidget(list);
        // Done goes through onClose, so saving and the recipe reload happen just as they do when
        // the screen is closed any other way.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    private void fill() {
        // Clearing first lets fill run again after a group toggle without duplicating rows.
        list.clear();
        list.header("general");
        // Each cycle button starts on the current config value and writes the chosen value back on
        // every click; displayOnlyValue shows just the value, translated from its lowercased enum
        // name.
        list.add("vanillaFurnace", CycleButton
                .builder(mode -> Component.translatable(KEY
                        + "vanillaFurnace." + mode.name().toLowerCase(Locale.ROOT)),
                        CommonConfig.VANILLA_FURNACE.get())
                .withValues(CommonConfig.VanillaFurnace.values()).displayOnlyValue()
                .create(0, 0, WIDGET_WIDTH, 20, Component.empty(),
                        (button, mode) -> CommonConfig.VANILLA_FURNACE.set(mode)));
        list.add("removeVanillaNetheriteIngot", toggle(CommonConfig.REMOVE_VANILLA_NETHERITE_INGOT));
        list.add("generateRecipes", toggle(CommonConfig.GENERATE_RECIPES));

        list.header("display");
        list.add("temperatureUnit", CycleButton
                .builder(unit -> Component.translatable(KEY
                        + "temperatureUnit." + unit.name().toLowerCase(Locale.ROOT)),
                        ClientConfig.TEMPERATURE_UNIT.get())
                .withValues(ClientConfig.TemperatureUnit.values()).displayOnlyValue()
                .create(0, 0, WIDGET_WIDTH, 20, Component.empty(),
                        (button, unit) -> ClientConfig.TEMPERATURE_UNIT.set(unit)));
        list.add("showOutputPreview", toggle(ClientConfig.SHOW_OUTPUT_PREVIEW));

        list.header("furnaces");
        // Without editable server values, the furnace and bellows groups are skipped entirely and
        // only the note remains.
        if (!furnacesEditable()) {
            list.note(Component.translatable(KEY + "furnaces.locked"));
            return;
        }
        // Each furnace gets a group row; its setting rows follow only while its name is in
        // expanded.
        for (ServerConfig.Furnace furnace : ServerConfig.FURNACES) {
            String name = furnace.spec().name();
            list.group(name, expanded.contains(name));
            if (expanded.contains(name)) {
                list.add("maxTemperature", intBox(furnace.maxTemperature()));
                list.add("heatPerTick", doubleBox(furnace.heatPerTick()));
                list.add("coolPerTick", doubleBox(furnace.coolPerTick()));
                list.add("minFuelTemperature", intBox(furnace.minFuelTemperature()));
                list.add("maxFuelTemperature", intBox(furnace.maxFuelTemperature()));
                // Burn factor and fuel bonus are optional per furnace; when burnFactor() is null,
                // neither row is added.
                if (furnace.burnFactor() != null) {
                    list.add("fuelBurnFactor", doubleBox(furnace.burnFactor()));
                    list.add("fuelBonus", intBox(furnace.fuelBonus()));
                }
            }
        }
        for (ServerConfig.Bellows bellows : ServerConfig.BELLOWS) {
            String name = bellows.tier().configName();
            list.group(name, expanded.contains(name));
            if (expanded.contains(name)) {
                list.add("pumpTicks", intBox(bellows.pumpTicks()));
                list.add("temperatureBonus", intBox(bellows.temperatureBonus()));
                list.add("heatMultiplier", doubleBox(bellows.heatMultiplier()));
                list.add("reductionMultiplier", doubleBox(bellows.reductionMultiplier()));
                // Only the steam tier shows the shared steam start temperature row.
                if (bellows.tier() == BellowsTier.STEAM) {
                    list.add("startTemperature", intBox(ServerConfig.STEAM_START));
                }
            }
        }
    }

    private void toggleGroup(String name) {
        // Set.remove returns false when the name was absent, so a single call closes an open group
        // and, failing that, opens a closed one.
        if (!expanded.remove(name)) {
            expanded.add(name);
        }
        // fill clears all entries, so the scroll offset is read beforehand and set again
        // afterwards to keep the view in place.
        double scroll = list.scrollAmount();
        fill();
        list.setScrollAmount(scroll);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        // Drawn after the widgets, centred 12 px from the top in the space above the list.
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Common and client specs are saved every time. The server spec is saved and applied only
        // when it was editable, so server values are never written during a remote session.
        CommonConfig.SPEC.save();
        ClientConfig.SPEC.save();
        if (furnacesEditable()) {
            ServerConfig.SPEC.save();
            ServerConfig.apply();
        }
        MinecraftServer server = minecraft.getSingleplayerServer();
        // The reload is handed to the server thread through execute, and only when an integrated
        // server exists and the recipe options differ from the snapshot taken at construction.
        if (server != null && !recipeOptions.equals(CommonConfig.recipeOptions())) {
            server.execute(() -> RecipeReload.run(server));
        }
        minecraft.gui.setScreen(parent);
    }

    /**
     * On/off button bound to a boolean config value; every click writes the new state right away.
     */
    private static CycleButton<Boolean> toggle(ModConfigSpec.BooleanValue value) {
        return CycleButton.onOffBuilder(value.get())
                .displayOnlyValue().create(0, 0, WIDGET_WIDTH, 20, Component.empty(),
                        (button, on) -> value.set(on));
    }

    private EditBox intBox(ModConfigSpec.IntValue value) {
        // Text that parses as an int and passes the server spec's check is written to the config
        // on each edit; anything else returns false and leaves the stored value unchanged. For
        // example, " 42 " is trimmed and parsed as 42.
        return box(String.valueOf(value.get()), text -> {
            try {
                int parsed = Integer.parseInt(text.trim());
                if (!valid(value, parsed)) {
                    return false;
                }
                value.set(parsed);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        });
    }

    private EditBox doubleBox(ModConfigSpec.DoubleValue value) {
        return box(String.valueOf(value.get()), text -> {
            try {
                // Commas are accepted as decimal separators, so "1,5" is parsed as 1.5 before
                // validation.
                double parsed = Double.parseDouble(text.trim().replace(',', '.'));
                if (!valid(value, parsed)) {
                    return false;
                }
                value.set(parsed);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        });
    }

    private static boolean valid(ModConfigSpec.ConfigValue<?> value, Object parsed) {
        // Looks the value up by its path in the server spec; a path with no entry there counts as
        // invalid, so such values are never set through these boxes.
        ModConfigSpec.ValueSpec spec = ServerConfig.SPEC.getSpec().get(value.getPath());
        return spec != null && spec.test(parsed);
    }

    private EditBox box(String initial, Predicate<String> accept) {
        EditBox box = new EditBox(font, 0, 0, WIDGET_WIDTH, 20, Component.empty());
        box.setValue(initial);
        // The responder runs on every edit, so accept both validates and stores the value; the
        // text turns 0xFF5555 red when rejected and 0xE0E0E0 light gray when accepted.
        box.setResponder(text -> box.setTextColor(accept.test(text) ? 0xE0E0E0 : 0xFF5555));
        return box;
    }

    /**
     * Shared base type so the list can hold header, note, group and setting rows together.
     */
    private abstract static class Row extends ContainerObjectSelectionList.Entry<Row> {
    }

    /** Bold title row between two horizontal rules. */
    private final class Header extends Row {
        private final Component title;

        Header(Component title) {
            this.title = title.copy().withStyle(ChatFormatting.BOLD);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                boolean hovered, float partialTicks) {
            int top = getContentY();
            int left = getContentX();
            int width = getContentWidth();
            int height = getContentHeight();
            Font font = FurnacesConfigScreen.this.font;
            int textWidth = font.width(title);
            int center = left + width / 2;
            // y marks the rule line near the vertical middle. The title is drawn 4 px above it,
            // and each 1 px rule stops 6 px short of the title on its side.
            int y = top + height / 2 + 2;
            graphics.text(font, title, center - textWidth / 2, y - 4, 0xFFF3A35A);
            graphics.fill(left, y, center - textWidth / 2 - 6, y + 1, 0x80F3A35A);
            graphics.fill(center + textWidth / 2 + 6, y, left + width, y + 1, 0x80F3A35A);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }

    /** Wrapping text row, shown when the furnace settings are locked. */
    private final class Note extends Row {
        private final Component text;

        Note(Component text) {
            this.text = text;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                boolean hovered, float partialTicks) {
            int top = getContentY();
            int left = getContentX();
            int width = getContentWidth();
            int height = getContentHeight();
            Font font = FurnacesConfigScreen.this.font;
            List<FormattedCharSequence> lines = font.split(text, width);
            // Centres the wrapped lines vertically in the row, counting 9 px per line.
            int y = top + (height - lines.size() * 9) / 2;
            for (FormattedCharSequence line : lines) {
                graphics.text(font, line, left, y, 0xFFA0A0A0);
                y += 9;
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }

    /** Full-width collapse/expand button acting as a category header. */
    private static final class Group extends Row {
        /**
         * The button is created new by SettingsList.group on each fill, so its arrow reflects the
         * open state at the moment of that fill.
         */
        private final Button button;

        Group(Button button) {
            this.button = button;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                boolean hovered, float partialTicks) {
            int top = getContentY();
            int left = getContentX();
            int width = getContentWidth();
            int height = getContentHeight();
            // The list decides where each entry sits, so the button is moved and stretched to fill
            // the row before every draw; Setting does the same with its widget.
            button.setX(left);
            button.setY(top + (height - 20) / 2);
            button.setWidth(width);
            button.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Returning the button as a child lets the list forward clicks and focus to it.
            return List.of(button);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(button);
        }
    }

    private final class Setting extends Row {
        private final Component label;
        private final AbstractWidget widget;

        Setting(Component label, AbstractWidget widget) {
            this.label = label;
            this.widget = widget;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                boolean hovered, float partialTicks) {
            int top = getContentY();
            int left = getContentX();
            int width = getContentWidth();
            int height = getContentHeight();
            // The label is indented 12 px and vertically centred; the widget is placed against the
            // right edge of the row and centred in a 20 px slot.
            graphics.text(FurnacesConfigScreen.this.font, label, left + 12, top + height / 2 - 4, 0xFFFFFFFF);
            widget.setX(left + width - WIDGET_WIDTH);
            widget.setY(top + (height - 20) / 2);
            widget.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(widget);
        }
    }

    private final class SettingsList extends ContainerObjectSelectionList<Row> {
        SettingsList(Minecraft minecraft, int width, int height, int top) {
            // Every row uses the same ROW_HEIGHT.
            super(minecraft, width, height, top, ROW_HEIGHT);
        }

        void clear() {
            clearEntries();
        }

        void header(String key) {
            addEntry(new Header(Component.translatable(KEY + key)));
        }

        void note(Component text) {
            addEntry(new Note(text));
        }

        void group(String name, boolean open) {
            // The arrow prefix shows the group state, ▼ when open and ▶ when closed; clicking
            // toggles the group by name, which rebuilds the whole list.
            Button button = Button.builder(Component.literal(open ? "▼ " : "▶ ")
                            .append(Component.translatable(KEY + name)),
                            b -> FurnacesConfigScreen.this.toggleGroup(name))
                    .bounds(0, 0, ROW_WIDTH, 20)
                    .tooltip(Tooltip.create(Component.translatable(KEY + name + ".tooltip")))
                    .build();
            addEntry(new Group(button));
        }

        void add(String key, AbstractWidget widget) {
            // The label and tooltip come from the same key, so maxTemperature uses KEY plus
            // maxTemperature for the label and adds .tooltip for the hover text. Every furnace
            // therefore shows the same label for that setting.
            widget.setTooltip(Tooltip.create(Component.translatable(KEY + key + ".tooltip")));
            addEntry(new Setting(Component.translatable(KEY + key), widget));
        }

        @Override
        public int getRowWidth() {
            return ROW_WIDTH;
        }
    }
}

// Stand-in for Cloth Config (not served by any registry): collects a config screen's title, parent, categories and saving runnable, and builds the screen.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilder {
    private Screen parent;
    private Component title = Component.translatable("text.cloth-config.config");
    private Runnable savingRunnable = () -> {};
    private final Map<Component, ConfigCategory> categories = new LinkedHashMap<>();

    private ConfigBuilder() {}

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    /** Runs on save, after every entry's save consumer. */
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return categories.computeIfAbsent(name, n -> new ConfigCategory());
    }

    public Screen build() {
        Map<Component, List<AbstractConfigListEntry>> entries = new LinkedHashMap<>();
        categories.forEach((name, category) -> entries.put(name, category.entries));
        return new ClothConfigScreen(parent, title, entries, savingRunnable);
    }
}

// Stand-in for Cloth Config (not served by any registry): a built config screen: its entries by category, and Save, which hands each entry's value to its save consumer, runs the saving runnable and goes back to the parent.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final Map<Component, List<AbstractConfigListEntry>> categorizedEntries;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, Map<Component, List<AbstractConfigListEntry>> categorizedEntries,
                             Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categorizedEntries = categorizedEntries;
        this.savingRunnable = savingRunnable;
    }

    /** Host: the entries of each category, by category name. */
    public Map<Component, List<AbstractConfigListEntry>> getCategorizedEntries() {
        return categorizedEntries;
    }

    /**
     * Host: the Save button (inactive, so nothing happens, while an entry refuses its value): every entry saves, then
     * the saving runnable runs; with openOtherScreens the parent screen opens again.
     */
    public void saveAll(boolean openOtherScreens) {
        List<AbstractConfigListEntry> entries = categorizedEntries.values().stream().flatMap(List::stream).toList();
        if (entries.stream().map(e -> e.getError()).anyMatch(Optional::isPresent)) {
            return;
        }
        entries.forEach(AbstractConfigListEntry::save);
        savingRunnable.run();
        if (openOtherScreens) {
            Minecraft.getInstance().setScreen(parent);
        }
    }
}

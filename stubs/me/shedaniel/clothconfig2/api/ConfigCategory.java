// Stand-in for Cloth Config (not served by any registry): a category (tab) of a config screen: its entries in the order added.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

public class ConfigCategory {
    final List<AbstractConfigListEntry> entries = new ArrayList<>();

    public ConfigCategory addEntry(AbstractConfigListEntry entry) {
        entries.add(entry);
        return this;
    }
}

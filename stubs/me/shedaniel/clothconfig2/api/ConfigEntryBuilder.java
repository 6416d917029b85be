// Stand-in for Cloth Config (not served by any registry): starts the builders of a screen's entries.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    ConfigEntryBuilder() {}

    public SubCategoryBuilder startSubCategory(Component name, List<AbstractConfigListEntry> entries) {
        return new SubCategoryBuilder(name, entries);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(Component name, Class<T> type, T value) {
        // The enum class argument is ignored here; Cloth Config uses it to list the constants the
        // selector offers.
        return new EnumSelectorBuilder<>(name, value);
    }

    public BooleanToggleBuilder startBooleanToggle(Component name, boolean value) {
        return new BooleanToggleBuilder(name, value);
    }

    public IntFieldBuilder startIntField(Component name, int value) {
        return new IntFieldBuilder(name, value);
    }

    public DoubleFieldBuilder startDoubleField(Component name, double value) {
        return new DoubleFieldBuilder(name, value);
    }
}

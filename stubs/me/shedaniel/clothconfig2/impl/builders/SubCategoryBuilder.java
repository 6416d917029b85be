// Stand-in for Cloth Config (not served by any registry): builds a collapsible group of entries; saving the group saves each of them, and it refuses while one of them does.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryBuilder extends FieldBuilder<List<AbstractConfigListEntry>, SubCategoryBuilder> {
    public SubCategoryBuilder(Component fieldName, List<AbstractConfigListEntry> entries) {
        super(fieldName, entries);
        setSaveConsumer(list -> list.forEach(AbstractConfigListEntry::save));
    }

    /** Whether the real screen shows the group open; the stand-in draws nothing, so it keeps nothing. */
    public SubCategoryBuilder setExpanded(boolean expanded) {
        return this;
    }

    @Override
    protected Optional<Component> error(List<AbstractConfigListEntry> entries) {
        for (AbstractConfigListEntry<?> entry : entries) {
            Optional<Component> error = entry.getError();
            if (error.isPresent()) {
                return error;
            }
        }
        return Optional.empty();
    }
}

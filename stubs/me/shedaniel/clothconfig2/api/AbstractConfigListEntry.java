// Stand-in for Cloth Config (not served by any registry): one entry of a config screen: its name, the value being edited, what the field refuses, and the save consumer that takes the value on save.
package me.shedaniel.clothconfig2.api;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private T value;
    private final Consumer<T> saveConsumer;
    private final Function<T, Optional<Component>> error;

    public AbstractConfigListEntry(Component fieldName, T value, Consumer<T> saveConsumer,
                                   Function<T, Optional<Component>> error) {
        this.fieldName = fieldName;
        this.value = value;
        this.saveConsumer = saveConsumer;
        this.error = error;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** Host: the player edits the field to this value. */
    public void setValue(T value) {
        this.value = value;
    }

    /** Why the field refuses its value (out of bounds), if it does. */
    public Optional<Component> getError() {
        return error.apply(value);
    }

    /** Hands the value to the save consumer. */
    public void save() {
        saveConsumer.accept(value);
    }
}

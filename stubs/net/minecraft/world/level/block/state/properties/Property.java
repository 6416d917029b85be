// Stand-in for Minecraft (not served by any registry): a named block state property with its finite set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Objects;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** Every value the property can take, in a fixed order. */
    public abstract List<T> getPossibleValues();

    /** The value's serialized name, as in block state strings. */
    public abstract String getName(T value);

    // Two properties with the same name, value class and values are the same property.
    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> p && name.equals(p.name) && valueClass == p.valueClass
                && getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, valueClass, getPossibleValues());
    }

    @Override
    public String toString() {
        return name + getPossibleValues();
    }
}

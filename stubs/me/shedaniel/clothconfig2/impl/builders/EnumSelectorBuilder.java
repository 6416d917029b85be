// Stand-in for Cloth Config (not served by any registry): builds an entry choosing one constant of an enum.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    public EnumSelectorBuilder(Component fieldName, T value) {
        super(fieldName, value);
    }

    /** How the real screen names each constant; the stand-in draws nothing, so it keeps nothing. */
    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum, Component> enumNameProvider) {
        return this;
    }
}

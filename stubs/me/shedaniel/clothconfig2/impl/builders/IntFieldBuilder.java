// Stand-in for Cloth Config (not served by any registry): builds a whole-number field that refuses values outside its bounds.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;

import net.minecraft.network.chat.Component;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public IntFieldBuilder(Component fieldName, int value) {
        super(fieldName, value);
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    @Override
    protected Optional<Component> error(Integer value) {
        return outside(value, min, max);
    }
}

// Stand-in for Cloth Config (not served by any registry): builds a decimal field that refuses values outside its bounds.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;

import net.minecraft.network.chat.Component;

public class DoubleFieldBuilder extends FieldBuilder<Double, DoubleFieldBuilder> {
    private double min = -Double.MAX_VALUE;
    private double max = Double.MAX_VALUE;

    public DoubleFieldBuilder(Component fieldName, double value) {
        super(fieldName, value);
    }

    public DoubleFieldBuilder setMin(double min) {
        this.min = min;
        return this;
    }

    public DoubleFieldBuilder setMax(double max) {
        this.max = max;
        return this;
    }

    @Override
    protected Optional<Component> error(Double value) {
        return outside(value, min, max);
    }
}

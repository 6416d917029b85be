// Stand-in for Cloth Config (not served by any registry): what every entry builder keeps: the field's name, start value and save consumer.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final Component fieldName;
    protected final T value;
    protected Consumer<T> saveConsumer = v -> {};

    protected FieldBuilder(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    /** What the real screen's reset button puts back and its tooltip shows; the stand-in draws nothing, so it keeps nothing. */
    public SELF setDefaultValue(T defaultValue) {
        return self();
    }

    /** Shown by the real screen on hover; the stand-in draws nothing, so it keeps nothing. */
    public SELF setTooltip(Component... tooltip) {
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldName, value, saveConsumer, this::error);
    }

    /** Why the field refuses this value, if it does; none by default. */
    protected Optional<Component> error(T value) {
        return Optional.empty();
    }

    /** The bounded fields' refusal, in Cloth Config's words. */
    protected static <N extends Comparable<N>> Optional<Component> outside(N value, N min, N max) {
        return value.compareTo(min) < 0 ? Optional.of(Component.translatable("text.cloth-config.error.too_small", min))
                : value.compareTo(max) > 0 ? Optional.of(Component.translatable("text.cloth-config.error.too_large", max))
                : Optional.empty();
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }
}

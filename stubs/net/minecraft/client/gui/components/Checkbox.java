// Stand-in for Minecraft (not served by any registry): a checkbox built with a builder; a click toggles it and tells its listener.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private static final int BOX = 17;
    private boolean selected;
    private final OnValueChange onValueChange;

    private Checkbox(int x, int y, int width, Component message, boolean selected, OnValueChange onValueChange) {
        super(x, y, width, BOX, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() {
        return selected;
    }

    @Override
    protected void onClick(MouseButtonEvent event) {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The raw x,y is recorded without the pose transform, where the game draws the box sprite
        // and the label beside it.
        graphics.lines().add("checkbox " + (selected ? "[x] '" : "[ ] '") + getMessage().getString() + "' " + x + "," + y);
    }

    @FunctionalInterface
    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean selected);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;
        private OnValueChange onValueChange = (box, on) -> {};

        private Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        /** As wide as the box, a gap and the label. */
        public Checkbox build() {
            return new Checkbox(x, y, BOX + 4 + font.width(message), message, selected, onValueChange);
        }
    }
}

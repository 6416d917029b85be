/*
 * Shared opaque ARGB colours and text helpers for the JEI category drawing code, which draw with
 * the client font and no shadow.
 */
package com.quatetec.mazusfurnaces.compat.jei;

import com.quatetec.mazusfurnaces.client.ClientConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Cores e textos comuns desenhados nas categorias do JEI.
 */
final class JeiText {

    static final int TEXT = 0xFF404040;
    static final int MUTED = 0xFF8B8B8B;
    static final int HOT = 0xFFB86E00;

    private JeiText() {
    }

    static void draw(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
        graphics.text(Minecraft.getInstance().font, text, x, y, color, false);
    }

    static void drawRight(GuiGraphicsExtractor graphics, Component text, int right, int y,
            int color) {
        // Right-aligns by subtracting the rendered text width from the right edge.
        draw(graphics, text, right - Minecraft.getInstance().font.width(text), y, color);
    }

    /** Temperatura mínima, formatada pela configuração do cliente. */
    static Component needs(int celsius) {
        return Component.translatable("gui.mazusfurnaces.recipe.needs", ClientConfig.format(celsius));
    }

    /** Ticks em segundos, com uma casa decimal. */
    static String seconds(int ticks) {
        // Assumes 20 ticks per second; Locale.ROOT keeps a dot as the decimal mark, so 30 ticks
        // gives "1.5".
        return String.format(Locale.ROOT, "%.1f", ticks / 20.0F);
    }

    static Component time(int ticks) {
        return Component.translatable("gui.mazusfurnaces.recipe.time", seconds(ticks));
    }
}

package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.MazusFurnaces;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * The procedural parts of the GUI art: tiled textures, panels, wells, tabs and slots.
 */
public final class ScreenArt {
    /**
     * The inner frame is drawn at w - 4 and the well at w - 10, which is 2 × TIER and 2 × WELL.
     * Those literals must change along with these constants.
     */
    private static final int TIER = 2;  // width of the panel's outer frame
    private static final int WELL = 5;  // inset of the well inside a panel

    /**
     * One tier's palette: the textures and light for the panel frame and the well, the title,
     * label and slot-rim colors, and each texture's tile size.
     */
    public record Theme(Identifier frame, float frameLight, Identifier well, float wellLight,
                        int title, int label, int slotRim, int tileSize, int wellTileSize) {}

    /**
     * The last two numbers must equal the frame and well textures' pixel sizes. tile() maps one
     * tile to the whole texture, 1:1.
     */
    public static final Theme PIT_KILN = theme("pit_kiln_wall", 0.85f, "gui/art_pit_kiln_well", 0.60f, 0xFFFFD9A8, 0xFFD9C3A5, 0xFF6A4A32, 16, 128);

    public static final Theme CLAY_KILN = theme("clay_kiln_side", 0.90f, "clay_kiln_soot", 0.68f, 0xFFFFE2C8, 0xFFE0BFA4, 0xFF7A4632, 16, 16);

    public static final Theme BLOOMERY = theme("bloomery_base", 0.80f, "bloomery_soot", 0.72f, 0xFFFFF1D2, 0xFFE2D2B4, 0xFF6E5A44, 32, 32);

    public static final Theme IRON_FURNACE = theme("iron_furnace_plate", 0.95f, "iron_furnace_stone", 0.42f, 0xFFEAF0F6, 0xFFC4CCD6, 0xFF5A6068, 16, 16);

    public static final Theme NETHER_FORGE = theme("nether_forge_base", 1.00f, "gui/art_nether_forge_well", 1.00f, 0xFFFFD27A, 0xFFD8B8E8, 0xFF4A3466, 32, 128);

    /** The shared ink palette. */
    public static final int TEXT = 0xFFE8E2D8;

    public static final int MUTED = 0xFF9C958C;

    public static final int OK = 0xFF7EDB8E;

    public static final int WARN = 0xFFFFC043;

    public static final int BAD = 0xFFFF6E5E;

    private ScreenArt() {}

    /**
     * Frame textures live under textures/block; a well path containing a slash is taken
     * relative to textures/, otherwise it is under textures/block too.
     */
    private static Theme theme(String panel, float frameLight, String well, float wellLight,
                               int title, int label, int slotRim, int tileSize, int wellTileSize) {
        // Example: "gui/art_pit_kiln_well" gives textures/gui/art_pit_kiln_well.png, and
        // "clay_kiln_soot" gives textures/block/clay_kiln_soot.png.
        return new Theme(MazusFurnaces.id("textures/block/" + panel + ".png"), frameLight,
                MazusFurnaces.id("textures/" + (well.contains("/") ? well : "block/" + well) + ".png"),
                wellLight, title, label, slotRim, tileSize, wellTileSize);
    }

    /**
     * A panel: a darker outer frame with a drop shadow, the lit frame with bevels inside it, and
     * the sunken well inset in the middle.
     */
    public static void panel(GuiGraphicsExtractor g, Theme theme, int x, int y, int w, int h) {
        // The outer ring uses 55% of the frame light, which makes it the darker border.
        tile(g, theme.frame(), x, y, w, h, theme.frameLight() * 0.55f, theme.tileSize());
        // Bottom and right strips form the drop shadow.
        g.fill(x + TIER, y + h - TIER, x + w, y + h, 0x60000000);
        g.fill(x + w - TIER, y + TIER, x + w, y + h - TIER, 0x60000000);
        tile(g, theme.frame(), x + TIER, y + TIER, w - 4, h - 4, theme.frameLight(), theme.tileSize());
        g.fill(x + TIER, y + TIER, x + w - TIER, y + TIER + 1, 0x60FFFFFF);
        g.fill(x + TIER, y + TIER + 1, x + TIER + 1, y + h - TIER, 0x60FFFFFF);
        g.fill(x + TIER, y + h - TIER - 1, x + w - TIER, y + h - TIER, 0x70000000);
        g.fill(x + w - TIER - 1, y + TIER, x + w - TIER, y + h - TIER - 1, 0x70000000);
        well(g, theme, x + WELL, y + WELL, w - 10, h - 10);
    }

    /**
     * A sunken well: dark top-left edges, a light bottom-right rim, and an inner shadow fading
     * over three pixels.
     */
    public static void well(GuiGraphicsExtractor g, Theme theme, int x, int y, int w, int h) {
        tile(g, theme.well(), x, y, w, h, theme.wellLight(), theme.wellTileSize());
        g.fill(x, y, x + w, y + 2, 0xC0101012);
        g.fill(x, y + 2, x + 2, y + h, 0xC0101012);
        g.fill(x + 2, y + h - 1, x + w, y + h, 0x50FFFFFF);
        g.fill(x + w - 1, y + 2, x + w, y + h - 1, 0x50FFFFFF);
        // The inner shadow starts inside the 2-pixel dark edge.
        for (int i = 0; i < 3; i++) {
            // This gives alphas of 80, 56 and 32 with RGB zero, so the shadow is black and fades
            // with each row.
            int alpha = (80 - i * 24) << 24;
            g.fill(x + 2, y + 2 + i, x + w - 1, y + 3 + i, alpha);
            g.fill(x + 2 + i, y + 3 + i, x + 3 + i, y + h - 1, alpha);
        }
    }

    /**
     * A tab: dimmed unless selected; a selected tab has no right-hand shadow edge.
     */
    public static void tab(GuiGraphicsExtractor g, Theme theme, int x, int y, int w, int h, boolean selected) {
        float light = theme.frameLight() * (selected ? 1.0f : 0.6f);
        tile(g, theme.frame(), x, y, w, h, light, theme.tileSize());
        g.fill(x, y, x + w, y + 1, 0x60FFFFFF);
        g.fill(x, y + 1, x + 1, y + h, 0x60FFFFFF);
        g.fill(x, y + h - 1, x + w, y + h, 0x70000000);
        if (!selected) {
            // Only an unselected tab gets the right-hand dark edge.
            g.fill(x + w - 1, y, x + w, y + h, 0x70000000);
        }
    }

    /**
     * A square slot: dark fill with the theme's rim on the right and bottom edges.
     */
    public static void slot(GuiGraphicsExtractor g, Theme theme, int x, int y, int size) {
        g.fill(x, y, x + size, y + size, 0xFF1C1C20);
        g.fill(x + 1, y + 1, x + size, y + size, 0xFF303036);
        g.fill(x + size - 1, y, x + size, y + size, theme.slotRim());
        g.fill(x, y + size - 1, x + size, y + size, theme.slotRim());
    }

    /**
     * A non-square slot, drawn like {@link #slot(GuiGraphicsExtractor, Theme, int, int, int)}.
     */
    public static void slot(GuiGraphicsExtractor g, Theme theme, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF1C1C20);
        g.fill(x + 1, y + 1, x + w, y + h, 0xFF303036);
        g.fill(x + w - 1, y, x + w, y + h, theme.slotRim());
        g.fill(x, y + h - 1, x + w, y + h, theme.slotRim());
    }

    /**
     * An upgrade slot: a normal slot with corner marks in the theme's title color.
     */
    public static void upgradeSlot(GuiGraphicsExtractor g, Theme theme, int x, int y) {
        // The corner marks at 2..5 and 13..16 assume this fixed size of 18.
        slot(g, theme, x, y, 18);
        // Keeps the title color's RGB and forces alpha to 0xA0.
        int ink = (theme.title() & 0x00FFFFFF) | 0xA0000000;
        g.fill(x + 2, y + 2, x + 5, y + 3, ink);
        g.fill(x + 2, y + 3, x + 3, y + 5, ink);
        g.fill(x + 13, y + 15, x + 16, y + 16, ink);
        g.fill(x + 15, y + 13, x + 16, y + 15, ink);
    }

    /** Tiles a texture across a region, darkened by {@code light}. */
    public static void tile(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h,
                            float light, int atlasTile) {
        // A light of 1.0 leaves the texture unchanged, and lower values darken it.
        int tint = ARGB.scaleRGB(0xFFFFFFFF, light);
        for (int ty = 0; ty < h; ty += atlasTile) {
            for (int tx = 0; tx < w; tx += atlasTile) {
                // Edge tiles are cropped, not scaled. Example: w = 40 with 16-pixel tiles draws
                // widths 16, 16 and 8.
                g.blit(RenderPipelines.GUI_TEXTURED, texture, x + tx, y + ty, 0.0f, 0.0f,
                        Math.min(atlasTile, w - tx), Math.min(atlasTile, h - ty), atlasTile, atlasTile, tint);
            }
        }
    }

    /**
     * Maps a vanilla text color to the palette; other colors pass through unchanged.
     */
    public static int ink(int vanilla) {
        // Only exact ARGB values match. The same color with another alpha passes through.
        return switch (vanilla) {
            case 0xFF2E7D32 -> OK;
            case 0xFF404040 -> TEXT;
            case 0xFF8B8B8B -> MUTED;
            case 0xFFB71C1C -> BAD;
            case 0xFFB86E00 -> WARN;
            default -> vanilla;
        };
    }
}

// Stand-in for Minecraft (not served by any registry): what the GUI draws this frame, recorded as text lines (what, where, which text, texture or item) through the current pose; no pixels.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> lines = new ArrayList<>();
    private List<String> tooltip = List.of();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public Matrix3x2fStack pose() { return pose; }

    private String at(float x, float y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add("fill " + at(x1, y1) + " " + at(x2, y2) + " #" + Integer.toHexString(color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, color);
    }

    /** Draws the {@code uWidth} x {@code vHeight} region at (u, v) of the texture into width x height, tinted. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        // The pipeline, the uWidth and vHeight region size and the texture size never reach the
        // recorded line, so a stretched or sub-region blit records the same as a plain one, unlike
        // the game, which samples that region.
        lines.add("blit " + texture + " " + at(x, y) + " " + width + "x" + height + " uv " + (int) u + "," + (int) v
                + (color == -1 ? "" : " #" + Integer.toHexString(color)));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        lines.add("sprite " + sprite + " " + at(x, y) + " " + width + "x" + height);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite.contents().name(), x, y, width, height);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The font and the shadow flag are ignored, so a shadowed and an unshadowed draw record
        // the same line, where the game draws a drop shadow for the first.
        lines.add("text '" + text + "' " + at(x, y) + " #" + Integer.toHexString(color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void item(ItemStack stack, int x, int y) {
        lines.add("item " + describe(stack) + " " + at(x, y));
    }

    /** An item drawn without its owner's effects (a preview). */
    public void fakeItem(ItemStack stack, int x, int y) {
        lines.add("fake item " + describe(stack) + " " + at(x, y));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the stack count is recorded; the game's version of this call also draws the
        // durability bar and the cooldown overlay, which have no counterpart here.
        if (stack.getCount() != 1) {
            lines.add("count " + stack.getCount() + " " + at(x, y));
        }
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount();
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltip(List.of(text.getString()));
    }

    public void setTooltipForNextFrame(Font font, List<Component> text, Optional<?> image, int x, int y) {
        setTooltip(text.stream().map(Component::getString).toList());
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> text, int x, int y) {
        setTooltip(text.stream().map(FormattedCharSequence::text).toList());
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltip(net.minecraft.client.gui.screens.Screen.getTooltipFromItem(net.minecraft.client.Minecraft.getInstance(), stack)
                .stream().map(Component::getString).toList());
    }

    private void setTooltip(List<String> text) {
        this.tooltip = List.copyOf(text);
    }

    /** Host: the draw calls recorded so far, one line each. */
    public List<String> lines() {
        return lines;
    }

    /** Host: the tooltip set for the next frame (the last one set wins), one entry per line. */
    public List<String> tooltip() {
        return tooltip;
    }
}

// Stand-in for Minecraft (not served by any registry): the in-game GUI: the HUD, drawn from the registered HUD elements, and the open screen.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    public final Hud hud = new Hud();
    @Nullable
    Screen screen;

    public @Nullable Screen screen() {
        return screen;
    }

    /** Host: the client sets the open screen (null closes it). */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
    }

    /** Host: the client draws a frame's HUD: each registered element in order. */
    public void extractRenderState(GuiGraphicsExtractor graphics, float tickDelta) {
        for (HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(graphics, tickDelta);
        }
    }

    /** The HUD; hidden while the player turned it off (F1). */
    public static class Hud {
        public boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}

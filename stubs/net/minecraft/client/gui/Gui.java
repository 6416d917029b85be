// Stand-in for Minecraft (not served by any registry): the in-game GUI: the HUD and the open screen.
package net.minecraft.client.gui;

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

    /** The HUD; hidden while the player turned it off (F1). */
    public static class Hud {
        public boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}

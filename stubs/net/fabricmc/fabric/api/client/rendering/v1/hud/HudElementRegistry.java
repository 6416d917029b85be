// Stand-in for the Fabric API (not served by any registry): the HUD elements by id, drawn in order each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    /** Adds the element on top of the others; an id can be added once. */
    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element " + id + " is already registered");
        }
    }

    /** Host: the client draws the HUD for one frame. */
    public static void extractRenderState(GuiGraphicsExtractor graphics, float tickDelta) {
        ELEMENTS.values().forEach(element -> element.extractRenderState(graphics, tickDelta));
    }
}

// Stand-in for the Fabric API (not served by any registry): the HUD elements by id, in drawing order; an id can be added once.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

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

    /** Host: the elements in the order the HUD draws them, bottom first. */
    public static Collection<HudElement> elements() {
        return ELEMENTS.values();
    }
}

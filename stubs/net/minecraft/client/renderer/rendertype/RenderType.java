// Stand-in for Minecraft (not served by any registry): a named way of drawing, with the texture it samples.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override
    public String toString() {
        return name;
    }
}

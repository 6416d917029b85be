// Stand-in for Minecraft (not served by any registry): what a sprite shows, known by its texture name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class SpriteContents {
    private final Identifier name;

    public SpriteContents(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }
}

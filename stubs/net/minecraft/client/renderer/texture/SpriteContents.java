// Stand-in for Minecraft (not served by any registry): what a sprite shows, known by its texture name.
package net.minecraft.client.renderer.texture;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class SpriteContents {
    private final Identifier name;

    public SpriteContents(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }

    /** Sprites are stitched here as still 16x16 images. */
    public int width() {
        return 16;
    }

    public int height() {
        return 16;
    }

    public List<Integer> getUniqueFrames() {
        return List.of(0);
    }
}

// Stand-in for Minecraft (not served by any registry): a sprite's name, size and animation frames.
package net.minecraft.client.renderer.texture;

import java.util.List;

import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name, int width, int height, List<Integer> frames) {
    public List<Integer> getUniqueFrames() {
        return frames;
    }
}

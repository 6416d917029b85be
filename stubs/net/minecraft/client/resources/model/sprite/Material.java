// Stand-in for Minecraft (not served by any registry): a sprite of an atlas, as a model refers to it.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class Material {
    private Material() {}

    /** A material bound to its stitched sprite. */
    public record Baked(TextureAtlasSprite sprite) {}
}

// Stand-in for Minecraft (not served by any registry): a texture in an atlas, and its baked form holding the sprite.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier atlasLocation, Identifier texture) {
    public record Baked(Material material, TextureAtlasSprite sprite) {}
}

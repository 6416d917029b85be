// Stand-in for Minecraft (not served by any registry): a sprite placed in an atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents) {}

// Stand-in for Minecraft (not served by any registry): a texture atlas; each sprite named in it is a still 16x16 image.
package net.minecraft.client.renderer.texture;

import java.util.List;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public TextureAtlasSprite getSprite(Identifier name) {
        return new TextureAtlasSprite(new SpriteContents(name, 16, 16, List.of(0)));
    }
}

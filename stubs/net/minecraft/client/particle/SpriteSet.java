// Stand-in for Minecraft (not served by any registry): the sprites a particle type may show.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite first();

    TextureAtlasSprite get(RandomSource random);
}

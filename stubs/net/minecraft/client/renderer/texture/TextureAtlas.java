// Stand-in for Minecraft (not served by any registry): a texture atlas: each sprite, stitched the first time it is asked for, gets its own cell of a 64x64 grid.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int GRID = 64;

    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    public TextureAtlasSprite getSprite(Identifier name) {
        return sprites.computeIfAbsent(name, n -> {
            int slot = sprites.size();
            if (slot >= GRID * GRID) {
                throw new IllegalStateException("Atlas " + location + " is full");
            }
            float u = (float) (slot % GRID) / GRID, v = (float) (slot / GRID) / GRID;
            return new TextureAtlasSprite(new SpriteContents(n), u, v, u + 1.0F / GRID, v + 1.0F / GRID);
        });
    }

    /** Host: the sprite whose cell holds the UV, or null. */
    public @Nullable TextureAtlasSprite spriteAt(float u, float v) {
        for (TextureAtlasSprite sprite : sprites.values()) {
            if (sprite.contains(u, v)) {
                return sprite;
            }
        }
        return null;
    }
}

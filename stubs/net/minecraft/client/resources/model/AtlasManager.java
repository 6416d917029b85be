// Stand-in for Minecraft (not served by any registry): the client's texture atlases by id (blocks, items, particles).
package net.minecraft.client.resources.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new LinkedHashMap<>();

    public AtlasManager() {
        atlases.put(AtlasIds.BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
        atlases.put(AtlasIds.ITEMS, new TextureAtlas(Identifier.withDefaultNamespace("textures/atlas/items.png")));
        atlases.put(AtlasIds.PARTICLES, new TextureAtlas(Identifier.withDefaultNamespace("textures/atlas/particles.png")));
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) {
            throw new IllegalArgumentException("No atlas " + id);
        }
        return atlas;
    }

    /** Host: the atlas drawn from this texture location, or null. */
    public @Nullable TextureAtlas byLocation(Identifier location) {
        for (TextureAtlas atlas : atlases.values()) {
            if (atlas.location().equals(location)) {
                return atlas;
            }
        }
        return null;
    }
}

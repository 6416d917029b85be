// Stand-in for Minecraft (not served by any registry): the render types the renderers draw with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType cutoutMovingBlock() {
        return new RenderType("cutout_moving_block", TextureAtlas.LOCATION_BLOCKS);
    }
}

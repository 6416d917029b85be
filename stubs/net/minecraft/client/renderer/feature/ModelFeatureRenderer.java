// Stand-in for Minecraft (not served by any registry): holder of the block-breaking crack overlay passed to renderers.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    /** The crack drawn over a block being broken. */
    public static final class CrumblingOverlay {}
}

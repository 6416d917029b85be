// Stand-in for Minecraft (not served by any registry): the packed overlay value for "no hurt flash, no white flash".
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {}
}

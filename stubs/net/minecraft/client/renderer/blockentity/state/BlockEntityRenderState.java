// Stand-in for Minecraft (not served by any registry): what every block entity renderer extracts: the light at the block.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public int lightCoords;
}

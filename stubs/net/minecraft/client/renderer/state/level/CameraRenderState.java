// Stand-in for Minecraft (not served by any registry): the camera as seen by renderers (nothing here reads it).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}

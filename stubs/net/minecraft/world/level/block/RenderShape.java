// Stand-in for Minecraft (not served by any registry): how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL
}

// Stand-in for Minecraft (not served by any registry): how a block reacts to pistons (pistons are not rebuilt).
package net.minecraft.world.level.material;

public enum PushReaction {
    IMMOVEABLE
}

// Stand-in for Minecraft (not served by any registry): a player.
package net.minecraft.world.entity.player;

public abstract class Player {
}

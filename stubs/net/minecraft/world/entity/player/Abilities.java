// Stand-in for Minecraft (not served by any registry): what a player's game mode lets it do.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: blocks break at once and items are not used up. */
    public boolean instabuild;
}

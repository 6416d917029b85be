// Stand-in for Minecraft (not served by any registry): a player's game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR;

    public boolean isCreative() {
        return this == CREATIVE;
    }
}

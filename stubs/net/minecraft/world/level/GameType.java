// Stand-in for Minecraft (not served by any registry): a player's game mode and the abilities it grants.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR;

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }
}

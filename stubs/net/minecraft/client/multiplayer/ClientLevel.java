// Stand-in for Minecraft (not served by any registry): the client's copy of a level, filled by what the server sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;
    private final List<Player> players = new ArrayList<>();

    public ClientLevel(RegistryAccess registryAccess) {
        super(Level.OVERWORLD, true);
        this.registryAccess = registryAccess;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public List<Player> players() {
        return players;
    }
}

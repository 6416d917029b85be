// Stand-in for Minecraft (not served by any registry): the client's copy of a level; ticks time, entities and block entities (client tickers); particles and sounds are recorded.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;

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
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    /** Host: one client tick. */
    public void tick() {
        gameTime++;
        tickEntities();
        tickBlockEntities();
    }

    /** Host: the block at pos arrives from the server: its state, then its block entity's update packet, if it sends one. */
    public void receiveBlock(Level server, BlockPos pos) {
        setBlock(pos, server.getBlockState(pos), Block.UPDATE_KNOWN_SHAPE);
        BlockEntity from = server.getBlockEntity(pos), to = getBlockEntity(pos);
        if (from != null && to != null && from.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            to.loadWithComponents(TagValueInput.create(registryAccess, packet.getTag()));
        }
    }
}

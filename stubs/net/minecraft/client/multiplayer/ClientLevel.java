// Stand-in for Minecraft (not served by any registry): the client's copy of a level: blocks, block events and particles arrive from the server; ticks time, entities and block entities (client tickers); particles go to the client's particle engine and, with sounds, are recorded.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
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

    /** Made by the particle engine too, through the type's registered provider. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        super.addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
        Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** Host: particles the server sent: one moving by the distances times the speed (count 0), else count spread by the distances. */
    public void receiveParticles(ShownParticles sent) {
        if (sent.count() == 0) {
            addParticle(sent.particle(), sent.x(), sent.y(), sent.z(),
                    sent.speed() * sent.xDist(), sent.speed() * sent.yDist(), sent.speed() * sent.zDist());
        }
        for (int i = 0; i < sent.count(); i++) {
            addParticle(sent.particle(), sent.x() + random.nextGaussian() * sent.xDist(),
                    sent.y() + random.nextGaussian() * sent.yDist(), sent.z() + random.nextGaussian() * sent.zDist(),
                    random.nextGaussian() * sent.speed(), random.nextGaussian() * sent.speed(),
                    random.nextGaussian() * sent.speed());
        }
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

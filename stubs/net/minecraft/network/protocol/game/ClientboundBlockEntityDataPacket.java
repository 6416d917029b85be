// Stand-in for Minecraft (not served by any registry): a block entity's update tag sent to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    /** Carries the entity's {@code getUpdateTag}, written with its level's registries. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        var level = blockEntity.getLevel();
        if (level == null) {
            throw new IllegalStateException("Block entity at " + blockEntity.getBlockPos() + " is not in a level");
        }
        return new ClientboundBlockEntityDataPacket(blockEntity.getUpdateTag(level.registryAccess()));
    }

    public CompoundTag getTag() {
        return tag;
    }
}

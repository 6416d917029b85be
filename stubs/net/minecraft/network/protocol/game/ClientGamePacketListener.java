// Stand-in for Minecraft (not served by any registry): the client's side of the play connection, for the packets sent to it here.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
}

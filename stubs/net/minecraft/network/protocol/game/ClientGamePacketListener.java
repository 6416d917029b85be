// Stand-in for Minecraft (not served by any registry): the client's side of the play connection.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}

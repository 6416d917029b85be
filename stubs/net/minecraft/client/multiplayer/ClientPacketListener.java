// Stand-in for Minecraft (not served by any registry): the client's end of its play connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}

// Stand-in for Minecraft (not served by any registry): a packet for the listener on the receiving side.
package net.minecraft.network.protocol;

public interface Packet<T> {
}

// Stand-in for Minecraft (not served by any registry): a packet, handled by the listener on the receiving side.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T handler);
}

// Stand-in for the Fabric API (not served by any registry): the side a connection event's packets would go back through.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}

// Stand-in for the Fabric API (not served by any registry): server-side play payloads; a payload sent to this JVM's client player goes through its codec to the client receiver, and client payloads reach the receivers registered here.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    /** False when the type already has a receiver (the new one is then ignored). */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Encodes the payload with its clientbound codec and decodes it again; when the player is the client this JVM
     * plays as (the first player that joined), the client's receiver gets the decoded copy.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay()
                .transfer(payload, player.level().registryAccess());
        if (ClientPlayNetworking.isConnectedAs(player)) {
            ClientPlayNetworking.receive(received);
        }
    }

    /** Host side: hands a payload that arrived from {@code player}'s client to the receiver registered for it. */
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<?> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = RECEIVERS.get(payload.type());
        }
        if (handler == null) {
            throw new IllegalStateException("No server receiver for payload " + payload.type());
        }
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<CustomPacketPayload> typed = (PlayPayloadHandler<CustomPacketPayload>) handler;
        typed.receive(payload, new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver knows about where the payload came from. */
    public record Context(ServerPlayer player) {}
}

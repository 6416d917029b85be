// Stand-in for the Fabric API (not served by any registry): client-side play payloads for the one client in this JVM; sending goes through the serverbound codec to the server receiver, as the player this client joined as.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static @Nullable ServerPlayer connectedAs;

    private ClientPlayNetworking() {}

    /** False when the type already has a receiver (the new one is then ignored). */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends to the server this client is connected to; fails when it is not connected. */
    public static void send(CustomPacketPayload payload) {
        ServerPlayer player = connectedAs;
        if (player == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        CustomPacketPayload received = PayloadTypeRegistry.serverboundPlay()
                .transfer(payload, player.level().registryAccess());
        ServerPlayNetworking.receive(player, received);
    }

    /** Host side: the client joins as this player (null: it disconnected). */
    public static synchronized void connect(@Nullable ServerPlayer player) {
        connectedAs = player;
    }

    /** Host side: the server player this client plays as; null when it is not connected. */
    public static synchronized @Nullable ServerPlayer connectedAs() {
        return connectedAs;
    }

    /** Host side: whether this client plays as the given server player. */
    public static synchronized boolean isConnectedAs(ServerPlayer player) {
        return connectedAs != null && connectedAs == player;
    }

    /** Host side: a payload from the server reaches the receiver registered for its type; unhandled ones are dropped. */
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<?> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = RECEIVERS.get(payload.type());
        }
        if (handler != null) {
            @SuppressWarnings("unchecked")
            PlayPayloadHandler<CustomPacketPayload> typed = (PlayPayloadHandler<CustomPacketPayload>) handler;
            typed.receive(payload, new Context(Minecraft.getInstance()));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver knows: the client it runs on. */
    public record Context(Minecraft client) {}
}

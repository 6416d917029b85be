// Stand-in for the Fabric API (not served by any registry): the payload types of each play direction with their stream codecs; a sent payload is written into a real buffer and read back through its codec.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry("clientbound play");
    private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry("serverbound play");

    private final String name;
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Payload type " + type + " is already registered for " + name);
        }
    }

    /**
     * Host side: what the other side receives. The payload is encoded with its registered codec into a fresh
     * buffer and decoded from it; a type that was never registered, or a codec that leaves bytes unread, fails.
     */
    public CustomPacketPayload transfer(CustomPacketPayload payload, RegistryAccess registries) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> found;
        synchronized (this) {
            found = codecs.get(payload.type());
        }
        if (found == null) {
            throw new IllegalArgumentException("Payload type " + payload.type() + " is not registered for " + name);
        }
        @SuppressWarnings("unchecked")
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) found;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        codec.encode(buf, payload);
        CustomPacketPayload received = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type() + " left " + buf.readableBytes()
                    + " bytes unread (" + name + ")");
        }
        return received;
    }
}

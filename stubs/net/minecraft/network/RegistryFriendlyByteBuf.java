// Stand-in for Minecraft (not served by any registry): the FriendlyByteBuf that registry-aware codecs write to (the registries are global here, so it need not carry them).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}

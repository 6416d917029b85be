// Stand-in for the Fabric API (not served by any registry): a menu type whose client copy is built from data the server sends with the open-screen packet.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> streamCodec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> streamCodec) {
        super((id, inventory) -> {
            throw new UnsupportedOperationException("An extended menu is created with its opening data");
        }, FeatureFlags.VANILLA_SET);
        this.factory = factory;
        this.streamCodec = streamCodec;
    }

    /** The client copy of the menu, from the opening data as the client received it. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        return factory.create(containerId, inventory, streamCodec.decode(data));
    }

    /** The server writes the opening data for the client. */
    @SuppressWarnings("unchecked")
    public void writeOpeningData(RegistryFriendlyByteBuf buffer, Object data) {
        ((StreamCodec<? super RegistryFriendlyByteBuf, Object>) streamCodec).encode(buffer, data);
    }

    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int containerId, Inventory inventory, D data);
    }
}

// Stand-in for the Fabric API (not served by any registry): a menu provider that also hands the client data for opening the screen.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public interface ExtendedMenuProvider<D> extends MenuProvider {
    /** The data sent to the client with the open-screen packet; the client menu is built from it. */
    D getScreenOpeningData(ServerPlayer player);
}

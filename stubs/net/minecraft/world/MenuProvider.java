// Stand-in for Minecraft (not served by any registry): something a player opens as a menu: its title and the menu it creates.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public interface MenuProvider {
    Component getDisplayName();

    /** The server-side menu for this player, or null when it may not be opened. */
    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}

// Stand-in for Minecraft (not served by any registry): the client's end of its play connection: opened and closed menus and their synced slots and data.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft = Minecraft.getInstance();

    /** The server opened a menu: the client builds its copy (extended types from the sent data) and its screen. */
    public void handleOpenScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf data) {
        AbstractContainerMenu menu = type instanceof ExtendedMenuType<?, ?> extended
                ? extended.create(containerId, minecraft.player.getInventory(), data)
                : type.create(containerId, minecraft.player.getInventory());
        minecraft.player.containerMenu = menu;
        MenuScreens.create(type, menu, minecraft, title);
    }

    /** The server closed the menu: the client's copy goes back to the inventory and the screen closes. */
    public void handleContainerClose() {
        minecraft.player.closeContainer();
        minecraft.setScreen(null);
    }

    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu.containerId == containerId) {
            menu.setItem(slot, 0, stack);
        }
    }

    public void handleContainerSetData(int containerId, int index, int value) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu.containerId == containerId) {
            menu.setData(index, value);
        }
    }
}

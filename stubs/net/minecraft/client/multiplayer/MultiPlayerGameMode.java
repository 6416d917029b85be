// Stand-in for Minecraft (not served by any registry): the client's player actions, sent to the server player it plays as; a slot click is applied to the client's menu first, as the game predicts it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    /** A button of the open menu's screen was pressed. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        server.handleContainerButtonClick(containerId, buttonId);
    }

    /** A slot of the open menu was clicked: the client's menu takes the click, then the server's. */
    public void handleContainerInput(int containerId, int slotId, int button, ClickType clickType) {
        AbstractContainerMenu menu = Minecraft.getInstance().player.containerMenu;
        if (menu.containerId == containerId) {
            menu.clicked(slotId, button, clickType, Minecraft.getInstance().player);
        }
        server.handleContainerClick(containerId, slotId, button, clickType);
    }
}

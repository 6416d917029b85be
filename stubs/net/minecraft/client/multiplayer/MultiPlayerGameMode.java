// Stand-in for Minecraft (not served by any registry): the client's player actions, sent to the server player it plays as.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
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

    /** A slot of the open menu was clicked. */
    public void handleContainerInput(int containerId, int slotId, int button, ClickType clickType) {
        server.handleContainerClick(containerId, slotId, button, clickType);
    }
}

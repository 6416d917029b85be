// Stand-in for Minecraft (not served by any registry): a player on the server: game mode, recipe book, advancements, opened menus, and the messages its client was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private final PlayerAdvancements advancements;
    private final List<Message> messages = new ArrayList<>();
    private int containerCounter;

    /** A chat message ({@code overlay} false) or an action bar message sent to the player's client. */
    public record Message(Component text, boolean overlay) {}

    /** Host: a player in the level, at its feet position (0, 64, 0) until moved. */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
        setPos(0.5, 64.0, 0.5);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Adds the recipes to the recipe book; returns how many were new. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        return recipeBook.addRecipes(recipes);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(new Message(message, overlay));
    }

    /** Host: the messages sent to this player so far, oldest first. */
    public List<Message> messages() {
        return Collections.unmodifiableList(messages);
    }

    /**
     * Opens the provider's menu: the open one closes first, the next container id is used, and
     * the menu becomes {@link #containerMenu}. Empty when the provider gives no menu.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (ClientPlayNetworking.isConnectedAs(this) && Minecraft.getInstance().getConnection() != null) {
            openOnClient(provider, menu);
        }
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    /** The open-screen packet (with any extended opening data), then the menu's slot and data changes, go to this player's client. */
    private void openOnClient(MenuProvider provider, AbstractContainerMenu menu) {
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        if (provider instanceof ExtendedMenuProvider<?> extended && menu.getType() instanceof ExtendedMenuType<?, ?> type) {
            type.writeOpeningData(data, extended.getScreenOpeningData(this));
        }
        ClientPacketListener client = Minecraft.getInstance().getConnection();
        client.handleOpenScreen(menu.getType(), menu.containerId, provider.getDisplayName(), data);
        menu.addSlotListener(new ContainerListener() {
            @Override
            public void slotChanged(AbstractContainerMenu changed, int slot, ItemStack stack) {
                client.handleContainerSetSlot(changed.containerId, slot, stack.copy());
            }

            @Override
            public void dataChanged(AbstractContainerMenu changed, int index, int value) {
                client.handleContainerSetData(changed.containerId, index, value);
            }
        });
    }

    /** Closes the open menu: the client is told, the menu is told it was removed, then the player's own inventory is the menu again. */
    @Override
    public void closeContainer() {
        if (ClientPlayNetworking.isConnectedAs(this) && Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().handleContainerClose();
        }
        containerMenu.removed(this);
        super.closeContainer();
    }

    /** Host: the client pressed a button of the open menu (as the game's packet handler does). */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        if (containerMenu.containerId == containerId && containerMenu.stillValid(this)
                && containerMenu.clickMenuButton(this, buttonId)) {
            containerMenu.broadcastChanges();
        }
    }

    /** Host: the client clicked a slot of the open menu (as the game's packet handler does). */
    public void handleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        if (containerMenu.containerId == containerId && containerMenu.stillValid(this)) {
            containerMenu.clicked(slotId, button, clickType, this);
            containerMenu.broadcastChanges();
        }
    }

    /** Ticks like the game: cooldowns, the open menu's changes, and closing a menu no longer valid. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        }
    }
}

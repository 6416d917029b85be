/*
 * Pit kiln block entity. It runs the shared kiln logic from its parent with the PIT spec and adds
 * a lid that opens while players have its menu open. On the server, startOpen and stopOpen adjust
 * an openers counter, which sends each count change as a block event. On the client, triggerEvent
 * stores that count and clientTick moves a chest-style lid toward open or closed. The server tick
 * rechecks viewers so the count falls when players leave, and createMenu builds a KilnMenu around
 * this entity so the counter can recognise its viewers.
 */
package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestLidController;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.state.BlockState;

/** The pit kiln's block entity; its lid opens while someone looks inside. */
public class PitKilnBlockEntity extends AbstractKilnBlockEntity {
    /** Block event id carrying the opener count to clients. */
    private static final int EVENT_OPENERS = 1;

    /**
     * Client-side lid animation state. Only clientTick and getLidOpenness touch it.
     */
    private final ChestLidController lidController = new ChestLidController();

    /** Counts the players looking inside and tells clients the count. */
    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        // Opening and closing trigger no sound or other effect here; only the count change
        // matters.
        @Override protected void onOpen(Level level, BlockPos pos, BlockState state) {
        }

        @Override protected void onClose(Level level, BlockPos pos, BlockState state) {
        }

        @Override protected void openerCountChanged(Level level, BlockPos pos, BlockState state,
                int before, int now) {
            // Sends the new count to clients, where triggerEvent stores it. For example, a second
            // viewer sends 2, and the last one leaving sends 0.
            level.blockEvent(pos, state.getBlock(), EVENT_OPENERS, now);
        }

        // recheckOpeners keeps only players whose open menu is a KilnMenu backed by this exact
        // entity.
        @Override public boolean isOwnContainer(Player player) {
            return player.containerMenu instanceof KilnMenu menu && menu.container() == PitKilnBlockEntity.this;
        }
    };

    /**
     * Opener count as last received from the server. It stays zero until the first event arrives.
     */
    private int clientOpeners;

    public PitKilnBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.PIT_KILN_BLOCK_ENTITY.get(), pos, state, KilnSpec.PIT);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PitKilnBlockEntity kiln) {
        // The parent's tick runs the kiln's heating and cooking first.
        AbstractKilnBlockEntity.serverTick(level, pos, state, kiln);
        // Once a second, viewers who walked away are dropped, so the lid can close.
        if (kiln.openersCounter.getOpenerCount() > 0 && level.getGameTime() % 20 == 0) {
            // The recheck is skipped while the count is zero, since there is then no viewer to
            // drop.
            kiln.openersCounter.recheckOpeners(level, pos, state);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, PitKilnBlockEntity kiln) {
        // The lid's target follows the server's count. tickLid then moves the openness one step
        // toward it each tick, so the lid eases open.
        kiln.lidController.shouldBeOpen(kiln.clientOpeners > 0);
        kiln.lidController.tickLid();
    }

    /** How far the lid is open, 0 to 1. */
    public float getLidOpenness(float partialTicks) {
        // partialTicks blends the previous and current tick's openness for smooth rendering
        // between ticks.
        return lidController.getOpenness(partialTicks);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // Only the opener event is handled here; any other id goes to the parent.
        if (id == EVENT_OPENERS) {
            clientOpeners = param;
            // Returning true marks the event as handled.
            return true;
        }
        return super.triggerEvent(id, param);
    }

    @Override
    public void startOpen(ContainerUser user) {
        // The user's living entity must be a Player for this cast to succeed.
        Player player = (Player) user.getLivingEntity();
        // Removed entities, spectators and an entity not yet in a level add no opener, so a
        // spectator never opens the lid.
        if (!remove && !player.isSpectator() && level != null) {
            openersCounter.incrementOpeners(player, level, worldPosition, getBlockState(),
                    user.getContainerInteractionRange());
        }
    }

    @Override
    public void stopOpen(ContainerUser user) {
        Player player = (Player) user.getLivingEntity();
        if (!remove && !player.isSpectator() && level != null) {
            // Uses the same guard as startOpen, so a spectator who never added an opener never
            // removes one.
            openersCounter.decrementOpeners(player, level, worldPosition, getBlockState());
        }
    }

    @Override
    protected String kilnName() {
        // Must match the menu's registry path and the recipes' kiln field.
        return "pit_kiln";
    }

    @Override
    protected Component getDefaultName() {
        // Translation key for the title shown when no custom name is set.
        return Component.translatable("container.mazusfurnaces.pit_kiln");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // Passing this as the container is what lets isOwnContainer recognise the open menu as
        // this kiln's.
        return new KilnMenu(ModRegistries.PIT_KILN_MENU.get(), containerId, inventory, KilnSpec.PIT, null, this, data);
    }
}

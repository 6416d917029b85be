// Stand-in for Minecraft (not served by any registry): counts the players looking into a container and reports opening, closing and count changes.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ContainerOpenersCounter {
    private int openCount;
    private double maxInteractionRange;

    protected abstract void onOpen(Level level, BlockPos pos, BlockState state);

    protected abstract void onClose(Level level, BlockPos pos, BlockState state);

    protected abstract void openerCountChanged(Level level, BlockPos pos, BlockState state, int before, int now);

    /** Whether this player's open menu is this container. */
    public abstract boolean isOwnContainer(Player player);

    /**
     * Unlike Minecraft, opening sends no container-open game event and schedules no later recheck,
     * so a recount happens only when something calls recheckOpeners.
     */
    public void incrementOpeners(LivingEntity user, Level level, BlockPos pos, BlockState state, double interactionRange) {
        int before = openCount++;
        if (before == 0) {
            onOpen(level, pos, state);
        }
        openerCountChanged(level, pos, state, before, openCount);
        maxInteractionRange = Math.max(interactionRange, maxInteractionRange);
    }

    /**
     * No container-close game event is sent here, unlike Minecraft.
     */
    public void decrementOpeners(LivingEntity user, Level level, BlockPos pos, BlockState state) {
        int before = openCount--;
        if (openCount == 0) {
            onClose(level, pos, state);
        }
        openerCountChanged(level, pos, state, before, openCount);
    }

    /** Recounts the players in reach whose open menu is this container, opening or closing to match. */
    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
        double range = maxInteractionRange + 4.0;
        int now = 0;
        maxInteractionRange = 0.0;
        for (Player player : level.players()) {
            if (isOwnContainer(player)
                    && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= range * range) {
                now++;
                maxInteractionRange = Math.max(player.getContainerInteractionRange(), maxInteractionRange);
            }
        }
        int before = openCount;
        if (before != now) {
            if (now > 0 && before == 0) {
                onOpen(level, pos, state);
            } else if (now == 0) {
                onClose(level, pos, state);
            }
            openCount = now;
        }
        openerCountChanged(level, pos, state, before, now);
    }

    public int getOpenerCount() {
        return openCount;
    }
}

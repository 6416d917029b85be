/*
 * Declares a Fabric event for a player building a clay bloomery, which listeners join through
 * EVENT; its invoker calls onBuilt on each listener in the listener array, passing the same
 * player.
 */
package com.quatetec.mazusfurnaces.api;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.player.Player;

/** Fired when a player builds a clay bloomery. */
@FunctionalInterface
public interface ClayBloomeryBuiltEvent {
    Event<ClayBloomeryBuiltEvent> EVENT = EventFactory.createArrayBacked(ClayBloomeryBuiltEvent.class,
            listeners -> player -> {
                // With no listeners the loop does nothing, and an exception from one listener
                // stops the ones after it.
                for (var listener : listeners) {
                    listener.onBuilt(player);
                }
            });

    void onBuilt(Player player);
}

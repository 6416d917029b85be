/*
 * Holds one global supplier for the bloomery's iron output, which defaults to vanilla iron ingots;
 * replace swaps it and sets a flag that nothing here clears again.
 */
package com.quatetec.mazusfurnaces.api;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** The iron item the bloomery produces; vanilla iron ingots unless replaced. */
public final class IronProduct {
    private static Supplier<? extends Item> item = () -> Items.IRON_INGOT;
    private static boolean replaced;

    private IronProduct() {}

    public static void replace(Supplier<? extends Item> product) {
        item = product;
        replaced = true;
    }

    /**
     * Calls the current supplier on each call, so a replacement made later is picked up by every
     * following call.
     */
    public static Item get() {
        return item.get();
    }

    public static boolean replaced() {
        return replaced;
    }
}

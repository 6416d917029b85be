/*
 * Defines how the furnaces treat an item as a product, with every query and change going through
 * the ItemStack, while the item implementing the interface supplies the behaviour. The static
 * helpers test the stack's item or cast it, so callers can branch on is or null-check the result
 * of of before using it.
 */
package com.quatetec.mazusfurnaces.api;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Implemented by items that the furnaces handle as products. */
public interface FurnaceProduct {
    int bars(ItemStack stack);

    int maxBars();

    boolean canMerge(ItemStack stack, ItemStack other);

    ItemStack merge(ItemStack stack, ItemStack other, float temperature, @Nullable Level level);

    void addSlag(ItemStack stack, int amount);

    int slag(ItemStack stack);

    boolean heat(ItemStack stack, float target, int elapsedTicks, long now);

    void setTemperature(ItemStack stack, float celsius, long now);

    static boolean is(ItemStack stack) {
        return stack.getItem() instanceof FurnaceProduct;
    }

    /**
     * Returns null for any stack whose item does not implement the interface.
     */
    static @Nullable FurnaceProduct of(ItemStack stack) {
        return stack.getItem() instanceof FurnaceProduct product ? product : null;
    }
}

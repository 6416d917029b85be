/*
 * Declares an item with no behaviour beyond the base Item class.
 */
package com.quatetec.mazusfurnaces.kiln;

import net.minecraft.world.item.Item;

/** The fertilizer item. */
public class FertilizerItem extends Item {
    public FertilizerItem(Properties properties) {
        super(properties);
    }
}

/*
 * Declares an item with no behaviour beyond the base Item class.
 */
package com.quatetec.mazusfurnaces.kiln;

import net.minecraft.world.item.Item;

/** The sulfur powder item. */
public class SulfurPowderItem extends Item {
    public SulfurPowderItem(Properties properties) {
        super(properties);
    }
}

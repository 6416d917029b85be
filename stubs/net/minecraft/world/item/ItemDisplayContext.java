// Stand-in for Minecraft (not served by any registry): where an item is being shown.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GUI, FIXED
}

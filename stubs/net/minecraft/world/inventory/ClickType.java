// Stand-in for Minecraft (not served by any registry): how a slot was clicked: picked up or placed, or shift-clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}

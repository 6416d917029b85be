// Stand-in for Minecraft (not served by any registry): the equipment slots an item can be used from (the two hands).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND
}

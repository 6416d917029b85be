// Stand-in for Minecraft (not served by any registry): the hand a player uses, and its equipment slot.
package net.minecraft.world;

import net.minecraft.world.entity.EquipmentSlot;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND;

    public EquipmentSlot asEquipmentSlot() {
        return this == MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }
}

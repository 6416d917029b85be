// Stand-in for Minecraft (not served by any registry): an entity that can have a container open, with its reach.
package net.minecraft.world.entity;

public interface ContainerUser {
    /** How far, in blocks, the user reaches containers it has open. */
    double getContainerInteractionRange();

    LivingEntity getLivingEntity();
}

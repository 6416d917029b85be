// Stand-in for Minecraft (not served by any registry): a block entity's ticker bound to it, as the level runs it each tick.
package net.minecraft.world.level.block.entity;

public interface TickingBlockEntity {
    void tick();

    /** A removed ticker is dropped from the level's list. */
    boolean isRemoved();
}

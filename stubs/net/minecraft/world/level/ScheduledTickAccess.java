// Stand-in for Minecraft (not served by any registry): the level's scheduled-tick side as shape updates get it; no block here schedules ticks.
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}

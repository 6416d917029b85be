// Stand-in for Minecraft (not served by any registry): whether tooltips are shown in advanced (F3+H) mode.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}

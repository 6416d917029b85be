// Stand-in for Minecraft (not served by any registry): which parts of an item's tooltip are shown (here only the default, all of them).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {}
}

// Stand-in for Minecraft (not served by any registry): the text colours and styles the mod puts on messages and tooltips.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    GREEN,
    RED,
    GOLD
}

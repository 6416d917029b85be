// Stand-in for Minecraft (not served by any registry): one line of laid-out text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {}

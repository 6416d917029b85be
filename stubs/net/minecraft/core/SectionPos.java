// Stand-in for Minecraft (not served by any registry): block <-> 16-block section coordinate conversion.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}

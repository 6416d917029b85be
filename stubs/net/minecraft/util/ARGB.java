// Stand-in for Minecraft (not served by any registry): packed ARGB colour arithmetic.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    /** Scales the red, green and blue channels by {@code scale}, keeping alpha. */
    public static int scaleRGB(int argb, float scale) {
        int r = Math.min(255, (int) ((argb >> 16 & 0xFF) * scale));
        int g = Math.min(255, (int) ((argb >> 8 & 0xFF) * scale));
        int b = Math.min(255, (int) ((argb & 0xFF) * scale));
        return argb & 0xFF000000 | r << 16 | g << 8 | b;
    }
}

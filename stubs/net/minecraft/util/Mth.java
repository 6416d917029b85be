// Stand-in for Minecraft (not served by any registry): the small math helpers the mod uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    /** The fractional part: value minus its floor. */
    public static float frac(float value) {
        return value - (float) Math.floor(value);
    }
}

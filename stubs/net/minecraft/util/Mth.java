// Stand-in for Minecraft (not served by any registry): the small math helpers the mod uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    /** The fractional part: value minus its floor. */
    public static float frac(float value) {
        return value - (float) Math.floor(value);
    }

    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /**
     * Uses the exact Math.sin here, unlike the game's Mth.sin, which looks the value up in a
     * precomputed table and so is only approximate.
     */
    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}

package com.quatetec.mazusfurnaces.bloom;

/** Bellows tiers and their configurable values. */
public enum BellowsTier {
    /**
     * Values are given as ticks, bonus, heat, cook.
     */
    HAND("hand_bellows", new Values(60, 75, 1, 1)),
    IRON("bellows", new Values(200, 200, 2, 1.5f)),
    STEAM("steam_bellows", new Values(80, 150, 1.5f, 1.25f));

    /** What a pump adds: how long it blows, its bonus, and its heat and cook factors. */
    public record Values(int ticks, int bonus, float heat, float cook) {}

    private final String configName;
    private final Values defaults;
    /**
     * Replaced through set and restored by resetAll. Every reader of the tier sees the change.
     */
    private Values values;

    BellowsTier(String configName, Values defaults) {
        this.configName = configName;
        this.defaults = defaults;
        this.values = defaults;
    }

    /** The tier's name in the config. */
    public String configName() {
        return configName;
    }

    public Values defaults() {
        return defaults;
    }

    public void set(Values values) {
        this.values = values;
    }

    /** Restores every tier's default values. */
    public static void resetAll() {
        for (var tier : values()) {
            tier.values = tier.defaults;
        }
    }

    public int ticks() {
        return values.ticks();
    }

    public int bonus() {
        return values.bonus();
    }

    public float heat() {
        return values.heat();
    }

    public float cook() {
        return values.cook();
    }

    /** The blowing time in seconds, with one decimal unless it is whole. */
    public String seconds() {
        int ticks = ticks();
        // 60 ticks gives "3". 75 ticks gives round(37.5) = 38, then 3.8, so "3.8".
        return ticks % 20 == 0 ? String.valueOf(ticks / 20) : String.valueOf(Math.round(ticks / 2f) / 10f);
    }

    /** The largest bonus of any tier. */
    public static int maxBonus() {
        // Starts at 0, so if every bonus is negative the result is 0.
        int max = 0;
        for (var tier : values()) {
            max = Math.max(max, tier.bonus());
        }
        return max;
    }

    /** Looks up a tier by its enum name; unknown names give the iron bellows. */
    public static BellowsTier byName(String name) {
        // Matches enum constant names such as "IRON", not config names, and is case-sensitive.
        for (var tier : values()) {
            if (tier.name().equals(name)) {
                return tier;
            }
        }
        return IRON;
    }
}

// Stand-in for Minecraft (not served by any registry): the feature flag sets the mod names.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.of("vanilla");

    private FeatureFlags() {}
}

// Stand-in for Minecraft (not served by any registry): a set of enabled feature flags, by name.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    public static FeatureFlagSet of(String... flags) {
        return new FeatureFlagSet(Set.of(flags));
    }

    @Override
    public String toString() {
        return "FeatureFlagSet" + flags;
    }
}

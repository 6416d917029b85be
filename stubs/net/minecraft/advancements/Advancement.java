// Stand-in for Minecraft (not served by any registry): an advancement: its rewards and which criteria complete it (all groups, one criterion per group).
package net.minecraft.advancements;

import java.util.List;

public record Advancement(AdvancementRewards rewards, List<List<String>> requirements) {
    public Advancement {
        requirements = requirements.stream().map(List::copyOf).toList();
    }
}

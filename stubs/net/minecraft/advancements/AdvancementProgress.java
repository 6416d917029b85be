// Stand-in for Minecraft (not served by any registry): one player's completed criteria of one advancement.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(List<List<String>> requirements) {
        this.requirements = requirements;
    }

    /** Done when every requirement group has a completed criterion. */
    public boolean isDone() {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(completed::contains)) {
                return false;
            }
        }
        return true;
    }

    /** False when the criterion is unknown or already completed. */
    public boolean grantProgress(String criterion) {
        boolean known = requirements.stream().anyMatch(group -> group.contains(criterion));
        return known && completed.add(criterion);
    }
}

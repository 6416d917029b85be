// Stand-in for Minecraft (not served by any registry): a condition on a loot roll.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootParams;

@FunctionalInterface
public interface LootItemCondition {
    boolean test(LootParams params);

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}

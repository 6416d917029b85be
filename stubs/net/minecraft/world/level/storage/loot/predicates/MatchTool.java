// Stand-in for Minecraft (not served by any registry): passes when the tool used matches an item predicate.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.advancements.predicates.ItemPredicate;
import net.minecraft.world.level.storage.loot.LootParams;

public record MatchTool(ItemPredicate predicate) implements LootItemCondition {
    public static LootItemCondition.Builder toolMatches(ItemPredicate.Builder predicate) {
        return () -> new MatchTool(predicate.build());
    }

    @Override
    public boolean test(LootParams params) {
        return predicate.test(params.tool());
    }
}

// Stand-in for Minecraft (not served by any registry): a loot pool: when its conditions pass, each of its rolls picks one runnable entry by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record LootPool(int minRolls, int maxRolls, List<LootItem> entries, List<LootItemCondition> conditions) {
    public LootPool {
        entries = List.copyOf(entries);
        conditions = List.copyOf(conditions);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public void addRandomItems(List<ItemStack> out, LootParams params) {
        if (!conditions.stream().allMatch(condition -> condition.test(params))) {
            return;
        }
        // Unlike Minecraft, no bonus rolls are added for luck, and each entry counts only its
        // weight with no quality adjustment; the rolls are uniform between the two bounds
        // inclusive.
        int rolls = minRolls + (maxRolls > minRolls ? params.level().getRandom().nextInt(maxRolls - minRolls + 1) : 0);
        for (int roll = 0; roll < rolls; roll++) {
            List<LootItem> runnable = entries.stream().filter(entry -> entry.canRun(params)).toList();
            int total = runnable.stream().mapToInt(LootItem::weight).sum();
            if (total <= 0) {
                continue;
            }
            int pick = runnable.size() == 1 ? 0 : params.level().getRandom().nextInt(total);
            for (LootItem entry : runnable) {
                pick -= entry.weight();
                if (pick < 0) {
                    ItemStack stack = entry.createItemStack(params);
                    if (!stack.isEmpty()) out.add(stack);
                    break;
                }
            }
        }
    }

    public static final class Builder {
        private final List<LootItem> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();

        private Builder() {}

        public Builder add(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(1, 1, entries, conditions);
        }
    }
}

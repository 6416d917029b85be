// Stand-in for Minecraft (not served by any registry): a loot entry giving one item, shaped by its functions (count, copied components), when its conditions pass.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record LootItem(Item item, int weight, List<LootItemCondition> conditions,
        List<BiFunction<ItemStack, LootParams, ItemStack>> functions) {
    public LootItem {
        conditions = List.copyOf(conditions);
        functions = List.copyOf(functions);
    }

    public static Builder lootTableItem(Item item) {
        return new Builder(item);
    }

    public boolean canRun(LootParams params) {
        return conditions.stream().allMatch(condition -> condition.test(params));
    }

    /** One of the item, then each function in order; may come out empty (e.g. a count of 0). */
    public ItemStack createItemStack(LootParams params) {
        ItemStack stack = new ItemStack(item);
        for (BiFunction<ItemStack, LootParams, ItemStack> function : functions) {
            stack = function.apply(stack, params);
        }
        return stack;
    }

    public static final class Builder {
        private final Item item;

        private Builder(Item item) {
            this.item = item;
        }

        public LootItem build() {
            return new LootItem(item, 1, List.of(), List.of());
        }
    }
}

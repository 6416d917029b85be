// Stand-in for Minecraft (not served by any registry): a test on an item stack (here: which items it may be).
package net.minecraft.advancements.predicates;

import java.util.function.Predicate;

import net.minecraft.core.HolderGetter;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemPredicate {
    private final Predicate<ItemStack> items;

    /** Host side (loot JSON): a predicate over the given items. */
    public ItemPredicate(Predicate<ItemStack> items) {
        this.items = items;
    }

    public boolean test(ItemStack stack) {
        return items.test(stack);
    }

    public static final class Builder {
        private Predicate<ItemStack> items = stack -> true;

        private Builder() {}

        public static Builder item() {
            return new Builder();
        }

        /** Items in the tag, as the tag is bound when the predicate is tested. */
        public Builder of(HolderGetter<Item> items, TagKey<Item> tag) {
            this.items = stack -> stack.is(tag);
            return this;
        }

        public ItemPredicate build() {
            return new ItemPredicate(items);
        }
    }
}

// Stand-in for Minecraft (not served by any registry): an item type with its default components and use hooks.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import org.jetbrains.annotations.Nullable;

public class Item {
    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final ResourceKey<Item> id;
    private final DataComponentMap components;
    private final String descriptionId;
    private final @Nullable Item craftingRemainder;

    public Item(Item.Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.components = properties.components.build();
        this.descriptionId = properties.descriptionPrefix + id.identifier().getNamespace() + "." + id.identifier().getPath();
        this.craftingRemainder = properties.craftingRemainder;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    /** The components every stack of this item starts with. */
    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    /** What stays in the crafting grid (or fuel slot) when this item is used up, e.g. the bucket of a lava bucket. */
    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder, 1);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    /** Using the item on a block; PASS lets the game go on. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> builder, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    /** What tooltips are built with (world access in the game; nothing is needed here). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder().set(DataComponents.MAX_STACK_SIZE, 64);
        private @Nullable ResourceKey<Item> id;
        private @Nullable Item craftingRemainder;
        private String descriptionPrefix = "item.";

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        /** Makes the item wear out after maxDamage uses; such items do not stack. */
        public Properties durability(int maxDamage) {
            return component(DataComponents.MAX_DAMAGE, maxDamage)
                    .component(DataComponents.MAX_STACK_SIZE, 1)
                    .component(DataComponents.DAMAGE, 0);
        }

        public Properties craftRemainder(Item remainder) {
            this.craftingRemainder = remainder;
            return this;
        }

        /** Names the item with the block's translation key ("block.ns.path"). */
        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block.";
            return this;
        }

        /** The burn time in the vanilla furnaces is not kept: the vanilla furnace is not rebuilt. */
        public Properties cookingFuel(ResourceKey<ContextIntProvider> burnTime) {
            return this;
        }
    }
}

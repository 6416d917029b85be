// Stand-in for Minecraft (not served by any registry): a count of one item with its component changes; counts, splits, merges, wears.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import org.jetbrains.annotations.Nullable;

public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack();

    /** A non-empty stack: {"id": "ns:item", "count": n, "components": {...}}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(stack -> stack.getItem().builtInRegistryHolder()),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, ItemStack::new));

    /** As CODEC, and the empty stack as {}. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> fields.isEmpty() ? DataResult.success(EMPTY) : CODEC.parse(ops, input));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : CODEC.encodeStart(ops, stack);
        }
    };

    private final @Nullable Item item;
    private int count;
    /** Changes to the item's default components: a present value sets one, an empty one removes it. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    private ItemStack() {
        this.item = null;
        this.count = 0;
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = Objects.requireNonNull(item);
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value());
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this(item.value(), count);
        for (Map.Entry<DataComponentType<?>, Optional<?>> change : components.entrySet()) {
            patch.put(change.getKey(), change.getValue());
        }
    }

    // ── Item and count ────────────────────────────────────────────────────

    public boolean isEmpty() {
        // Unlike Minecraft, the unbreakable component is not checked here, so a stack that has it
        // still counts as damageable and still wears.
        return item == null || item == Items.AIR || count <= 0;
    }

    /** The item's name. */
    public Component getHoverName() {
        // Unlike Minecraft, a custom name or item name component on the stack is ignored, so this
        // is always the translated description id of the item.
        return Component.translatable(getItem().getDescriptionId());
    }

    /** The tooltip: the name, the item's own lines, then the lines Fabric's tooltip listeners add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Unlike Minecraft, no enchantment, attribute-modifier or advanced-mode lines such as
        // durability and item id are added. The default display is passed even when the stack
        // carries its own tooltip display component.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT,
                lines::add, flag);
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    /** The item; air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(Holder<Item> holder) {
        return holder.value() == getItem();
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            setCount(maxSize);
        }
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || getDamageValue() == 0);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ── Components ────────────────────────────────────────────────────────

    @Override
    @SuppressWarnings("unchecked")
    public @Nullable <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return getItem().components().get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component (null removes it); returns the previous value. */
    public @Nullable <T> T set(DataComponentType<T> type, @Nullable T value) {
        T previous = get(type);
        if (item == null) {
            return previous;
        }
        if (value == null) {
            remove(type);
        } else if (value.equals(item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    public @Nullable <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (item != null) {
            if (item.components().has(type)) {
                patch.put(type, Optional.empty());
            } else {
                patch.remove(type);
            }
        }
        return previous;
    }

    /** Sets every component of the map on this stack. */
    public void applyComponents(DataComponentMap components) {
        for (TypedDataComponent<?> component : components) {
            setTyped(component);
        }
    }

    private <T> void setTyped(TypedDataComponent<T> component) {
        set(component.type(), component.value());
    }

    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.forEach((type, value) -> change(builder, type, value));
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void change(DataComponentPatch.Builder builder, DataComponentType<T> type, Optional<?> value) {
        if (value.isPresent()) {
            builder.set(type, (T) value.get());
        } else {
            builder.remove(type);
        }
    }

    // ── Damage ────────────────────────────────────────────────────────────

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    /** Wears the item by amount (not for players with infinite materials); it breaks, and is used up, at its max damage. */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        // Unlike Minecraft, enchantments such as Unbreaking never lower amount here. A break only
        // shrinks the stack, with no broken-item callback or sound for the owner.
        if (!isDamageableItem() || owner.hasInfiniteMaterials()) {
            return;
        }
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            shrink(1);
        }
    }

    // ── Use ───────────────────────────────────────────────────────────────

    /** Uses up amount items, unless the user has infinite materials (creative). */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (user == null || !user.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    public InteractionResult useOn(UseOnContext context) {
        // Unlike Minecraft, there is no adventure-mode placement check and no item-used statistic;
        // the call goes straight to the item.
        return getItem().useOn(context);
    }

    /** Crafting statistics are not kept in this stand-in, so taking a crafted result changes nothing else. */
    public void onCraftedBy(Player player, int amount) {
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return getItem().getCraftingRemainder();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}

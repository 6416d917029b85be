// Stand-in for Minecraft (not served by any registry): saves and loads a slot list under "Items", and takes items out of slot lists.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    /** One saved slot: its index and its stack. */
    private record SlotStack(int slot, ItemStack stack) {
        static final Codec<SlotStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("Slot").forGetter(SlotStack::slot),
                ItemStack.CODEC.fieldOf("Item").forGetter(SlotStack::stack)).apply(instance, SlotStack::new));
    }

    private ContainerHelper() {}

    /** Writes the non-empty slots with their indices. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        ValueOutput.TypedOutputList<SlotStack> list = output.list("Items", SlotStack.CODEC);
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                list.add(new SlotStack(i, stack));
            }
        }
    }

    /** Reads the saved slots back into the list; indices outside it are skipped. */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (SlotStack saved : input.listOrEmpty("Items", SlotStack.CODEC)) {
            if (saved.slot() >= 0 && saved.slot() < items.size()) {
                items.set(saved.slot(), saved.stack());
            }
        }
    }

    /** Splits up to {@code amount} off the slot; empty for a bad index or amount. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount)
                : ItemStack.EMPTY;
    }

    /** Takes the whole slot out, leaving it empty. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }
}

package com.quatetec.mazusfurnaces;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Decides whether a recipe result counts as the same product as the stack
 * already in an output slot.
 */
public final class ProductStacking {

    private ProductStacking() {}

    /**
     * Same item, and every component that the result's patch adds or removes
     * is the same on the output; other components of the output don't matter.
     */
    public static boolean sameProduct(ItemStack output, ItemStack result) {
        if (!ItemStack.isSameItem(output, result)) {
            return false;
        }
        // When the items and all components match, the patch comparison below is skipped.
        if (ItemStack.isSameItemSameComponents(output, result)) {
            return true;
        }
        // Only the result's patch against its item's defaults is compared. Extra components on the
        // output, such as a custom name, do not stop stacking.
        DataComponentPatch.SplitResult patch =
                result.getComponentsPatch().split();

        for (TypedDataComponent<?> component : patch.added()) {
            if (!Objects.equals(output.get(component.type()), component.value())) {
                return false;
            }
        }
        for (DataComponentType<?> removed : patch.removed()) {
            // A component that the result removes must also be absent on the output.
            if (output.has(removed)) {
                return false;
            }
        }
        return true;
    }
}

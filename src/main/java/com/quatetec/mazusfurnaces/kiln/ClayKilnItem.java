/*
 * Adds the kiln item's wear tooltip, giving stored wear as a rounded percentage of
 * AbstractKilnBlockEntity.MAX_WEAR in red, followed by a gray repair hint.
 */
package com.quatetec.mazusfurnaces.kiln;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** The clay kiln's item. Shows the stored wear as a cracks tooltip. */
public class ClayKilnItem extends BlockItem {
    public ClayKilnItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            TooltipDisplay display, Consumer<Component> builder, TooltipFlag flag) {
        // Falls back to an empty tag and then to 0 when the custom data or the mazusfurnaces_wear
        // key is absent, so a stack with no wear needs no data.
        float wear = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getFloatOr("mazusfurnaces_wear", 0.0f);
        // Zero or negative wear adds no lines.
        if (wear > 0.0f) {
            // If wear is a quarter of MAX_WEAR, the argument is 25. A tiny wear can round to 0 but
            // still shows, since only wear > 0 is checked.
            builder.accept(Component.translatable("tooltip.mazusfurnaces.cracks",
                    Math.round(wear / AbstractKilnBlockEntity.MAX_WEAR * 100.0f))
                    .withStyle(ChatFormatting.RED));
            builder.accept(Component.translatable("tooltip.mazusfurnaces.cracks.repair")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}

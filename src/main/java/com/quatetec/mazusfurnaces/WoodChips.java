/*
 * Turns an axe use on a burnable log into a drop of wood chips. strip checks the side first, then
 * the held item and the clicked block, and finally pops a stack out of the clicked face.
 */
package com.quatetec.mazusfurnaces;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockItemTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * Wood chips, stripped from any {@code logs_that_burn} block with an axe.
 */
public final class WoodChips {
    /** How many chips per stripped log. */
    public static final int CHIPS_PER_LOG = 4;

    private WoodChips() {}

    /** Drops chips from the clicked face when a burnable log is used with an axe. */
    public static void strip(UseOnContext context) {
        // Resource-popping belongs on the server side.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!context.getItemInHand().is(ItemTags.AXES)
                || !level.getBlockState(context.getClickedPos()).is(BlockItemTags.LOGS_THAT_BURN.block())) {
            return;
        }

        // The stack holds CHIPS_PER_LOG items, so each qualifying use yields 4 chips; nothing here
        // changes the log or damages the axe.
        Block.popResourceFromFace(level, context.getClickedPos(), context.getClickedFace(),
                new ItemStack(ModRegistries.WOOD_CHIPS.get(), CHIPS_PER_LOG));
    }
}

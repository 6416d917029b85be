// Stand-in for Minecraft (not served by any registry): what a block's loot roll knows: the level, the broken state, its block entity (if any) and the tool used.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public record LootParams(ServerLevel level, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
    /** A roll for a block without a block entity. */
    public LootParams(ServerLevel level, BlockState state, ItemStack tool) {
        this(level, state, null, tool);
    }
}

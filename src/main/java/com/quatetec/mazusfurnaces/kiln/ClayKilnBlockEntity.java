/*
 * Fits the shared kiln behaviour of AbstractKilnBlockEntity to the clay variant. It passes the
 * clay block entity type and the CLAY and CLAY_UPGRADED specs to the base class. It also supplies
 * the variant's name, translation key, cracked positions and menu.
 */
package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public class ClayKilnBlockEntity extends AbstractKilnBlockEntity {
    public ClayKilnBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModRegistries.CLAY_KILN_BLOCK_ENTITY.get(), pos, blockState, KilnSpec.CLAY, KilnSpec.CLAY_UPGRADED);
    }

    @Override
    protected List<BlockPos> crackedParts(BlockPos pos) {
        // Lists the kiln's own position and the block directly above it as the positions that
        // count as cracked parts.
        return List.of(pos, pos.above());
    }

    @Override
    protected String kilnName() {
        return "clay_kiln";
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.mazusfurnaces.clay_kiln");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // Passes the same two specs as the constructor, plus this entity and its data, so the menu
        // works from the same specs as the block entity.
        return new KilnMenu(ModRegistries.CLAY_KILN_MENU.get(), containerId, inventory,
                KilnSpec.CLAY, KilnSpec.CLAY_UPGRADED, this, data);
    }
}

package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.bloom.ClayBloomeryBlock;
import com.quatetec.mazusfurnaces.bloom.ClayBloomeryBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Crosshair text showing the drying progress of a clay bloomery that is not yet dry.
 */
public final class ClayBloomeryHud {
    private ClayBloomeryHud() {
    }

    static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn while the HUD is hidden, no level is loaded, or a screen is open.
        if (client.gui.hud.isHidden() || client.level == null || client.gui.screen() != null) return;
        if (!(client.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.getBlockPos();
        BlockState state = client.level.getBlockState(pos);
        // Only a clay bloomery that is not yet dry gets a reading; dry ones stay silent.
        if (!(state.getBlock() instanceof ClayBloomeryBlock) || state.getValue(ClayBloomeryBlock.DRY)) return;
        // The block entity lives on the lower half; the crosshair may be resting on the upper one.
        if (state.getValue(ClayBloomeryBlock.HALF) == DoubleBlockHalf.UPPER) pos = pos.below();
        // Without a clay bloomery block entity at the lower half, no text is drawn.
        if (!(client.level.getBlockEntity(pos) instanceof ClayBloomeryBlockEntity tower)) return;
        // Drawn just below the crosshair.
        Component reading = Component.translatable(
                "hud.mazusfurnaces.clay_bloomery.drying", tower.dryPercent());
        graphics.centeredText(
                client.font,
                reading,
                graphics.guiWidth() / 2,
                graphics.guiHeight() / 2 + 12,
                0xFFD8C8B0);
    }
}

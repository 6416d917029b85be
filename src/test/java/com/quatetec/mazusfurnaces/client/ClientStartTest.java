/*
 * Checks what the client entry point registered at start: a kiln screen opening from an
 * earth-lined block, heat-rate tooltips on fuels while that screen is open, the count of block
 * entity renderers, the mound vapour particle, and the hand bellows tooltip.
 */
package com.quatetec.mazusfurnaces.client;

import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** J27: the client entry point, run at start, registers screens, renderers, particles and tooltips (its payload
 * receivers are checked where their payloads are: KilnRecipeTest, ConfigJobsTest). */
class ClientStartTest {
    @Test
    void clientStartRegistersScreensRenderersParticlesAndTooltips() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = TestGame.server().getPlayerList().getPlayers().get(0);
        BlockPos pos = new BlockPos(10450, 64, 0);
        player.level().setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        // Using earth lining on dirt and then an empty hand on the same block opens a kiln screen
        // there.
        TestGame.use(new ItemStack(ModRegistries.EARTH_LINING.get()), pos);
        TestGame.use(ItemStack.EMPTY, pos);
        assertInstanceOf(KilnScreen.class, mc.gui.screen());
        // While a kiln screen is open, its fuels' tooltips carry their heat rate.
        assertTrue(Screen.getTooltipFromItem(mc, new ItemStack(Items.STICK)).get(1).getString().startsWith("Heat rate: "));
        player.closeContainer();
        assertNull(mc.gui.screen());

        // Seven block entity renderer providers are created from the registered set.
        assertEquals(7, BlockEntityRenderers.createEntityRenderers(
                new BlockEntityRendererProvider.Context(mc.getItemModelResolver())).size());
        assertInstanceOf(MoundSmokeParticle.class,
                mc.particleEngine.createParticle(ModRegistries.MOUND_VAPOR.get(), mc.level, 0, 70, 0, 0, 0, 0));

        List<String> lines = Screen.getTooltipFromItem(mc, new ItemStack(ModRegistries.HAND_BELLOWS.get()))
                .stream().map(c -> c.getString()).toList();
        // The bellows tooltip's second line begins with its clay bloomery pump text.
        assertTrue(lines.get(1).startsWith("Use on a clay bloomery: each pump lasts "), lines::toString);
        assertEquals(1, Screen.getTooltipFromItem(mc, new ItemStack(Items.STICK)).size());
    }
}

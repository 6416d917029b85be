package com.quatetec.mazusfurnaces.client;

import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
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
        Language language = Language.getInstance();
        try {
            mc.connect(player);
            BlockPos pos = new BlockPos(10450, 64, 0);
            player.level().setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
            TestGame.use(new ItemStack(ModRegistries.EARTH_LINING.get()), pos);
            TestGame.use(ItemStack.EMPTY, pos);
            assertInstanceOf(KilnScreen.class, mc.gui.screen());
            // While a kiln screen is open, its fuels' tooltips carry their heat rate.
            assertEquals("tooltip.mazusfurnaces.heat_rate", Screen.getTooltipFromItem(mc, new ItemStack(Items.STICK)).get(1).getString());
            player.closeContainer();
            mc.setScreen(null);

            assertEquals(7, BlockEntityRenderers.createEntityRenderers(
                    new BlockEntityRendererProvider.Context(mc.getItemModelResolver())).size());
            SpriteSet sprites = new SpriteSet() {
                public TextureAtlasSprite first() { return null; }
                public TextureAtlasSprite get(RandomSource random) { return null; }
            };
            assertNotNull(ParticleProviderRegistry.getInstance().provider(ModRegistries.MOUND_VAPOR.get(), sprites));

            Language.inject(new Language(Map.of("item.mazusfurnaces.hand_bellows.desc", "Pumps for %s s")));
            List<String> lines = Screen.getTooltipFromItem(mc, new ItemStack(ModRegistries.HAND_BELLOWS.get()))
                    .stream().map(c -> c.getString()).toList();
            assertTrue(lines.get(1).startsWith("Pumps for "), lines::toString);
            assertEquals(1, Screen.getTooltipFromItem(mc, new ItemStack(Items.STICK)).size());
        } finally {
            mc.clearLevel();
            Language.inject(language);
        }
    }
}

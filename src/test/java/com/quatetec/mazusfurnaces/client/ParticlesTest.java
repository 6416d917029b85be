package com.quatetec.mazusfurnaces.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;
import com.quatetec.mazusfurnaces.charcoal.MoundPhase;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** J32: the mound's smoke follows its phase; smoke and sparks live, fade and cool (area x 10600-10699). */
class ParticlesTest {

    static final ClientLevel CLIENT = new ClientLevel(TestGame.server().overworld().registryAccess());
    static final SpriteSet SPRITES = new SpriteSet() {
        public TextureAtlasSprite first() {
            return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES)
                    .getSprite(Identifier.withDefaultNamespace("generic_0"));
        }

        public TextureAtlasSprite get(RandomSource random) {
            return first();
        }
    };

    static Set<Object> shown(int ticks) {
        int from = CLIENT.shownParticles().size();
        for (int i = 0; i < ticks; i++) CLIENT.tick();
        return CLIENT.shownParticles().stream().skip(from).map(Level.ShownParticles::particle).collect(Collectors.toSet());
    }

    /** Spawns one particle through its provider (as MazusFurnacesClient registers it) and draws it each tick it lives. */
    static List<String> live(ParticleProvider<SimpleParticleType> provider, double y) {
        var p = (SingleQuadParticle) provider.createParticle(null, CLIENT, 10600.5, y, 0.5, 0, 0, 0, RandomSource.create());
        SubmitNodeCollector out = new SubmitNodeCollector();
        for (p.extract(out, 0); p.isAlive(); ) {
            p.tick();
            if (p.isAlive()) p.extract(out, 1);
        }
        return out.lines();
    }

    static float[] rgba(String line) {
        String[] v = line.split("rgba ")[1].split(" ")[0].split(",");
        return new float[]{Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3])};
    }

    static MoundSmokeParticle.Provider smoke(MoundSmokeParticle.Style style) {
        return new MoundSmokeParticle.Provider(SPRITES, style);
    }

    @Test
    void moundSmokeFollowsItsPhase() {
        var server = TestGame.server().overworld();
        BlockPos pos = new BlockPos(10610, 70, 0);
        server.setBlock(pos, ModRegistries.CHARCOAL_MOUND.get().defaultBlockState(), Block.UPDATE_ALL);
        var player = TestGame.server().getPlayerList().getPlayers().get(0);
        var mound = (CharcoalMoundBlockEntity) server.getBlockEntity(pos);
        mound.addLogs(new ItemStack(Items.OAK_LOG, 8), player);
        mound.light(new ItemStack(Items.FLINT_AND_STEEL), player, InteractionHand.MAIN_HAND);
        CLIENT.receiveBlock(server, pos);
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_WHITE.get()), shown(40));
        BlockState lit = CLIENT.getBlockState(pos);
        CLIENT.setBlock(pos, lit.setValue(CharcoalMoundBlock.SMOKE, 2), Block.UPDATE_ALL);
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_BLUE.get()), shown(60));
        CLIENT.setBlock(pos, lit.setValue(CharcoalMoundBlock.PHASE, MoundPhase.SEALED).setValue(CharcoalMoundBlock.SMOKE, 1),
                Block.UPDATE_ALL);
        assertEquals(Set.of(ModRegistries.MOUND_VAPOR.get()), shown(100));

        // White smoke lives 160-239 ticks at the default height, starts near white and fades out.
        List<String> white = live(smoke(MoundSmokeParticle.Style.WHITE), 90);
        assertTrue(white.size() >= 160 && white.size() <= 240, white.size() + "");
        float[] first = rgba(white.get(0)), last = rgba(white.get(white.size() - 1));
        assertTrue(first[0] > 0.9F && first[2] > 0.89F && first[3] == 0.9F && last[3] < 0.02F, white.toString());
        // Taller configured smoke lives longer; vapour keeps its own short life.
        try {
            ClientConfig.set("smokeHeight", 24);
            assertTrue(live(smoke(MoundSmokeParticle.Style.WHITE), 90).size() >= 320);
            assertTrue(live(smoke(MoundSmokeParticle.Style.VAPOR), 90).size() <= 105);
        } finally {
            ClientConfig.set("smokeHeight", ClientConfig.DEFAULT_SMOKE_HEIGHT);
        }
    }

    @Test
    void sparkFliesUpBouncesAndCools() {
        CLIENT.setBlock(new BlockPos(10600, 69, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        List<String> lines = live(new SparkParticle.Provider(SPRITES), 71);
        assertTrue(lines.size() > 14 && lines.size() <= 32, lines.size() + "");
        assertArrayEquals(new float[]{1, 0.95F, 0.65F, 1}, rgba(lines.get(0)));
        assertTrue(lines.get(0).endsWith("light 15728880"));
        float[] cold = rgba(lines.get(lines.size() - 1));
        assertTrue(cold[0] < 0.6F && cold[1] < 0.1F && cold[3] < 0.1F, lines.toString());
        // It lands on the stone top (y 70), never sinks into it, and bounces back up.
        List<Double> ys = lines.stream().map(l -> Double.parseDouble(l.split("[(,]")[2])).toList();
        int landed = ys.subList(1, ys.size()).indexOf(70.0) + 1;
        assertTrue(landed > 0 && ys.get(landed + 1) > 70.0 && ys.stream().allMatch(y -> y >= 70.0), ys.toString());
    }
}

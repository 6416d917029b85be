package com.quatetec.mazusfurnaces.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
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

    static final SpriteSet SPRITES = new SpriteSet() {
        final TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager()
                .getAtlasOrThrow(AtlasIds.PARTICLES).getSprite(Identifier.fromNamespaceAndPath("mazusfurnaces", "smoke"));

        public TextureAtlasSprite first() {
            return sprite;
        }

        public TextureAtlasSprite get(RandomSource random) {
            return sprite;
        }
    };

    /** The providers as MazusFurnacesClient registers them. */
    static final Map<SimpleParticleType, ParticleProvider<SimpleParticleType>> PROVIDERS = Map.of(
            ModRegistries.SPARK.get(), new SparkParticle.Provider(SPRITES),
            ModRegistries.MOUND_SMOKE_WHITE.get(), new MoundSmokeParticle.Provider(SPRITES, MoundSmokeParticle.Style.WHITE),
            ModRegistries.MOUND_SMOKE_BLUE.get(), new MoundSmokeParticle.Provider(SPRITES, MoundSmokeParticle.Style.BLUE),
            ModRegistries.MOUND_VAPOR.get(), new MoundSmokeParticle.Provider(SPRITES, MoundSmokeParticle.Style.VAPOR));

    static Set<ParticleOptions> shown(ClientLevel level, int ticks) {
        int from = level.shownParticles().size();
        for (int i = 0; i < ticks; i++) level.tick();
        List<Level.ShownParticles> all = level.shownParticles();
        return all.subList(from, all.size()).stream().map(Level.ShownParticles::particle).collect(Collectors.toSet());
    }

    /** Spawns through the type's provider and ticks it to its end; returns its life and its drawn lines. */
    static Object[] live(ClientLevel level, SimpleParticleType type, double y) {
        Particle p = PROVIDERS.get(type).createParticle(type, level, 10600.5, y, 0.5, 0, 0, 0, RandomSource.create());
        SubmitNodeCollector out = new SubmitNodeCollector();
        ((SingleQuadParticle) p).extract(out, 0);
        int life = 0;
        for (; p.isAlive(); life++) {
            p.tick();
            if (p.isAlive()) ((SingleQuadParticle) p).extract(out, 1);
        }
        return new Object[]{life, out.lines()};
    }

    static float[] rgba(Object line) {
        Matcher m = Pattern.compile("rgba ([\\d.]+),([\\d.]+),([\\d.]+),([\\d.]+)").matcher(line.toString());
        assertTrue(m.find(), line.toString());
        return new float[]{Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)), Float.parseFloat(m.group(3)),
                Float.parseFloat(m.group(4))};
    }

    @Test
    void moundSmokeFollowsItsPhase() {
        ServerLevel server = TestGame.server().overworld();
        ClientLevel client = new ClientLevel(server.registryAccess());
        BlockPos pos = new BlockPos(10610, 70, 0);
        server.setBlock(pos, ModRegistries.CHARCOAL_MOUND.get().defaultBlockState(), Block.UPDATE_ALL);
        var player = TestGame.server().getPlayerList().getPlayers().get(0);
        var mound = (CharcoalMoundBlockEntity) server.getBlockEntity(pos);
        mound.addLogs(new ItemStack(Items.OAK_LOG, 8), player);
        mound.light(new ItemStack(Items.FLINT_AND_STEEL), player, InteractionHand.MAIN_HAND);
        client.receiveBlock(server, pos);
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_WHITE.get()), shown(client, 40));
        BlockState lit = client.getBlockState(pos);
        client.setBlock(pos, lit.setValue(CharcoalMoundBlock.SMOKE, 2), Block.UPDATE_ALL);
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_BLUE.get()), shown(client, 60));
        client.setBlock(pos, lit.setValue(CharcoalMoundBlock.PHASE, com.quatetec.mazusfurnaces.charcoal.MoundPhase.SEALED)
                .setValue(CharcoalMoundBlock.SMOKE, 1), Block.UPDATE_ALL);
        assertEquals(Set.of(ModRegistries.MOUND_VAPOR.get()), shown(client, 100));

        // White smoke lives 160-239 ticks at the default height and starts near white; blue is bluish.
        Object[] white = live(client, ModRegistries.MOUND_SMOKE_WHITE.get(), 90);
        assertTrue((int) white[0] >= 160 && (int) white[0] <= 240, white[0].toString());
        float[] first = rgba(((List<?>) white[1]).get(0)), last = rgba(((List<?>) white[1]).get((int) white[0] - 1));
        assertTrue(first[0] > 0.9F && first[2] > 0.89F && first[3] == 0.9F && last[3] < 0.02F, white[1].toString());
        float[] blue = rgba(((List<?>) live(client, ModRegistries.MOUND_SMOKE_BLUE.get(), 90)[1]).get(0));
        assertTrue(blue[0] < 0.61F && blue[2] > 0.8F && blue[3] == 0.55F);
        // Taller configured smoke lives longer; vapour keeps its own short life.
        try {
            ClientConfig.set("smokeHeight", 24);
            assertTrue((int) live(client, ModRegistries.MOUND_SMOKE_WHITE.get(), 90)[0] >= 320);
            assertTrue((int) live(client, ModRegistries.MOUND_VAPOR.get(), 90)[0] < 106);
        } finally {
            ClientConfig.set("smokeHeight", ClientConfig.DEFAULT_SMOKE_HEIGHT);
        }
    }

    @Test
    void sparkFliesUpBouncesAndCools() {
        ClientLevel client = new ClientLevel(TestGame.server().overworld().registryAccess());
        client.setBlock(new BlockPos(10600, 69, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Object[] spark = live(client, ModRegistries.SPARK.get(), 71.0);
        List<?> lines = (List<?>) spark[1];
        assertTrue((int) spark[0] >= 14 && (int) spark[0] <= 32, spark[0].toString());
        assertArrayEquals(new float[]{1, 0.95F, 0.65F, 1}, rgba(lines.get(0)));
        assertTrue(lines.get(0).toString().endsWith("light 15728880"));
        float[] cold = rgba(lines.get(lines.size() - 1));
        assertTrue(cold[0] < 0.6F && cold[1] < 0.1F && cold[3] < 0.1F, lines.toString());
        // It lands on the stone top (y 70), never sinks into it, and bounces back up.
        List<Double> ys = lines.stream().map(l -> Double.parseDouble(l.toString().split("[(,]")[2])).toList();
        int landed = ys.subList(1, ys.size()).indexOf(70.0) + 1;
        assertTrue(landed > 0 && ys.get(landed + 1) > 70.0 && ys.stream().allMatch(y -> y >= 70.0), ys.toString());
    }
}

package com.quatetec.mazusfurnaces.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.bloom.BellowsBlockEntity;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;
import com.quatetec.mazusfurnaces.charcoal.MoundPhase;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlock;
import com.quatetec.mazusfurnaces.mold.SandMoldBlockEntity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.data.AtlasIds;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J31: each block entity renderer draws from its block entity's state; J32: the mound's smoke follows its phase,
 * smoke and sparks live, fade and cool (area x 10500-10699). */
class RenderersTest {


    static final ServerLevel SERVER = TestGame.server().overworld();
    static final ClientLevel CLIENT = new ClientLevel(SERVER.registryAccess());

    @SuppressWarnings("unchecked")
    static <T extends BlockEntity, S extends BlockEntityRenderState> List<String> draw(
            BlockEntityRendererProvider<T, S> provider, BlockPos pos) {
        BlockEntityRenderer<T, S> renderer = provider.create(
                new BlockEntityRendererProvider.Context(Minecraft.getInstance().getItemModelResolver()));
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) CLIENT.getBlockEntity(pos), state, 0.0F, new Vec3(0, 0, 0), null);
        SubmitNodeCollector out = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        return out.lines();
    }

    static long count(List<String> lines, String part) {
        return lines.stream().filter(l -> l.contains(part)).count();
    }

    @Test
    void bellowsLidFollowsThePumpAndSteamAddsTheRod() {
        BlockPos pos = new BlockPos(10500, 70, 0);
        Block bellows = ModRegistries.BELLOWS.get();
        CLIENT.setBlock(pos, bellows.defaultBlockState(), Block.UPDATE_ALL);
        List<String> open = draw(BellowsRenderer::new, pos);
        assertEquals(0, count(open, "iron_block"));
        assertTrue(count(open, "iron_furnace_leather") > 0, open.toString());
        CLIENT.blockEvent(pos, bellows, BellowsBlockEntity.EVENT_PUMP, 0);
        for (int i = 0; i < 4; i++) CLIENT.tick();
        List<String> closing = draw(BellowsRenderer::new, pos);
        assertNotEquals(open, closing);
        for (int i = 0; i < 60; i++) CLIENT.tick();
        assertEquals(open, draw(BellowsRenderer::new, pos));

        CLIENT.setBlock(pos, ModRegistries.STEAM_BELLOWS.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(6, count(draw(BellowsRenderer::new, pos), "minecraft:block/iron_block"));
    }

    @Test
    void pitKilnLidOpensOnItsOpenersAndShowsItsItems() {
        BlockPos pos = new BlockPos(10510, 70, 0);
        SERVER.setBlock(pos, ModRegistries.PIT_KILN.get().defaultBlockState(), Block.UPDATE_ALL);
        ((Container) SERVER.getBlockEntity(pos)).setItem(0, new ItemStack(Items.CLAY_BALL, 4));
        SERVER.tick();
        CLIENT.receiveBlock(SERVER, pos);
        List<String> closed = draw(PitKilnRenderer::new, pos);
        assertEquals(1, closed.size(), closed.toString());
        assertTrue(closed.get(0).contains("part=pit_lid]"), closed.toString());
        CLIENT.blockEvent(pos, ModRegistries.PIT_KILN.get(), 1, 1);
        for (int i = 0; i < 10; i++) CLIENT.tick();
        List<String> open = draw(PitKilnRenderer::new, pos);
        assertEquals(2, open.size(), open.toString());
        assertTrue(open.get(1).startsWith("item minecraft:clay_ball x1 fixed"), open.toString());
        assertNotEquals(closed.get(0), open.get(0));
    }

    @Test
    void furnaceDoorsMoundLogsClayKilnItemsAndMoldCells() {
        // Iron furnace: only the master part draws its two leaves, which swing while a viewer is in.
        BlockPos pos = new BlockPos(10520, 70, 0);
        Block furnace = ModRegistries.IRON_FURNACE.get();
        CLIENT.setBlock(pos, furnace.defaultBlockState(), Block.UPDATE_ALL);
        List<String> shut = draw(IronFurnaceRenderer::new, pos);
        assertEquals(1, count(shut, "part=door_left]"));
        assertEquals(1, count(shut, "part=door_right]"));
        CLIENT.blockEvent(pos, furnace, 1, 1);
        for (int i = 0; i < 10; i++) CLIENT.tick();
        assertNotEquals(shut, draw(IronFurnaceRenderer::new, pos));
        CLIENT.setBlock(pos, furnace.defaultBlockState().setValue(ChargeFurnaceBlock.PART, 1), Block.UPDATE_ALL);
        assertEquals(List.of(), draw(IronFurnaceRenderer::new, pos));

        // Charcoal mound: one log model per stored log.
        pos = new BlockPos(10530, 70, 0);
        SERVER.setBlock(pos, ModRegistries.CHARCOAL_MOUND.get().defaultBlockState(), Block.UPDATE_ALL);
        var player = TestGame.server().getPlayerList().getPlayers().get(0);
        for (int i = 0; i < 3; i++) {
            ((CharcoalMoundBlockEntity) SERVER.getBlockEntity(pos)).addLogs(new ItemStack(Items.OAK_LOG, 8), player);
        }
        CLIENT.receiveBlock(SERVER, pos);
        assertEquals(3, count(draw(CharcoalMoundRenderer::new, pos), "minecraft:oak_log}[axis=z]"));
        // Opened after the burn with two logs' worth of charcoal and one of wood: two charred logs.
        CompoundTag tag = SERVER.getBlockEntity(pos).getUpdateTag(SERVER.registryAccess());
        tag.putInt("Charcoal", 2 * CharcoalMoundBlockEntity.DEFAULT_PER_LOG);
        tag.putInt("Wood", 1);
        CLIENT.getBlockEntity(pos).loadWithComponents(TagValueInput.create(SERVER.registryAccess(), tag));
        CLIENT.setBlock(pos, CLIENT.getBlockState(pos).setValue(CharcoalMoundBlock.PHASE, MoundPhase.OPEN), 0);
        List<String> open = draw(CharcoalMoundRenderer::new, pos);
        assertEquals(2, count(open, "part=mound_log]"));
        assertEquals(1, count(open, "oak_log"));

        // Clay kiln: the synced input stands inside its front.
        pos = new BlockPos(10540, 70, 0);
        SERVER.setBlock(pos, ModRegistries.CLAY_KILN.get().defaultBlockState(), Block.UPDATE_ALL);
        ((Container) SERVER.getBlockEntity(pos)).setItem(0, new ItemStack(Items.CLAY_BALL, 2));
        SERVER.tick();
        CLIENT.receiveBlock(SERVER, pos);
        assertEquals(1, count(draw(ClayKilnRenderer::new, pos), "item minecraft:clay_ball x1 fixed"));

        // Sand mold: nine packed cells of five faces each; dug out, none.
        pos = new BlockPos(10550, 70, 0);
        SERVER.setBlock(pos, ModRegistries.SAND_MOLD.get().defaultBlockState(), Block.UPDATE_ALL);
        CLIENT.receiveBlock(SERVER, pos);
        assertEquals(45, count(draw(SandMoldRenderer::new, pos), "minecraft:block/packed_mud"));
        ((SandMoldBlockEntity) SERVER.getBlockEntity(pos)).digAll();
        CLIENT.receiveBlock(SERVER, pos);
        assertEquals(0, count(draw(SandMoldRenderer::new, pos), "packed_mud"));
    }


    static final SpriteSet SPRITES = new SpriteSet() {
        public TextureAtlasSprite first() {
            return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES)
                    .getSprite(Identifier.withDefaultNamespace("generic_0"));
        }

        public TextureAtlasSprite get(RandomSource random) {
            return first();
        }
    };

    static Set<Object> shown(int ticks, BlockPos at) {
        int from = CLIENT.shownParticles().size();
        for (int i = 0; i < ticks; i++) CLIENT.tick();
        return CLIENT.shownParticles().stream().skip(from).filter(p -> Math.abs(p.x() - at.getX()) < 4)
                .map(Level.ShownParticles::particle).collect(Collectors.toSet());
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
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_WHITE.get()), shown(40, pos));
        BlockState lit = CLIENT.getBlockState(pos);
        CLIENT.setBlock(pos, lit.setValue(CharcoalMoundBlock.SMOKE, 2), Block.UPDATE_ALL);
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_BLUE.get()), shown(60, pos));
        CLIENT.setBlock(pos, lit.setValue(CharcoalMoundBlock.PHASE, MoundPhase.SEALED).setValue(CharcoalMoundBlock.SMOKE, 1),
                Block.UPDATE_ALL);
        assertEquals(Set.of(ModRegistries.MOUND_VAPOR.get()), shown(100, pos));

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

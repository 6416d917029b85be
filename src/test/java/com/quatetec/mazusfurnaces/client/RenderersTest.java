/*
 * Draws block entities and particles through the client's renderers and particle engine, then
 * asserts on the text lines a SubmitNodeCollector records. Each block test sets a block on the
 * server level and ticks so the change reaches the client level. It then calls `draw`, which
 * builds the renderer, extracts state from the client-side block entity and submits it. `live`
 * spawns one particle and records it each tick. `rgba` and the y parsing read colour and position
 * back out of those lines. The static fields share one server level, one player and the client
 * level across tests, and each test uses its own x column so blocks never meet.
 */
package com.quatetec.mazusfurnaces.client;

import static com.quatetec.mazusfurnaces.TestGame.tick;
import static com.quatetec.mazusfurnaces.TestGame.use;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.quatetec.mazusfurnaces.FurnaceSite;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;
import com.quatetec.mazusfurnaces.charcoal.MoundPhase;
import com.quatetec.mazusfurnaces.mold.SandMoldBlockEntity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J31: each block entity renderer draws from its block entity's state on the client, as the server sends it; J32: the
 * mound's smoke follows its phase, smoke and sparks live, fade and cool (area x 10500-10699). */
class RenderersTest {
    static final ServerLevel SERVER = TestGame.server().overworld();
    /**
     * The first player on the list is the only one used. Tests move it with `near` and must close
     * any container they open, or the next test inherits the open menu.
     */
    static final ServerPlayer PLAYER = TestGame.server().getPlayerList().getPlayers().get(0);
    static final Minecraft MC = Minecraft.getInstance();
    static final ClientLevel CLIENT = MC.level;

    @SuppressWarnings("unchecked")
    static <T extends BlockEntity, S extends BlockEntityRenderState> List<String> draw(
            BlockEntityRendererProvider<T, S> provider, BlockPos pos) {
        // Builds a fresh renderer on each call, with a context that carries only the item model
        // resolver.
        BlockEntityRenderer<T, S> renderer = provider.create(
                new BlockEntityRendererProvider.Context(MC.getItemModelResolver()));
        S state = renderer.createRenderState();
        // Reads the block entity from CLIENT, not SERVER, so the drawing reflects what was synced.
        // It uses partial tick 0 and a camera at the origin.
        renderer.extractRenderState((T) CLIENT.getBlockEntity(pos), state, 0.0F, new Vec3(0, 0, 0), null);
        SubmitNodeCollector out = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        // Lines come back in submit order. Tests either compare whole lists or count substrings.
        return out.lines();
    }

    static long count(List<String> lines, String part) {
        // Matches by substring, so a part such as "oak_log" also counts every longer line that
        // contains it.
        return lines.stream().filter(l -> l.contains(part)).count();
    }

    /** The shared player stands beside the block, within reach of its block events. */
    static void near(BlockPos pos) {
        // Places the player two and a half blocks east of the block and centred on its z.
        PLAYER.setPos(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5);
    }

    @Test
    void bellowsLidFollowsThePumpAndSteamAddsTheRod() {
        BlockPos pos = new BlockPos(10500, 70, 0);
        near(pos);
        // UPDATE_ALL makes the server send the change, which the client needs before `draw` can
        // find the block entity.
        SERVER.setBlock(pos, ModRegistries.BELLOWS.get().defaultBlockState(), Block.UPDATE_ALL);
        // One tick lets the block and its block entity data reach the client level.
        tick(1);
        List<String> open = draw(BellowsRenderer::new, pos);
        // The plain bellows draws leather parts and no iron block faces. The steam variant below
        // is told apart by the iron faces.
        assertEquals(0, count(open, "iron_block"));
        assertTrue(count(open, "iron_furnace_leather") > 0, open.toString());
        // An empty-hand use pumps the bellows. Four ticks later the lid is mid-stroke, so the
        // drawing differs from the resting one.
        use(ItemStack.EMPTY, pos);
        tick(4);
        List<String> closing = draw(BellowsRenderer::new, pos);
        assertNotEquals(open, closing);
        // Sixty ticks later the pump has finished, and the lines match the first drawing exactly.
        tick(60);
        assertEquals(open, draw(BellowsRenderer::new, pos));

        SERVER.setBlock(pos, ModRegistries.STEAM_BELLOWS.get().defaultBlockState(), Block.UPDATE_ALL);
        tick(1);
        // Swapping to the steam bellows adds six iron block faces to the same renderer's output.
        assertEquals(6, count(draw(BellowsRenderer::new, pos), "minecraft:block/iron_block"));
    }

    @Test
    void pitKilnLidOpensOnItsOpenersAndShowsItsItems() {
        BlockPos pos = new BlockPos(10510, 70, 0);
        near(pos);
        SERVER.setBlock(pos, ModRegistries.PIT_KILN.get().defaultBlockState(), Block.UPDATE_ALL);
        ((Container) SERVER.getBlockEntity(pos)).setItem(0, new ItemStack(Items.CLAY_BALL, 4));
        tick(1);
        List<String> closed = draw(PitKilnRenderer::new, pos);
        // A closed pit kiln draws its lid alone, even with items inside.
        assertEquals(1, closed.size(), closed.toString());
        assertTrue(closed.get(0).contains("part=pit_lid]"), closed.toString());
        use(ItemStack.EMPTY, pos);
        tick(10);
        List<String> open = draw(PitKilnRenderer::new, pos);
        assertEquals(2, open.size(), open.toString());
        // The item line comes after the lid, and it shows one clay ball although the slot holds
        // four.
        assertTrue(open.get(1).startsWith("item minecraft:clay_ball x1 fixed"), open.toString());
        assertNotEquals(closed.get(0), open.get(0));
        // Frees the shared player's menu so later tests do not start with the kiln open.
        PLAYER.closeContainer();
    }

    @Test
    void furnaceDoorsMoundLogsClayKilnItemsAndMoldCells() {
        // Iron furnace: the master part draws its two leaves, which swing while a viewer is in.
        BlockPos pos = FurnaceSite.ironFurnace(10520, 20).getBlockPos();
        tick(1);
        List<String> shut = draw(IronFurnaceRenderer::new, pos);
        // The closed furnace draws each door leaf exactly once.
        assertEquals(1, count(shut, "part=door_left]"));
        assertEquals(1, count(shut, "part=door_right]"));
        use(ItemStack.EMPTY, pos);
        tick(10);
        // After an open and ten ticks, the leaves have swung, so the lines no longer match the
        // shut drawing.
        assertNotEquals(shut, draw(IronFurnaceRenderer::new, pos));
        PLAYER.closeContainer();

        // Charcoal mound: one log model per stored log.
        pos = new BlockPos(10530, 70, 0);
        SERVER.setBlock(pos, ModRegistries.CHARCOAL_MOUND.get().defaultBlockState(), Block.UPDATE_ALL);
        for (int i = 0; i < 3; i++) {
            ((CharcoalMoundBlockEntity) SERVER.getBlockEntity(pos)).addLogs(new ItemStack(Items.OAK_LOG, 8), PLAYER);
        }
        tick(1);
        assertEquals(3, count(draw(CharcoalMoundRenderer::new, pos), "minecraft:oak_log}[axis=z]"));
        // Opened after the burn with two logs' worth of charcoal and one of wood: two charred logs.
        CompoundTag tag = SERVER.getBlockEntity(pos).saveWithoutMetadata(SERVER.registryAccess());
        // Charcoal is set to two logs' worth through DEFAULT_PER_LOG, and Wood to 1. The reload
        // then yields two charred mound_log parts and one oak_log line.
        tag.putInt("Charcoal", 2 * CharcoalMoundBlockEntity.DEFAULT_PER_LOG);
        tag.putInt("Wood", 1);
        SERVER.getBlockEntity(pos).loadWithComponents(TagValueInput.create(SERVER.registryAccess(), tag));
        // The phase is set to OPEN after the load, so the new counts are drawn in the opened form.
        SERVER.setBlock(pos, SERVER.getBlockState(pos).setValue(CharcoalMoundBlock.PHASE, MoundPhase.OPEN), Block.UPDATE_ALL);
        tick(1);
        List<String> open = draw(CharcoalMoundRenderer::new, pos);
        assertEquals(2, count(open, "part=mound_log]"));
        assertEquals(1, count(open, "oak_log"));

        // Clay kiln: the synced input stands inside its front.
        pos = new BlockPos(10540, 70, 0);
        SERVER.setBlock(pos, ModRegistries.CLAY_KILN.get().defaultBlockState(), Block.UPDATE_ALL);
        ((Container) SERVER.getBlockEntity(pos)).setItem(0, new ItemStack(Items.CLAY_BALL, 2));
        tick(1);
        // Two clay balls in the input still draw as a single item line, with count x1.
        assertEquals(1, count(draw(ClayKilnRenderer::new, pos), "item minecraft:clay_ball x1 fixed"));

        // Sand mold: nine packed cells of five faces each; dug out, none.
        pos = new BlockPos(10550, 70, 0);
        SERVER.setBlock(pos, ModRegistries.SAND_MOLD.get().defaultBlockState(), Block.UPDATE_ALL);
        tick(1);
        // Nine cells times five faces each gives 45 packed_mud lines. After digAll the count drops
        // to 0.
        assertEquals(45, count(draw(SandMoldRenderer::new, pos), "minecraft:block/packed_mud"));
        ((SandMoldBlockEntity) SERVER.getBlockEntity(pos)).digAll();
        tick(1);
        assertEquals(0, count(draw(SandMoldRenderer::new, pos), "packed_mud"));
    }

    static Set<Object> shown(int ticks, BlockPos at) {
        // Records the list length before ticking, so only particles shown during these ticks are
        // counted.
        int from = CLIENT.shownParticles().size();
        tick(ticks);
        // Keeps particles within 4 blocks in x of `at` and collects their types into a set. The
        // assertions therefore check which types appeared, not how many.
        return CLIENT.shownParticles().stream().skip(from).filter(p -> Math.abs(p.x() - at.getX()) < 4)
                .map(Level.ShownParticles::particle).collect(Collectors.toSet());
    }

    /** Spawns one particle through the client's particle engine and draws it each tick it lives. */
    static List<String> live(SimpleParticleType type, double y) {
        // Spawns at a fixed x 10600.5 and z 0.5 with zero velocity, inside this class's area. The
        // y comes from the caller.
        var p = (SingleQuadParticle) MC.particleEngine.createParticle(type, CLIENT, 10600.5, y, 0.5, 0, 0, 0);
        SubmitNodeCollector out = new SubmitNodeCollector();
        // One line is drawn before the first tick with partial 0, then one more for each tick the
        // particle survives. The line count is therefore about its lifetime in ticks.
        for (p.extract(out, 0); p.isAlive(); ) {
            p.tick();
            if (p.isAlive()) p.extract(out, 1);
        }
        return out.lines();
    }

    static float[] rgba(String line) {
        // Takes the text after "rgba " up to the next space and splits it on commas. For example,
        // "rgba 1,0.95,0.65,1 light" gives {1, 0.95, 0.65, 1}.
        String[] v = line.split("rgba ")[1].split(" ")[0].split(",");
        return new float[]{Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3])};
    }

    @Test
    void moundSmokeFollowsItsPhase() {
        BlockPos pos = new BlockPos(10610, 70, 0);
        SERVER.setBlock(pos, ModRegistries.CHARCOAL_MOUND.get().defaultBlockState(), Block.UPDATE_ALL);
        var mound = (CharcoalMoundBlockEntity) SERVER.getBlockEntity(pos);
        mound.addLogs(new ItemStack(Items.OAK_LOG, 8), PLAYER);
        // Once lit, only white smoke appears over the next 40 ticks.
        mound.light(new ItemStack(Items.FLINT_AND_STEEL), PLAYER, InteractionHand.MAIN_HAND);
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_WHITE.get()), shown(40, pos));
        assertTrue(MC.particleEngine.particles().stream().anyMatch(MoundSmokeParticle.class::isInstance));
        // Burnt to 90%: blue smoke; smothered: vapour while it cools.
        CompoundTag tag = mound.saveWithoutMetadata(SERVER.registryAccess());
        // Sets Burn to 90% of BurnTotal with integer maths: a BurnTotal of 2000 gives 1800, and a
        // missing BurnTotal reads as 0.
        tag.putInt("Burn", tag.getIntOr("BurnTotal", 0) * 9 / 10);
        mound.loadWithComponents(TagValueInput.create(SERVER.registryAccess(), tag));
        tick(1);
        assertEquals(Set.of(ModRegistries.MOUND_SMOKE_BLUE.get()), shown(60, pos));
        // The shovel smothers the burning mound. From then on, only vapour shows while it cools.
        mound.useShovel(new ItemStack(Items.IRON_SHOVEL), PLAYER, InteractionHand.MAIN_HAND);
        tick(1);
        assertEquals(Set.of(ModRegistries.MOUND_VAPOR.get()), shown(100, pos));

        // White smoke lives 160-239 ticks at the default height, starts near white and fades out.
        List<String> white = live(ModRegistries.MOUND_SMOKE_WHITE.get(), 90);
        // The upper bound of 240 lines allows for the extra line drawn before the first tick.
        assertTrue(white.size() >= 160 && white.size() <= 240, white.size() + "");
        float[] first = rgba(white.get(0)), last = rgba(white.get(white.size() - 1));
        // The first line's alpha must be exactly 0.9, and the last one's under 0.02, so the smoke
        // fades out rather than vanishing.
        assertTrue(first[0] > 0.9F && first[2] > 0.89F && first[3] == 0.9F && last[3] < 0.02F, white.toString());
        // Taller configured smoke lives longer; vapour keeps its own short life.
        try {
            // ClientConfig is global. The finally block restores the default height so the other
            // smoke checks see the usual lifetime.
            ClientConfig.set("smokeHeight", 24);
            assertTrue(live(ModRegistries.MOUND_SMOKE_WHITE.get(), 90).size() >= 320);
            assertTrue(live(ModRegistries.MOUND_VAPOR.get(), 90).size() <= 105);
        } finally {
            ClientConfig.set("smokeHeight", ClientConfig.DEFAULT_SMOKE_HEIGHT);
        }
    }

    @Test
    void sparkFliesUpBouncesAndCools() {
        // Stone at y 69 puts a top face at y 70, one block under the spark spawned at 71.
        SERVER.setBlock(new BlockPos(10600, 69, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        tick(1);
        List<String> lines = live(ModRegistries.SPARK.get(), 71);
        assertTrue(lines.size() > 14 && lines.size() <= 32, lines.size() + "");
        assertArrayEquals(new float[]{1, 0.95F, 0.65F, 1}, rgba(lines.get(0)));
        // The light value is appended at the end of each particle line, and the first line must
        // carry exactly this value.
        assertTrue(lines.get(0).endsWith("light 15728880"));
        float[] cold = rgba(lines.get(lines.size() - 1));
        // By the last line the spark has cooled: red under 0.6, green under 0.1, alpha under 0.1.
        assertTrue(cold[0] < 0.6F && cold[1] < 0.1F && cold[3] < 0.1F, lines.toString());
        // It lands on the stone top (y 70), never sinks into it, and bounces back up. A line shows
        // y to three decimals, so a spark just above the top may read 70.0 a tick before it lands.
        List<Double> ys = lines.stream().map(l -> Double.parseDouble(l.split("[(,]")[2])).toList();
        // The range starts at 1 to skip the spawn line and stops one short of the end so that i +
        // 1 exists. A bounce is a reading of exactly 70.0 followed by a higher one.
        boolean bounced = IntStream.range(1, ys.size() - 1).anyMatch(i -> ys.get(i) == 70.0 && ys.get(i + 1) > 70.0);
        assertTrue(bounced && ys.stream().allMatch(y -> y >= 70.0), ys.toString());
    }
}

package com.quatetec.mazusfurnaces.client;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J31: each block entity renderer draws from its block entity's state (area x 10500-10999). */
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
}

/*
 * Turns a charcoal mound block entity into a list of log pieces and draws each one as a block
 * model squeezed into its layout box. extractRenderState runs first: it reads phase, facing,
 * stored log stacks and charred count into a reused State. submit then draws only from that State.
 * It turns the whole mound about the block's vertical centre line by the facing, then places each
 * piece in turn.
 */
package com.quatetec.mazusfurnaces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.quatetec.mazusfurnaces.ModelPartsBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;
import com.quatetec.mazusfurnaces.charcoal.MoundLayout;
import com.quatetec.mazusfurnaces.charcoal.MoundPhase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the logs inside a charcoal mound. Every log is drawn as a
 * blockstate model scaled into its {@link MoundLayout} bounding box. In the
 * OPEN phase the logs with the lowest thresholds are drawn with the charred
 * mound-log model instead of their wood.
 *
 * Log models are collected per piece into a fresh list.
 */
public class CharcoalMoundRenderer
        implements BlockEntityRenderer<CharcoalMoundBlockEntity, CharcoalMoundRenderer.State> {

    /**
     * One shared empty array is passed to every submitted model, so no tint colours are applied.
     */
    private static final int[] NO_TINTS = new int[0];

    /**
     * The context is ignored; the renderer keeps no per-instance data.
     */
    @SuppressWarnings("unused")
    public CharcoalMoundRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** One log to draw: its tile inside the mound plus a wood state, or
     * {@code wood == null} when it should render as charcoal. */
    record Piece(MoundLayout.Log log, @Nullable BlockState wood) {
    }

    /**
     * Instances are reused between frames, so extractRenderState must clear pieces before anything
     * else; facing keeps its last value when extraction returns early.
     */
    public static class State extends BlockEntityRenderState {
        Direction facing = Direction.NORTH;
        final List<Piece> pieces = new ArrayList<>();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CharcoalMoundBlockEntity mound, State state, float partialTick, Vec3 camera,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(mound, state, partialTick, camera, breakProgress);
        // Clearing before the early returns makes a mound in any other phase, or with a changed
        // block, draw nothing instead of stale pieces.
        state.pieces.clear();
        BlockState blockState = mound.getBlockState();
        if (!(blockState.getBlock() instanceof CharcoalMoundBlock block)) {
            return;
        }
        MoundPhase phase = blockState.getValue(CharcoalMoundBlock.PHASE);
        // Only LOADED and OPEN mounds show logs; other phases leave pieces empty, so submit
        // returns at once.
        if (phase != MoundPhase.LOADED && phase != MoundPhase.OPEN) {
            return;
        }
        state.facing = blockState.getValue(CharcoalMoundBlock.FACING);

        // Tiles are used in fill order, so only the first n of them are ever drawn.
        List<MoundLayout.Log> order = block.size().layout.fillOrder;
        // One wood state per stored log item, in the order the stacks are stored.
        List<BlockState> woods = new ArrayList<>();
        for (ItemStack s : mound.logs()) {
            BlockState log = logState(s);
            // A stack of three birch followed by two oak gives [birch, birch, birch, oak, oak].
            for (int i = 0; i < s.getCount(); i++) woods.add(log);
        }

        List<MoundLayout.Log> charred = List.of();
        int n;
        if (phase == MoundPhase.LOADED) {
            // With 12 tiles and 5 stored logs, n is 5.
            n = Math.min(order.size(), woods.size());
        } else {
            // With 3 charred and 4 wood, n is 7, and the 3 of those 7 tiles with the lowest thr
            // are charred.
            n = Math.min(order.size(), mound.charredLogs() + mound.woodCount());
            // The charred logs are the placed ones with the lowest thresholds.
            List<MoundLayout.Log> hot = new ArrayList<>(order.subList(0, n));
            // Sorting a copy leaves order in fill order for the loop below.
            hot.sort(Comparator.comparingDouble(MoundLayout.Log::thr));
            // The cap keeps subList in range when charredLogs exceeds n.
            charred = hot.subList(0, Math.min(n, mound.charredLogs()));
        }
        int w = 0;
        for (int i = 0; i < n; i++) {
            MoundLayout.Log log = order.get(i);
            if (charred.contains(log)) {
                state.pieces.add(new Piece(log, null));
            } else {
                // w moves only on wood pieces, so stored woods fill the non-charred tiles in fill
                // order. If tiles outnumber stored logs, the extra ones get a Z-axis oak log.
                BlockState wood = w < woods.size() ? woods.get(w)
                        : Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
                w++;
                state.pieces.add(new Piece(log, wood));
            }
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.pieces.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        List<BlockStateModelPart> charModel = ModelParts.get(ModelPartsBlock.Part.MOUND_LOG);
        // Fixed seed so randomly chosen model variants stay the same every frame.
        RandomSource random = RandomSource.create(42L);

        poseStack.pushPose();
        poseStack.translate(0.5f, 0.0f, 0.5f);
        // The shift to the block centre and back makes the rotation pivot there rather than at the
        // block corner.
        poseStack.rotate(Axis.YP.rotationDegrees(-PitKilnRenderer.yRotation(state.facing)));
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        for (Piece piece : state.pieces) {
            MoundLayout.Log log = piece.log();
            List<BlockStateModelPart> parts;
            if (piece.wood() == null) {
                // When the charred model has no parts, charred tiles are simply not drawn.
                if (charModel.isEmpty()) {
                    continue;
                }
                parts = charModel;
            } else {
                // collectParts adds to the list it is given, so each piece needs its own list.
                parts = new ArrayList<>();
                // Reseeding before every piece makes a wood state pick the same variant whatever
                // its position in the list.
                random.setSeed(42L);
                mc.getModelManager().getBlockStateModelSet()
                        .get(piece.wood()).collectParts(random, parts);
            }
            poseStack.pushPose();
            // Layout coordinates are in sixteenths of a block: x0=2, x1=14 gives an offset of
            // 0.125 and a scale of 0.75, fitting the unit model into that box.
            poseStack.translate(log.x0() / 16.0f, log.y0() / 16.0f, log.z0() / 16.0f);
            poseStack.scale(
                    (log.x1() - log.x0()) / 16.0f,
                    (log.y1() - log.y0()) / 16.0f,
                    (log.z1() - log.z0()) / 16.0f);
            collector.submitBlockModel(poseStack, RenderTypes.cutoutMovingBlock(), parts, NO_TINTS,
                    state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /**
     * Non-block items fall back to oak. The axis is set to Z so every log lies along the same axis
     * before the facing rotation is applied.
     */
    private static BlockState logState(ItemStack stack) {
        BlockState state = stack.getItem() instanceof BlockItem bi
                ? bi.getBlock().defaultBlockState() : Blocks.OAK_LOG.defaultBlockState();
        if (state.hasProperty(RotatedPillarBlock.AXIS)) {
            state = state.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        }
        return state;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }
}

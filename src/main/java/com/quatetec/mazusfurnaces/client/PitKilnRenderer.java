/*
 * Draws a pit kiln in two phases: extractRenderState copies the block's facing, lit flag, eased
 * lid openness, the light above the block and item render states for the client-side input and
 * result into a State, and submit then draws from that State alone. The lid model is turned to the
 * facing about the block's vertical centre, then tilted about its top edge. The two floor items
 * are drawn only while the lid is at all open. A negative openness marks a block that is not a pit
 * kiln and skips all drawing.
 */
package com.quatetec.mazusfurnaces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModelPartsBlock;
import com.quatetec.mazusfurnaces.kiln.PitKilnBlock;
import com.quatetec.mazusfurnaces.kiln.PitKilnBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the pit kiln's lid swinging open around its hinge, up to {@value #MAX_ANGLE} degrees,
 * and the input and result stacks on the kiln floor while it is open.
 */
public class PitKilnRenderer implements BlockEntityRenderer<PitKilnBlockEntity, PitKilnRenderer.State> {
    /**
     * Degrees the lid swings at full openness, so an openness of 0.5 tilts it 47.5 degrees.
     */
    private static final float MAX_ANGLE = 95.0f;
    private static final int[] NO_TINTS = new int[0];

    /**
     * Filled each frame by extractRenderState and read by submit; an openness of -1 is the flag
     * for a block that is not a pit kiln.
     */
    public static class State extends BlockEntityRenderState {
        Direction facing = Direction.NORTH;
        boolean lit;
        float openness;
        /**
         * Packed light sampled one block above the kiln, used for the floor items instead of the
         * block's own light, with state.lightCoords as the fallback when the kiln has no level.
         */
        int floorLight;
        final ItemStackRenderState input = new ItemStackRenderState();
        final ItemStackRenderState result = new ItemStackRenderState();
    }

    private final ItemModelResolver itemModelResolver;

    public PitKilnRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    /**
     * Wraps a mod-namespaced path as a ModelDebugName whose name is the id's string form.
     */
    static ModelDebugName debugName(String path) {
        return () -> MazusFurnaces.id(path).toString();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PitKilnBlockEntity kiln, State state, float partialTicks, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(kiln, state, partialTicks, cameraPosition, breakProgress);
        BlockState blockState = kiln.getBlockState();
        if (!(blockState.getBlock() instanceof PitKilnBlock)) {
            // Not a pit kiln block: nothing to draw.
            state.openness = -1.0f;
            return;
        }
        state.facing = blockState.getValue(PitKilnBlock.FACING);
        state.lit = blockState.getValue(PitKilnBlock.LIT);
        // Cubic ease-out of the lid openness.
        float open = 1.0f - kiln.getLidOpenness(partialTicks);
        // For example, a raw openness of 0.5 gives open = 0.5 and an eased value of 1 - 0.125 =
        // 0.875, so the lid moves fast at first and slows near the end.
        state.openness = 1.0f - open * open * open;
        // The position's long value, truncated to int, gives each kiln a fixed item-model seed;
        // the result uses seed + 1 so it gets its own seed.
        int seed = (int) kiln.getBlockPos().asLong();
        state.floorLight = kiln.getLevel() == null
                ? state.lightCoords
                : LightCoordsUtil.getLightCoords(kiln.getLevel(), kiln.getBlockPos().above());
        itemModelResolver.updateForTopItem(state.input, kiln.getClientInput(), ItemDisplayContext.FIXED,
                kiln.getLevel(), null, seed);
        itemModelResolver.updateForTopItem(state.result, kiln.getClientResult(), ItemDisplayContext.FIXED,
                kiln.getLevel(), null, seed + 1);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.openness < 0.0f) {
            return;
        }
        // Lit and unlit lids are separate model parts; if the part list is empty, the lid is
        // skipped but the items are still drawn.
        List<BlockStateModelPart> model = ModelParts.get(state.lit ? ModelPartsBlock.Part.PIT_LID_LIT
                : ModelPartsBlock.Part.PIT_LID);
        if (!model.isEmpty()) {
            poseStack.pushPose();
            // Turn to the kiln's facing, then swing the lid around its hinge on the top edge.
            poseStack.translate(0.5f, 0.0f, 0.5f);
            poseStack.rotate(Axis.YP.rotationDegrees(-yRotation(state.facing)));
            poseStack.translate(-0.5f, 0.0f, -0.5f);
            // Moving up to y = 1 before rotating about negative X and moving back puts the pivot
            // on the top edge at local z = 0.
            poseStack.translate(0.0f, 1.0f, 0.0f);
            poseStack.rotate(Axis.XN.rotationDegrees(state.openness * MAX_ANGLE));
            poseStack.translate(0.0f, -1.0f, 0.0f);
            collector.submitBlockModel(poseStack, RenderTypes.cutoutMovingBlock(), model, NO_TINTS, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        // Items are drawn only when openness is above zero, so nothing appears while the lid is
        // fully shut.
        if (state.openness > 0.0f) {
            submitFloorItem(state.input, state, 0.2f, poseStack, collector);
            submitFloorItem(state.result, state, -0.2f, poseStack, collector);
        }
    }

    /**
     * The input sits at +0.2 and the result at -0.2 on the local x axis after turning to the
     * facing, so they lie 0.4 apart. Each is laid flat by a 90 degree turn about X at height
     * 0.1625 and scaled to 0.35.
     */
    private static void submitFloorItem(ItemStackRenderState item, State state, float xOffset,
                                        PoseStack poseStack, SubmitNodeCollector collector) {
        if (item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Lying flat on the kiln floor, side by side along the kiln's facing.
        poseStack.translate(0.5f, 0.1625f, 0.5f);
        poseStack.rotate(Axis.YP.rotationDegrees(-yRotation(state.facing)));
        poseStack.translate(xOffset, 0.0f, 0.0f);
        poseStack.rotate(Axis.XP.rotationDegrees(90.0f));
        poseStack.scale(0.35f, 0.35f, 0.35f);
        item.submit(poseStack, collector, state.floorLight, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * Callers negate this angle, so EAST turns -90 degrees; NORTH and the vertical directions fall
     * to 0.
     */
    static float yRotation(Direction facing) {
        return switch (facing) {
            case SOUTH -> 180.0f;
            case WEST -> 270.0f;
            case EAST -> 90.0f;
            default -> 0.0f;
        };
    }
}

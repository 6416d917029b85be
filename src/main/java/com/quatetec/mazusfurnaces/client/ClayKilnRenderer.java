/*
 * Renders the kiln's input and result stacks as small items just inside its front, lit by the
 * light at the block in front of it. extractRenderState copies the block's facing, that light
 * value and the models of both stacks into a State. submit then draws from that State alone, and
 * draws nothing when extraction found no level or a block that is not a ClayKilnBlock. The two
 * stacks are placed as mirror images: each is shifted to one side and tilted the opposite way.
 */
package com.quatetec.mazusfurnaces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.quatetec.mazusfurnaces.kiln.ClayKilnBlock;
import com.quatetec.mazusfurnaces.kiln.ClayKilnBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the kiln's input and result stacks side by side just inside its front, lit by the
 * light in front of the kiln.
 */
public class ClayKilnRenderer implements BlockEntityRenderer<ClayKilnBlockEntity, ClayKilnRenderer.State> {

    private final ItemModelResolver itemModelResolver;

    public ClayKilnRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    /** The extracted frame data, kept between extraction and submission. */
    public static class State extends BlockEntityRenderState {
        /**
         * False when the block entity has no level or its block is not a ClayKilnBlock. In that
         * case the fields below are not updated this frame and submit skips drawing.
         */
        boolean valid;
        Direction facing = Direction.NORTH;
        int chamberLight;
        final ItemStackRenderState input = new ItemStackRenderState();
        final ItemStackRenderState result = new ItemStackRenderState();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ClayKilnBlockEntity kiln, State state, float partialTick, Vec3 camera,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(kiln, state, partialTick, camera, breakProgress);
        BlockState blockState = kiln.getBlockState();
        // Checking the block type protects the FACING lookup below, which fails on a block state
        // that lacks that property.
        state.valid = kiln.getLevel() != null && blockState.getBlock() instanceof ClayKilnBlock;
        if (!state.valid) {
            return;
        }
        state.facing = blockState.getValue(ClayKilnBlock.FACING);
        // Light is read one block out from the kiln's front, in the direction it faces.
        state.chamberLight = LightCoordsUtil.getLightCoords(kiln.getLevel(),
                kiln.getBlockPos().relative(state.facing));
        // The packed block position, truncated to an int, seeds model selection. The result uses
        // seed + 1, so the two stacks get different seeds.
        int seed = (int) kiln.getBlockPos().asLong();
        itemModelResolver.updateForTopItem(state.input, kiln.getClientInput(),
                ItemDisplayContext.FIXED, kiln.getLevel(), null, seed);
        itemModelResolver.updateForTopItem(state.result, kiln.getClientResult(),
                ItemDisplayContext.FIXED, kiln.getLevel(), null, seed + 1);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        if (!state.valid) {
            return;
        }
        // The input sits 2.2 pixels to one side and is tilted 25 degrees. The result sits the same
        // distance to the other side and is tilted the opposite way.
        submitItem(state.input, state, 2.2F, 25.0F, poseStack, collector);
        submitItem(state.result, state, -2.2F, -25.0F, poseStack, collector);
    }

    private static void submitItem(ItemStackRenderState item, State state, float offsetPx, float tilt,
                                   PoseStack poseStack, SubmitNodeCollector collector) {
        // An empty stack draws nothing and leaves the pose stack untouched.
        if (item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Turn into the kiln's facing, shift the stack sideways by offsetPx, then spin it half a turn plus its tilt.
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // Rotating about the block centre, after the half-block translate, turns the local frame
        // so the offsets below follow the kiln's facing.
        poseStack.rotate(Axis.YP.rotationDegrees(-PitKilnRenderer.yRotation(state.facing)));
        // offsetPx is in sixteenths of a block, so 2.2 becomes 0.1375. The item also sits 0.625 up
        // and 0.375 from the centre along local -Z.
        poseStack.translate(offsetPx / 16.0F, 0.625F, -0.375F);
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F + tilt));
        poseStack.scale(0.22F, 0.22F, 0.22F);
        item.submit(poseStack, collector, state.chamberLight, OverlayTexture.NO_OVERLAY, 0);
        // Popping restores the pose, so the second item starts from the same untransformed pose as
        // the first.
        poseStack.popPose();
    }
}

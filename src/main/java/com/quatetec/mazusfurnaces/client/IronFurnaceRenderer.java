package com.quatetec.mazusfurnaces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.quatetec.mazusfurnaces.ModelPartsBlock;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlock;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import java.util.List;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Iron-furnace renderer: on the <b>master</b> block of a charge furnace it swings the
 *  two door leaves open by the furnace's door openness, using the door parts from
 *  {@link ModelParts}. */
public class IronFurnaceRenderer implements BlockEntityRenderer<ChargeFurnaceBlockEntity, IronFurnaceRenderer.State> {

	private static final float MAX_ANGLE = 90f;

	public IronFurnaceRenderer(BlockEntityRendererProvider.Context ctx) {}

	/** Main-thread snapshot used for rendering. */
	public static class State extends BlockEntityRenderState {
		boolean master;
		Direction facing = Direction.NORTH;
		float angle;
	}

	public boolean shouldRenderOffScreen() {
		return true; // the open doors reach past the block
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(ChargeFurnaceBlockEntity be, State state, float partialTick, Vec3 camRel,
			@Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(be, state, partialTick, camRel, breakProgress);
		BlockState bs = be.getBlockState();
		// Only the master block (PART 0) draws the doors; every other part renders nothing. The
		// block check comes first because getValue throws on a state that lacks the PART property.
		state.master = bs.getBlock() instanceof ChargeFurnaceBlock
				&& bs.getValue(ChargeFurnaceBlock.PART) == 0;
		if (!state.master) return;
		state.facing = bs.getValue(ChargeFurnaceBlock.FACING);
		// Cubic ease-out: the doors move fast at first and slow down near fully open. For example,
		// openness 0.5 gives 1 - 0.5³ = 0.875, which is 78.75 degrees.
		float open = 1f - be.getDoorOpenness(partialTick);
		open = 1f - open * open * open; // cubic ease-out of the door openness
		state.angle = open * MAX_ANGLE;
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector oc, CameraRenderState cam) {
		if (!state.master) return;
		// Rotate about the block centre to match the furnace's facing.
		pose.pushPose();
		pose.translate(0.5f, 0f, 0.5f);
		// The rotation is negated and applied about the block centre, so the door geometry,
		// modelled for one facing, turns to match the furnace.
		pose.rotate(Axis.YP.rotationDegrees(-PitKilnRenderer.yRotation(state.facing)));
		pose.translate(-0.5f, 0f, -0.5f);
		// Hinges sit at 11 and 21 pixels, and 21 pixels lies beyond the master block. The two
		// leaves swing in opposite directions by the same angle.
		submitLeaf(ModelPartsBlock.Part.DOOR_LEFT, 11f, state.angle, state, pose, oc);
		submitLeaf(ModelPartsBlock.Part.DOOR_RIGHT, 21f, -state.angle, state, pose, oc);
		pose.popPose();
	}

	/** One door leaf, swung by {@code angle} degrees about a vertical hinge at {@code hingeX} pixels. */
	private static void submitLeaf(ModelPartsBlock.Part part, float hingeX, float angle, State state,
			PoseStack pose, SubmitNodeCollector oc) {
		List<BlockStateModelPart> parts = ModelParts.get(part);
		// If the door part has no loaded model, nothing is drawn.
		if (parts.isEmpty()) return;
		pose.pushPose();
		// Translate, rotate, then translate back, so the leaf pivots about its vertical hinge line
		// rather than the block origin.
		pose.translate(hingeX / 16f, 0f, 0f);
		pose.rotate(Axis.YP.rotationDegrees(angle));
		pose.translate(-hingeX / 16f, 0f, 0f);
		oc.submitBlockModel(pose, RenderTypes.cutoutMovingBlock(), parts, NO_TINTS,
				state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
		pose.popPose();
	}

	private static final int[] NO_TINTS = new int[0];
}

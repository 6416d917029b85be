/*
 * Draws a bellows block entity as custom geometry whose lid rises and falls with each pump. Each
 * frame, extractRenderState copies into State whether the block is a bellows, whether it is the
 * steam kind, its facing turn in degrees and the lid angle from opening. submit then queues a
 * callback that rebuilds a PoseStack from the pose it is given and calls draw. draw turns the
 * model to its facing, scales to sixteenths, tilts the whole body, and builds the rod, pleats and
 * lid from boxes. Each box emits six faces through quad, fit and vertex.
 */
package com.quatetec.mazusfurnaces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.bloom.BellowsBlock;
import com.quatetec.mazusfurnaces.bloom.BellowsBlockEntity;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the animated bellows: leather pleats, a lid hinged on the frame and,
 * for the steam variant, a connecting rod driving the lid.
 */
public class BellowsRenderer implements BlockEntityRenderer<BellowsBlockEntity, BellowsRenderer.State> {

    // Model units, in sixteenths of a block.
    private static final float DX = 1.6F;
    private static final float DY = 4.6F;
    /**
     * Pivot of the fixed body tilt applied in draw; rod repeats the same tilt about this point for
     * its end.
     */
    private static final float PX = 0.100000024F;

    private static final float PY = 9.2F;

    /**
     * Lid hinge; the pleat tops and the lid boxes all rotate about (HX, HY).
     */
    private static final float HX = 3.6F;

    private static final float HY = 11.1F;
    /**
     * Lid angle in degrees when at rest; it is also the fixed tilt of the whole body about (PX,
     * PY).
     */
    private static final float OPEN = 22.5F;
    /**
     * Fraction of the pump cycle spent closing; the rest is spent reopening.
     */
    private static final float CLOSE_PART = 0.12F;

    // Oak frame; spruce handle.
    private static final Identifier PLANK = Identifier.withDefaultNamespace("block/oak_planks");

    private static final Identifier HANDLE = Identifier.withDefaultNamespace("block/spruce_planks");

    private static final Identifier LEATHER = MazusFurnaces.id("block/iron_furnace_leather");

    private static final Identifier ROD = Identifier.withDefaultNamespace("block/iron_block");

    // Fixed pin the steam rod swings from.

    private static final float PIN_X = 14.5F;

    private static final float PIN_Y = 10.5F;

    public BellowsRenderer(BlockEntityRendererProvider.Context context) {}

    public static class State extends BlockEntityRenderState {
        boolean valid;
        boolean steam;
        int turn;
        float theta;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** Lid angle: closes quickly after a pump, then eases back open over 60 ticks. */
    static float opening(BellowsBlockEntity bellows, float partialTick) {
        var level = bellows.getLevel();

        if (level == null) return OPEN;

        // Progress through the current pump as a fraction of PUMP_TICKS; partialTick smooths it
        // between ticks.
        float t = (level.getGameTime() + partialTick - bellows.lastPump()) / BellowsBlockEntity.PUMP_TICKS;

        // Before lastPump (negative t) or once the cycle is over, the lid rests fully open.
        if (t < 0.0F || t >= 1.0F) return OPEN;

        // The lid closes linearly from OPEN to zero, e.g. t = 0.06 gives 22.5 * (1 - 0.5) = 11.25
        // degrees.
        if (t < CLOSE_PART) return OPEN * (1.0F - t / CLOSE_PART);

        // Quadratic ease-out back to OPEN: t = 0.56 gives u = 0.44 / 0.88 = 0.5, so 22.5 * 0.75 =
        // 16.875 degrees.
        float u = (t - CLOSE_PART) / (1.0F - CLOSE_PART);
        return OPEN * (1.0F - (1.0F - u) * (1.0F - u));
    }

    @Override
    public void extractRenderState(
        BellowsBlockEntity bellows,
        State state,
        float partialTick,
        Vec3 cameraPosition,
        ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(bellows, state, partialTick, cameraPosition, breakProgress);
        BlockState block = bellows.getBlockState();
        // Only a BellowsBlock is known to carry FACING, so any other block leaves valid false and
        // submit draws nothing.
        state.valid = block.getBlock() instanceof BellowsBlock;

        if (!state.valid) return;

        state.steam = block.getBlock() instanceof SteamBellowsBlock;
        // Degrees that draw turns the model by, negated; WEST and any other value keep the base
        // orientation.
        state.turn = switch (block.getValue(BellowsBlock.FACING)) {
            case NORTH -> 90;
            case EAST -> 180;
            case SOUTH -> 270;
            default -> 0;
        };
        state.theta = opening(bellows, partialTick);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.valid) return;

        final int turn = state.turn;
        final int light = state.lightCoords;
        final float theta = state.theta;
        var atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        var plank = atlas.getSprite(PLANK);
        var handle = atlas.getSprite(HANDLE);
        var leather = atlas.getSprite(LEATHER);
        pose.pushPose();
        // The callback gets its own pose p; copying it into a fresh PoseStack lets draw push and
        // pop without touching the caller's stack.
        collector.submitCustomGeometry(
            pose,
            RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS),
            (p, consumer) -> {
                var stack = new PoseStack();
                stack.last().set(p);
                // A null rod sprite is how draw knows to skip the steam rod.
                draw(consumer, stack, turn, theta, state.steam ? atlas.getSprite(ROD) : null,
                    plank, handle, leather, light);
            }
        );
        pose.popPose();
    }

    private static void draw(
        VertexConsumer out,
        PoseStack pose,
        int turn,
        float theta,
        @Nullable TextureAtlasSprite rod,
        TextureAtlasSprite plank,
        TextureAtlasSprite handle,
        TextureAtlasSprite leather,
        int light
    ) {
        pose.pushPose();
        // Turning about the block's vertical centre line keeps the model inside its cell, and
        // scaling last means every later coordinate is in sixteenths.
        pose.translate(0.5, 0.0, 0.5);
        pose.rotate(Axis.YP.rotationDegrees(-turn));
        pose.translate(-0.5, 0.0, -0.5);
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);

        // The rod is drawn before the body tilt so that its pin stays fixed; rod applies the tilt
        // to the lid end itself.
        if (rod != null) rod(out, pose, theta, rod, light);

        // Everything after this point, pleats and lid alike, is tilted by OPEN about (PX, PY).
        pivot(pose, PX, PY, OPEN);

        // Leather pleats; the top of each fold follows the lid as it swings.
        float rad = theta * Mth.DEG_TO_RAD;
        float sinT = Mth.sin(rad);
        float cosT = Mth.cos(rad);
        int folds = 6;

        for (int i = 0; i < folds; i++) {
            float from = 4.1F + i * 1.5F;
            float to = from + 1.5F;
            float mid = (from + to) / 2.0F;
            float inset = (i % 2 == 0) ? 0.0F : 0.6F;
            // Height of the lid's underside (HY - 0.5) above the fold's middle after swinging by
            // theta about the hinge; at theta 0 this is 11.1 - 0.5 = 10.6, the lid's bottom face.
            float yTop = HY + (mid - HX) * sinT + -0.5F * cosT;
            // Folds run from x 4.1 to 13.1 in steps of 1.5, and odd folds are pulled in 0.6 on
            // both z sides to form the pleats.
            box(out, pose, from, 7.6F, 4.5F + inset, to, yTop, 11.5F - inset, leather, light);
        }

        pose.pushPose();
        // The lid boards and handle swing by theta on top of the body tilt; the handle reaches x
        // 17.6, past the block edge.
        pivot(pose, HX, HY, theta);
        box(out, pose, HX, 10.6F, 4.0F, 13.6F, 11.6F, 12.0F, plank, light);
        box(out, pose, 2.1F, 10.6F, 5.5F, HX, 11.6F, 10.5F, plank, light);
        box(out, pose, 13.6F, 10.6F, 7.0F, 17.6F, 11.6F, 9.0F, handle, light);
        pose.popPose();

        pose.popPose();
    }

    // Connecting rod from the fixed pin to the far end of the swinging lid.
    private static void rod(VertexConsumer out, PoseStack pose, float theta, TextureAtlasSprite sprite, int light) {
        // Far end of the lid in unrotated lid coordinates.
        float hx = 15.6F;
        float hy = 10.6F;
        float t = theta * Mth.DEG_TO_RAD;
        // OPEN expressed in radians, so the end point gets the same body tilt that pivot applies
        // in draw.
        float o = 0.3926991F;
        // Rotate the lid end by theta about the hinge (HX, HY).
        float ax = HX + (hx - HX) * Mth.cos(t) - (hy - HY) * Mth.sin(t);
        float ay = HY + (hx - HX) * Mth.sin(t) + (hy - HY) * Mth.cos(t);
        // Then rotate that point by the body tilt about (PX, PY).
        float bx = PX + (ax - PX) * Mth.cos(o) - (ay - PY) * Mth.sin(o);
        float by = PY + (ax - PX) * Mth.sin(o) + (ay - PY) * Mth.cos(o);
        float dx = bx - PIN_X;
        float dy = by - PIN_Y;
        float length = Mth.sqrt(dx * dx + dy * dy);

        pose.pushPose();
        pose.translate(PIN_X, PIN_Y, 8.0F);
        // atan2(dx, dy) is the angle from +Y, so rotating by its negative points local +Y at the
        // lid end, along which the box stretches by length.
        pose.rotate(Axis.ZP.rotation((float) -Math.atan2(dx, dy)));
        box(out, pose, -0.5F, 0.0F, -0.5F, 0.5F, length, 0.5F, sprite, light);
        pose.popPose();
    }

    private static void pivot(PoseStack pose, float x, float y, float degrees) {
        // Rotates about a line parallel to Z through (x, y) at the block's middle depth; the z
        // shift does not affect a Z rotation.
        pose.translate(x, y, 8.0F);
        pose.rotate(Axis.ZP.rotationDegrees(degrees));
        pose.translate(-x, -y, -8.0F);
    }

    private static void box(VertexConsumer out, PoseStack pose, float x1, float y1, float z1, float x2, float y2, float z2, TextureAtlasSprite sprite, int light) {
        PoseStack.Pose p = pose.last();
        // Each face takes UVs from its own two in-plane coordinates, flipped as 16 minus the value
        // where the face looks the other way.
        quad(out, p, sprite, light, 0.0F, 0.0F, -1.0F, x2, y2, z1, x1, y2, z1, x1, y1, z1, x2, y1, z1, 16.0F - x2, 16.0F - y2, 16.0F - x1, 16.0F - y1);
        quad(out, p, sprite, light, 0.0F, 0.0F, 1.0F, x1, y2, z2, x2, y2, z2, x2, y1, z2, x1, y1, z2, x1, 16.0F - y2, x2, 16.0F - y1);
        quad(out, p, sprite, light, -1.0F, 0.0F, 0.0F, x1, y2, z1, x1, y2, z2, x1, y1, z2, x1, y1, z1, z1, 16.0F - y2, z2, 16.0F - y1);
        quad(out, p, sprite, light, 1.0F, 0.0F, 0.0F, x2, y2, z2, x2, y2, z1, x2, y1, z1, x2, y1, z2, 16.0F - z2, 16.0F - y2, 16.0F - z1, 16.0F - y1);
        quad(out, p, sprite, light, 0.0F, 1.0F, 0.0F, x1, y2, z1, x2, y2, z1, x2, y2, z2, x1, y2, z2, x1, z1, x2, z2);
        quad(out, p, sprite, light, 0.0F, -1.0F, 0.0F, x1, y1, z2, x2, y1, z2, x2, y1, z1, x1, y1, z1, x1, 16.0F - z2, x2, 16.0F - z1);
    }

    private static void quad(VertexConsumer out, PoseStack.Pose p, TextureAtlasSprite sprite, int light, float nx, float ny, float nz, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, float u1, float v1, float u2, float v2) {
        float[] uu = fit(u1, u2);
        float[] vv = fit(v1, v2);
        // Corners are written in the order a, d, c, b, each paired with the matching UV corner.
        vertex(out, p, sprite, light, nx, ny, nz, ax, ay, az, uu[0], vv[0]);
        vertex(out, p, sprite, light, nx, ny, nz, dx, dy, dz, uu[0], vv[1]);
        vertex(out, p, sprite, light, nx, ny, nz, cx, cy, cz, uu[1], vv[1]);
        vertex(out, p, sprite, light, nx, ny, nz, bx, by, bz, uu[1], vv[0]);
    }

    /**
     * Shifts both values by whole multiples of 16 until they lie in 0..16, then clamps; the
     * handle's north face (-1.6, 2.4) becomes (14.4, 18.4), then (-1.6, 2.4) again, and clamps to
     * (0, 2.4).
     */
    private static float[] fit(float a, float b) {
        while (Math.min(a, b) < 0.0F) {
            a += 16.0F;
            b += 16.0F;
        }

        while (Math.max(a, b) > 16.0F) {
            a -= 16.0F;
            b -= 16.0F;
        }

        return new float[]{Mth.clamp(a, 0.0F, 16.0F), Mth.clamp(b, 0.0F, 16.0F)};
    }

    /**
     * UVs in sixteenths are divided by 16 to give the sprite's 0..1 range; the colour is opaque
     * white and no overlay is set.
     */
    private static void vertex(VertexConsumer out, PoseStack.Pose p, TextureAtlasSprite sprite, int light, float nx, float ny, float nz, float x, float y, float z, float u, float v) {
        out
            .addVertex(p, x, y, z)
            .setColor(255, 255, 255, 255)
            .setUv(sprite.getU(u / 16.0F), sprite.getV(v / 16.0F))
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(p, nx, ny, nz);
    }
}

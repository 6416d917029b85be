/*
 * Draws a sand mold block entity as custom geometry. extractRenderState copies the mold's furnace
 * side, metal, cells, pending result, preview, heat and needed items into a State. submit then
 * queues a callback that paints boxes from that State. paint draws either the plain 3x3 cell grid
 * or a 16x16 mask-driven cast shape, and adds a clay chute when a furnace side is known. Every box
 * goes through Painter, which rotates it towards that side, scales pixels to block units and
 * writes five faces.
 */
package com.quatetec.mazusfurnaces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.quatetec.mazusfurnaces.mold.MoldRecipes;
import com.quatetec.mazusfurnaces.mold.SandMoldBlockEntity;

import java.util.List;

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
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Renders the sand mold: its cells or cast shape, the cast metal and the chute towards the furnace. */
public class SandMoldRenderer implements BlockEntityRenderer<SandMoldBlockEntity, SandMoldRenderer.State> {
    /**
     * Packed light given to emissive boxes in place of the block's own light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Painter.box reads only the red, green and blue bytes of a tint, and alpha is always written
     * as 255, so -1 means an untinted white.
     */
    private static final int MOLTEN = 0xFFFFB03A;

    public SandMoldRenderer(BlockEntityRendererProvider.Context context) {
        // Renderers are made anew on every client resource reload, so the icon masks are reread.
        MoldMask.clearCache();
    }

    /**
     * Snapshot read by paint. The defaults (empty cells and stacks, no side) let a fresh state
     * draw as a bare grid without a chute.
     */
    public static class State extends BlockEntityRenderState {
        @Nullable Direction side;
        MoldRecipes.@Nullable Metal metal;
        String[] cells = MoldRecipes.empty();
        ItemStack result = ItemStack.EMPTY;
        ItemStack preview = ItemStack.EMPTY;
        boolean hot;
        List<Item> needed = List.of();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            SandMoldBlockEntity mold,
            State state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(mold, state, partialTick, cameraPosition, crumblingOverlay);
        state.side = mold.furnaceSide();
        state.metal = mold.metal();
        state.cells = mold.cells();
        // The copy gives the state its own stack, so later changes to the mold's pending stack
        // don't alter this frame.
        state.result = mold.pending().copy();
        state.preview = mold.preview();
        // The heat counter is reduced to a flag: any positive value counts as hot.
        state.hot = mold.hot() > 0;
        state.needed = mold.needed();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // All boxes share one cutout render type on the block atlas, so every sprite paint uses
        // must come from that atlas.
        collector.submitCustomGeometry(pose,
                RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS),
                (last, vertexConsumer) -> paint(state, new Painter(last, vertexConsumer, state.lightCoords, state.side)));
    }

    private static void paint(State state, Painter p) {
        TextureAtlasSprite sand = sprite("block/packed_mud");
        TextureAtlasSprite mud = sprite("block/mud");
        TextureAtlasSprite clay = sprite("block/terracotta");
        String[] cells = state.cells;
        // The pending result takes precedence; the preview is shown only while nothing is pending.
        ItemStack result = state.result, shown = result.isEmpty() ? state.preview : result;
        boolean molding = !shown.isEmpty() && (MoldRecipes.bars(cells) != 0 || !result.isEmpty());
        // MoldMask.of may also return null, which likewise falls back to the cell grid below.
        MoldMask mask = molding ? MoldMask.of(shown) : null;
        if (mask == null) {
            // No cast shape: draw the plain 3x3 cell grid.
            for (int i = 0; i < 9; i++) {
                // Cells are 4 pixels wide, starting 2 pixels in; for example i=5 gives x=10, z=6.
                float x = 2 + (i % 3) * 4, z = 2 + (i / 3) * 4;
                String c = cells[i];
                // An empty cell is a full-height sand block and a "#" cell is left open. Any other
                // value gets a low sand floor up to 6.6.
                if (c.isEmpty()) p.box(x, 5.5f, z, x + 4, 8f, z + 4, sand, -1, false);
                else if (!MoldRecipes.METAL.equals(c)) p.box(x, 5.5f, z, x + 4, 6.6f, z + 4, sand, -1, false);
            }
            int gate = -1;
            // The gate is the first row, counted from z=0, whose first-column cell is "#"; the
            // loop stops at the first match.
            for (int r = 0; r < 3 && gate < 0; r++) if (MoldRecipes.METAL.equals(cells[r * 3])) gate = r;
            // For gate 1 the chute spans z from 7.2 to 8.8, centred on that row's cell.
            if (gate >= 0 && p.side != null) chute(p, clay, 2 + gate * 4 + 1.2f, 2 + gate * 4 + 2.8f, false);
            return;
        }
        // Wooden source blocks show only while a result is pending and fewer items are still
        // needed than the cells list as extras.
        boolean raisedSources = !result.isEmpty() && state.needed.size() < MoldRecipes.extras(cells).size();
        // A null metal falls back to iron, and so does any metal other than gold or copper.
        TextureAtlasSprite solid = sprite(switch (state.metal == null ? MoldRecipes.Metal.IRON : state.metal) {
            case GOLD -> "block/gold_block";
            case COPPER -> "block/copper_block";
            default -> "block/iron_block";
        });
        TextureAtlasSprite molten = sprite("block/white_concrete");
        TextureAtlasSprite wood = sprite("block/stripped_spruce_log");
        // The 16x16 mask fills the 12-pixel interior at 0.75 pixels per cell, so x=0 starts at 2
        // and x=16 ends at 14.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; ) {
                char c = mask.at(x, y);
                // Merge a run of equal mask cells in this row into one box.
                int runEnd = x + 1;
                while (runEnd < 16 && mask.at(runEnd, y) == c) runEnd++;
                float x0 = 2 + x * 0.75f;
                float x1 = 2 + runEnd * 0.75f;
                float z0 = 2 + y * 0.75f, z1 = z0 + 0.75f;
                // Any character other than '.', 'C' or 'S' is cavity. It is molten while hot,
                // solid metal once cooled with a result pending, and otherwise left open.
                switch (c) {
                    case '.' -> p.box(x0, 5.5f, z0, x1, 8f, z1, sand, -1, false);
                    case 'C' -> {
                        // Mud basin, topped with glowing metal while hot.
                        p.box(x0, 5.5f, z0, x1, 6.3f, z1, mud, -1, false);
                        if (state.hot) p.box(x0, 6.3f, z0, x1, 7.3f, z1, molten, MOLTEN, true);
                    }
                    case 'S' -> {
                        if (raisedSources) p.box(x0, 5.5f, z0, x1, 7.4f, z1, wood, -1, false);
                    }
                    default -> {
                        if (state.hot) p.box(x0, 5.5f, z0, x1, 7.3f, z1, molten, MOLTEN, true);
                        else if (!result.isEmpty()) p.box(x0, 5.5f, z0, x1, 7.3f, z1, solid, -1, false);
                    }
                }
                x = runEnd;
            }
        }
        if (p.side != null) {
            // The chute covers both mask rows in either order; rows 7 and 5 give z from 5.75 to 8.
            int lower = Math.min(mask.rows()[0], mask.rows()[1]);
            int upper = Math.max(mask.rows()[0], mask.rows()[1]);
            chute(p, clay, 2 + lower * 0.75f, 2 + (upper + 1) * 0.75f, state.hot);
        }
    }

    private static void chute(Painter p, TextureAtlasSprite clay, float c0, float c1, boolean hot) {
        // The floor runs from x -2 to 3, past the block edge before rotation, and is widened by
        // 0.7 on each side. The two boxes after it are its side walls.
        p.box(-2, 9f, c0 - 0.7f, 3, 9.6f, c1 + 0.7f, clay, -1, false);
        p.box(-2, 9.6f, c0 - 0.7f, 3, 11f, c0, clay, -1, false);
        p.box(-2, 9.6f, c1, 3, 11f, c1 + 0.7f, clay, -1, false);
        if (hot) {
            TextureAtlasSprite molten = sprite("block/white_concrete");
            p.box(-2, 9.6f, c0, 3, 10.4f, c1, molten, MOLTEN, true);
            // The second molten box is the vertical pour dropping from the chute to 6.8.
            p.box(3, 6.8f, c0, 3.6f, 10.4f, c1, molten, MOLTEN, true);
        }
    }

    /** Emits boxes, rotated towards the furnace side, into the vertex consumer. */
    private static final class Painter {
        private final PoseStack.Pose pose;
        private final VertexConsumer vc;
        private final int light;
        final Direction side;

        /**
         * side may be null; paint reads it back through p.side to decide whether to draw a chute.
         */
        Painter(PoseStack.Pose pose, VertexConsumer vc, int light, Direction side) {
            this.pose = pose;
            this.vc = vc;
            this.light = light;
            this.side = side;
        }

        // Rotates model-local coordinates towards the furnace side; a missing side counts as west.
        private float[] turn(float x, float z) {
            Direction facing = side == null ? Direction.WEST : side;
            return switch (facing) {
                // Example: EAST maps (2, 5) to (14, 11), a half turn around the block centre.
                case EAST  -> new float[]{16 - x, 16 - z};
                case NORTH -> new float[]{16 - z, x};
                case SOUTH -> new float[]{z, 16 - x};
                default    -> new float[]{x, z};
            };
        }

        void box(float x0, float y0, float z0, float x1, float y1, float z1, TextureAtlasSprite s, int argb, boolean emit) {
            float[] a = turn(x0, z0), b = turn(x1, z1);
            // Rotation can swap or mirror corners, so min and max restore the order before scaling
            // to block units.
            float ax = Math.min(a[0], b[0]) / 16, bx = Math.max(a[0], b[0]) / 16;
            float az = Math.min(a[1], b[1]) / 16, bz = Math.max(a[1], b[1]) / 16;
            float yMin = y0 / 16, yMax = y1 / 16;
            int light = emit ? FULL_BRIGHT : this.light;
            int r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, bl = argb & 0xFF;
            // Only the top and four sides are written; no bottom face. The top takes its UVs from
            // x and z, while the sides use 1 - y so the texture runs downwards.
            quad(s, light, r, g, bl, 0, 1, 0, ax, yMax, az, ax, yMax, bz, bx, yMax, bz, bx, yMax, az, ax, az, bx, bz);
            quad(s, light, r, g, bl, 0, 0, -1, ax, yMin, az, ax, yMax, az, bx, yMax, az, bx, yMin, az, ax, 1 - yMax, bx, 1 - yMin);
            quad(s, light, r, g, bl, 0, 0, 1, ax, yMin, bz, bx, yMin, bz, bx, yMax, bz, ax, yMax, bz, ax, 1 - yMax, bx, 1 - yMin);
            quad(s, light, r, g, bl, -1, 0, 0, ax, yMin, az, ax, yMin, bz, ax, yMax, bz, ax, yMax, az, az, 1 - yMax, bz, 1 - yMin);
            quad(s, light, r, g, bl, 1, 0, 0, bx, yMin, az, bx, yMax, az, bx, yMax, bz, bx, yMin, bz, az, 1 - yMax, bz, 1 - yMin);
        }

        private void quad(TextureAtlasSprite s, int light, int r, int g, int b, float nx, float ny, float nz,
                          float ax, float ay, float az, float bx, float by, float bz,
                          float cx, float cy, float cz, float dx, float dy, float dz,
                          float u0, float v0, float u1, float v1) {
            // Geometry outside the block maps outside 0..1, such as the chute at x=-2 (-0.125).
            // Clamping pins such values to the sprite edge instead of sampling neighbouring atlas
            // sprites.
            float su0 = s.getU(clamp(u0)), su1 = s.getU(clamp(u1));
            float sv0 = s.getV(clamp(v0)), sv1 = s.getV(clamp(v1));
            vertex(ax, ay, az, su0, sv0, light, r, g, b, nx, ny, nz);
            // The corners go round the quad as (u0,v0), (u0,v1), (u1,v1), (u1,v0), matching the
            // corner order the callers pass in.
            vertex(bx, by, bz, su0, sv1, light, r, g, b, nx, ny, nz);
            vertex(cx, cy, cz, su1, sv1, light, r, g, b, nx, ny, nz);
            vertex(dx, dy, dz, su1, sv0, light, r, g, b, nx, ny, nz);
        }

        private static float clamp(float v) {
            return Math.max(0, Math.min(1, v));
        }

        private void vertex(float x, float y, float z, float u, float v, int light, int r, int g, int b, float nx, float ny, float nz) {
            vc.addVertex(pose, x, y, z).setColor(r, g, b, 255).setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        }
    }

    private static TextureAtlasSprite sprite(String name) {
        // The sprite is looked up on every call, so every frame. getAtlasOrThrow throws if the
        // block atlas is not loaded.
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(Identifier.withDefaultNamespace(name));
    }
}

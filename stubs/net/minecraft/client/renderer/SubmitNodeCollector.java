// Stand-in for Minecraft (not served by any registry): takes what renderers submit and records each draw as one text line (what, where, which sprite or model, light); no pixels.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    private final List<String> lines = new ArrayList<>();

    /** Draws vertices through the given pose into the consumer. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** Runs the geometry now; each finished quad becomes a line: sprite, box it covers, colour, light. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = new PoseStack().last();
        pose.set(poseStack.last());
        renderer.render(pose, new QuadRecorder(type));
    }

    /** One line: the model parts and where the unit cube lands. */
    public void submitBlockModel(PoseStack poseStack, RenderType type, List<BlockStateModelPart> parts, int[] tints,
            int light, int overlay, int outlineColor) {
        PoseStack.Pose pose = poseStack.last();
        add("block_model " + type + " " + parts + " " + span(pose.transform(0, 0, 0), pose.transform(1, 1, 1))
                + " light " + light);
    }

    /** One line: the item, how it is shown and where the unit cube lands (sent by ItemStackRenderState). */
    public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outlineColor,
            ItemStack stack, Material.@Nullable Baked sprite) {
        PoseStack.Pose pose = poseStack.last();
        add("item " + stack.getItem() + " x" + stack.getCount() + " " + context.name().toLowerCase(Locale.ROOT)
                + " " + span(pose.transform(0, 0, 0), pose.transform(1, 1, 1)) + " light " + light);
    }

    /** Host: records a line (particles draw through this too). */
    public void add(String line) {
        lines.add(line);
    }

    /** Host: the recorded lines, oldest first. */
    public List<String> lines() {
        return Collections.unmodifiableList(lines);
    }

    private static String point(Vector3f p) {
        return String.format(Locale.ROOT, "(%.3f,%.3f,%.3f)", p.x, p.y, p.z);
    }

    private static String span(Vector3f from, Vector3f to) {
        return "from " + point(from) + " to " + point(to);
    }

    /** Collects four vertices, then writes the quad's line. */
    private final class QuadRecorder implements VertexConsumer {
        private final RenderType type;
        private final Vector3f min = new Vector3f(), max = new Vector3f();
        private float u, v;
        private int vertices, red, green, blue, alpha, light;

        QuadRecorder(RenderType type) {
            this.type = type;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            Vector3f p = pose.transform(x, y, z);
            if (vertices % 4 == 0) {
                min.set(p);
                max.set(p);
                u = v = 0;
            }
            min.min(p);
            max.max(p);
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u += u / 4;
            this.v += v / 4;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            this.light = light;
            return this;
        }

        /** The normal closes a vertex; the fourth one closes the quad. */
        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            if (vertices % 4 == 0) {
                TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().byLocation(type.texture());
                TextureAtlasSprite sprite = atlas == null ? null : atlas.spriteAt(u, v);
                add("quad " + type + " " + (sprite == null ? "?" : sprite) + " " + span(min, max)
                        + String.format(Locale.ROOT, " rgba %d,%d,%d,%d light %d", red, green, blue, alpha, light));
            }
            return this;
        }
    }
}

// Stand-in for Minecraft (not served by any registry): a resolved item model ready to draw: the stack, how it is shown and its sprite.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext context = ItemDisplayContext.NONE;
    Material.@Nullable Baked particle;

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Material.@Nullable Baked pickParticleMaterial(RandomSource random) {
        return particle;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        collector.submitItem(poseStack, context, light, overlay, outlineColor, stack, particle);
    }
}

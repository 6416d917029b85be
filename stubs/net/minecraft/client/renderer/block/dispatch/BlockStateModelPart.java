// Stand-in for Minecraft (not served by any registry): one part of a baked block model, known by the model it comes from.
package net.minecraft.client.renderer.block.dispatch;

public record BlockStateModelPart(String name) {
    @Override
    public String toString() {
        return name;
    }
}

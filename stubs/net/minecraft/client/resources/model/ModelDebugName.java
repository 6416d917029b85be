// Stand-in for Minecraft (not served by any registry): a model's name for debug output.
package net.minecraft.client.resources.model;

@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}

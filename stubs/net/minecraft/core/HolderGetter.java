// Stand-in for Minecraft (not served by any registry): the type of a registry's entry lookup, as the mod passes it on.
package net.minecraft.core;

public interface HolderGetter<T> {
}

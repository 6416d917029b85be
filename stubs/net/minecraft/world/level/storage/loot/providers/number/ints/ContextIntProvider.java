// Stand-in for Minecraft (not served by any registry): a number read from data (e.g. a fuel's burn time), named by a key in its registry.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public interface ContextIntProvider {
}

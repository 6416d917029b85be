// Stand-in for Minecraft (not served by any registry): a kind of generated structure, named here only by the structure tags.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}

// Stand-in for Minecraft (not served by any registry): a readable level, as block shape updates see it.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}

// Stand-in for Minecraft (not served by any registry): spills stacks into the world as item entities in small random bunches.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Empties every slot of the container into the block's cell. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    /**
     * Splits the stack (emptying it) into item entities of 10 to 30 items, each at a random point
     * of the cell whose corner holds (x, y, z).
     */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource random = level.getRandom();
        double width = 0.25;
        double spread = 1.0 - width;
        while (!stack.isEmpty()) {
            double px = Math.floor(x) + random.nextDouble() * spread + width / 2;
            double py = Math.floor(y) + random.nextDouble() * spread;
            double pz = Math.floor(z) + random.nextDouble() * spread + width / 2;
            level.addFreshEntity(new ItemEntity(level, px, py, pz, stack.split(random.nextInt(21) + 10)));
        }
    }
}

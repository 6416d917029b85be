// Stand-in for Minecraft (not served by any registry): packed light at a block: its own block light (no spreading) and sky light 15 under open sky, else 0.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightCoordsUtil() {}

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int getLightCoords(Level level, BlockPos pos) {
        int sky = 15;
        for (int y = pos.getY() + 1; y <= level.getMaxY() && sky > 0; y++) {
            if (!level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                sky = 0;
            }
        }
        return pack(level.getBlockState(pos).getLightEmission(), sky);
    }
}

// Stand-in for Minecraft (not served by any registry): a mirror across the x or z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    /** Swaps north and south. */
    LEFT_RIGHT,
    /** Swaps east and west. */
    FRONT_BACK;

    /** The rotation that mirrors the given facing: a half turn when the mirror flips its axis, else none. */
    public Rotation getRotation(Direction direction) {
        boolean flipped = (this == LEFT_RIGHT && direction.getStepZ() != 0)
                || (this == FRONT_BACK && direction.getStepX() != 0);
        return flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}

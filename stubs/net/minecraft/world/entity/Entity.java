// Stand-in for Minecraft (not served by any registry): a thing in a level with a position, a box and a tick count; no physics or motion.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final float width;
    private final float height;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean shiftKeyDown;
    private boolean removed;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level level() {
        return level;
    }

    /** The feet position. */
    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Turns the entity to face yRot degrees: 0 south, 90 west, 180 north, 270 east. */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public void setDeltaMovement(double x, double y, double z) {
    }

    /** The box the entity fills: its width around the feet position, its height upward. */
    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public void tick() {
        tickCount++;
    }

    /** Takes the entity out of its level at the end of the current entity tick. */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}

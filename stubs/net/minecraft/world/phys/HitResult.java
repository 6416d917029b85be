// Stand-in for Minecraft (not served by any registry): where a player's look or click hit something.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** What was hit. */
    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }

    public enum Type { BLOCK }
}

// Stand-in for Minecraft (not served by any registry): a client particle: position, motion with gravity and friction, landing on blocks below (vertical collision only), age and lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected int age, lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves; with physics a fall stops on top of the first non-air block below. */
    public void move(double dx, double dy, double dz) {
        double wanted = dy;
        if (hasPhysics && dy < 0) {
            int from = (int) Math.floor(y) - 1, to = (int) Math.floor(y + dy);
            for (int by = from; by >= to; by--) {
                if (!level.getBlockState(new BlockPos((int) Math.floor(x), by, (int) Math.floor(z))).isAir()) {
                    dy = Math.max(dy, by + 1 - y);
                    break;
                }
            }
        }
        x += dx;
        y += dy;
        z += dz;
        onGround = wanted != dy && wanted < 0;
    }

    /** The box is not kept: a particle lands by its centre (see move). */
    public void setSize(float width, float height) {}

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public int getLightCoords(float partialTick) {
        return LightCoordsUtil.getLightCoords(level, new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
    }
}

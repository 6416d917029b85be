package com.quatetec.mazusfurnaces.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A spark thrown off a hot furnace: it flies up, bounces when it lands, and cools from
 * pale yellow to dark red.
 */
public class SparkParticle extends SingleQuadParticle {
    private SparkParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                          SpriteSet sprites) {
        super(level, x, y, z, sprites.first());
        this.xd = xd;
        // Vertical speed ends up as |yd| plus 0.06 to 0.14.
        this.yd = Math.abs(yd) + 0.06 + random.nextDouble() * 0.08; // always thrown upward
        this.zd = zd;
        this.gravity = 0.9f;
        this.friction = 0.97f;
        this.hasPhysics = true;
        // Lives 14 to 31 ticks.
        this.lifetime = 14 + random.nextInt(18);
        // Size ranges from 0.025 to 0.05.
        this.quadSize = 0.025f + random.nextFloat() * 0.025f;
        setSprite(sprites.get(random));
        updateColor();
    }

    @Override
    public void tick() {
        // Read before super.tick(), which applies gravity, friction and landing. The bounce uses
        // the speed going into this tick.
        double preY = yd;
        super.tick();
        // A spark that lands while falling fast bounces back up, losing speed.
        if (onGround && preY < -0.03) {
            // Example: landing at -0.1 sends the spark up at 0.04.
            yd = -preY * 0.4;
            xd *= 0.6;
            zd *= 0.6;
        }
        updateColor();
    }

    /**
     * Cools from pale yellow to orange over the first 35% of its life, then to dark red, and
     * fades out over the last quarter.
     */
    private void updateColor() {
        // The fraction of the lifetime elapsed, 0 at spawn and 1 at death.
        float age = (float) this.age / lifetime;
        if (age < 0.35f) {
            float t = age / 0.35f;
            setColor(1.0f, Mth.lerp(t, 0.95f, 0.60f), Mth.lerp(t, 0.65f, 0.15f));
        } else {
            float t = (age - 0.35f) / 0.65f;
            setColor(Mth.lerp(t, 1.0f, 0.55f), Mth.lerp(t, 0.60f, 0.08f), Mth.lerp(t, 0.15f, 0.03f));
        }
        // Example: at age 0.875, alpha is 0.5.
        this.alpha = age > 0.75f ? 1.0f - (age - 0.75f) / 0.25f : 1.0f;
    }

    // Full brightness.
    public int getLightCoords(float partialTicks) {
        return LightCoordsUtil.FULL_BRIGHT;
    }

    public SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            return new SparkParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}

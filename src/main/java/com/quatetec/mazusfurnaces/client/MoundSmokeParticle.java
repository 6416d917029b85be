/*
 * A soft, drifting smoke particle whose color, opacity, size and lifetime come from a Style. Each
 * registered particle type gets a Provider with a fixed Style, and the Provider builds one
 * particle per spawn. The constructor fixes the lifetime, the tint and the per-tick fade step.
 * tick() then adds random sideways drift and a tiny gravity, fades the particle over its final 50
 * ticks, and removes it once its age passes the lifetime or its alpha hits zero.
 */
package com.quatetec.mazusfurnaces.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * Large, slow, soft cloud for the charcoal mound: it drifts up, wanders
 * sideways and fades out near the end of its life. Rendered in the
 * translucent layer.
 */
public class MoundSmokeParticle extends SingleQuadParticle {

    /** Color, opacity, size and lifetime variants. */
    public enum Style {
        /** Bright, dense, large. */
        WHITE(0.96F, 0.96F, 0.95F, 0.90F, 3.0F, 160),
        /** Warmer, fainter. */
        YELLOW(0.80F, 0.74F, 0.60F, 0.80F, 2.8F, 140),
        /** Bluish and thin. */
        BLUE(0.60F, 0.70F, 0.86F, 0.55F, 2.4F, 110),
        /** Faint and short-lived; lifetime is not scaled by the smoke height setting. */
        VAPOR(0.92F, 0.92F, 0.90F, 0.60F, 2.0F, 70);

        /**
         * r, g and b are base tints in the 0 to 1 range. scale goes to scale(), and life is the
         * base lifetime in ticks.
         */
        final float r, g, b, alpha, scale;
        final int life;

        Style(float r, float g, float b, float alpha, float scale, int life) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.alpha = alpha;
            this.scale = scale;
            this.life = life;
        }
    }

    /**
     * fade is the amount of alpha removed each tick during the final stretch. It is set so the
     * starting alpha drains in 50 steps.
     */
    private final float fade;

    private MoundSmokeParticle(ClientLevel level, double x, double y, double z,
                               double xd, double yd, double zd, Style style, SpriteSet sprites) {
        super(level, x, y, z, sprites.first());
        this.scale(style.scale);
        this.setSize(0.25F, 0.25F);
        // A SMOKE_HEIGHT of 12 gives a factor of 1.0 and 24 gives 2.0, so taller smoke simply
        // lives longer. VAPOR always uses 1.0.
        float height = style == Style.VAPOR ? 1.0F : ClientConfig.SMOKE_HEIGHT.get() / (float) ClientConfig.DEFAULT_SMOKE_HEIGHT;
        // For WHITE at factor 1, nextInt(80) adds 0 to 79, giving 160 to 239 ticks. The floor of
        // 10 guards against very small height settings.
        this.lifetime = Math.max(10, (int) ((style.life + this.random.nextInt(style.life / 2)) * height));
        this.gravity = 3.0E-6F;
        this.xd = xd;
        // Adds at most 0.002 of extra lift.
        this.yd = yd + this.random.nextFloat() / 500.0F;
        this.zd = zd;
        // slight per-particle variation keeps the mass from looking stamped
        float shade = 0.94F + this.random.nextFloat() * 0.06F;
        // shade ranges from 0.94 to 1.0, darkening all three channels equally.
        this.setColor(style.r * shade, style.g * shade, style.b * shade);
        this.alpha = style.alpha;
        this.fade = style.alpha / 50.0F;
        this.setSprite(sprites.get(this.random));
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The age test uses the value before the increment. The alpha test removes particles that
        // have already faded out.
        if (this.age++ >= this.lifetime || this.alpha <= 0.0F) {
            this.remove();
            return;
        }
        // wander sideways while rising
        this.xd += this.random.nextFloat() / 5000.0F * (this.random.nextBoolean() ? 1 : -1);
        this.zd += this.random.nextFloat() / 5000.0F * (this.random.nextBoolean() ? 1 : -1);
        // With gravity at 3.0E-6, vertical speed drops by only 0.0006 over 200 ticks, so the
        // particle keeps rising for its whole life.
        this.yd -= this.gravity;
        this.move(this.xd, this.yd, this.zd);
        // fade out over the last 50 ticks
        if (this.age >= this.lifetime - 50 && this.alpha > 0.01F) {
            // WHITE starts at alpha 0.9 and loses 0.018 per tick, so it reaches 0 after 50 ticks.
            // Math.max keeps it from going negative.
            this.alpha = Math.max(0.0F, this.alpha - this.fade);
        }
    }

    @Override
    public Layer getLayer() {
        // The translucent layer is what lets the alpha values blend with the scene.
        return Layer.TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites, Style style) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            // The random argument is unused; all variation comes from the particle's own random
            // source.
            return new MoundSmokeParticle(level, x, y, z, xd, yd, zd, this.style, this.sprites);
        }
    }
}

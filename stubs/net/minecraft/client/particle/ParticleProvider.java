// Stand-in for Minecraft (not served by any registry): makes a particle of one type where the level asks for it.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    @Nullable Particle createParticle(T options, ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd, RandomSource random);
}

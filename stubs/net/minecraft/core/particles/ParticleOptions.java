// Stand-in for Minecraft (not served by any registry): what a particle spawn names (its type and settings).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}

// Stand-in for Minecraft (not served by any registry): the vanilla particle types the mod spawns, registered.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only these nine of Minecraft's particle types are registered in this stub.
 */
public final class ParticleTypes {
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType WHITE_SMOKE = register("white_smoke");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType LAVA = register("lava");
    public static final SimpleParticleType DRIPPING_LAVA = register("dripping_lava");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name),
                new SimpleParticleType(false));
    }
}

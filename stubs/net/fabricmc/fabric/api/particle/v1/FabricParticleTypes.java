// Stand-in for the Fabric API (not served by any registry): creates particle types that carry no options.
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.core.particles.SimpleParticleType;

public final class FabricParticleTypes {
    private FabricParticleTypes() {}

    public static SimpleParticleType simple() {
        return simple(false);
    }

    /** {@code alwaysSpawn}: shown even when the client's particle setting would skip it. */
    public static SimpleParticleType simple(boolean alwaysSpawn) {
        return new SimpleParticleType(alwaysSpawn);
    }
}

// Stand-in for the Fabric API (not served by any registry): the particle provider of each particle type, made from that type's sprites.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jetbrains.annotations.Nullable;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();
    private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new HashMap<>();

    private ParticleProviderRegistry() {}

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        factories.put(type, factory);
    }

    /** Host: the type's provider over its sprites, loaded only when a provider is registered (as the client makes it); null when none is. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable ParticleProvider<T> provider(ParticleType<?> type, Supplier<SpriteSet> sprites) {
        PendingParticleFactory<T> factory = (PendingParticleFactory<T>) factories.get(type);
        return factory == null ? null : factory.create(sprites.get());
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}

// Stand-in for Minecraft (not served by any registry): the client's live particles, each made by its type's provider (from Fabric's ParticleProviderRegistry) over the sprites its definition assets/<ns>/particles/<name>.json lists; types without a provider make none.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    /** Makes the particle through its type's provider and keeps it live; null when the type has no provider. */
    @SuppressWarnings("unchecked")
    public @Nullable Particle createParticle(ParticleOptions options, ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleType<?> type = options.getType();
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.computeIfAbsent(type,
                t -> ParticleProviderRegistry.getInstance().provider(t, () -> sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(t))));
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd, level.random);
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    /** The sprites the type's particle definition lists, from the particle atlas. */
    private static SpriteSet sprites(Identifier type) {
        Identifier file = Identifier.fromNamespaceAndPath(type.getNamespace(), "particles/" + type.getPath() + ".json");
        Resource definition = Minecraft.getInstance().getResourceManager().getResource(file)
                .orElseThrow(() -> new IllegalStateException("Missing particle definition " + file));
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (Reader reader = definition.openAsReader()) {
            for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
                sprites.add(atlas.getSprite(Identifier.parse(texture.getAsString())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
        return new SpriteSet() {
            public TextureAtlasSprite first() {
                return sprites.get(0);
            }

            public TextureAtlasSprite get(RandomSource random) {
                return sprites.get(random.nextInt(sprites.size()));
            }
        };
    }

    /** Host: one client tick of every live particle; the ones that died go. */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Host: the live particles, oldest first. */
    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    /** Host: the client left its level; its particles go. */
    public void clearParticles() {
        particles.clear();
    }
}

// Stand-in for Minecraft (not served by any registry): access to every registry through the registry of registries.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The access the game builds over BuiltInRegistries.REGISTRY. */
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
                return registries.getOptional(registryKey.identifier()).map(registry -> (Registry<E>) registry);
            }
        };
    }
}

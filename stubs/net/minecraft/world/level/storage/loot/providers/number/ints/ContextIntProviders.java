// Stand-in for Minecraft (not served by any registry): keys of the game's own context int providers.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ContextIntProviders {
    public static final ResourceKey<ContextIntProvider> COOKING_TIME_COAL_BLOCK =
            ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, Identifier.withDefaultNamespace("cooking/time_coal_block"));

    private ContextIntProviders() {}
}

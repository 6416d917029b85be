// Stand-in for the Fabric API (not served by any registry): fired after data-pack tags are bound into the registries.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.RegistryAccess;

public final class CommonLifecycleEvents {
    private CommonLifecycleEvents() {}

    public static final Event<TagsLoaded> TAGS_LOADED = EventFactory.createArrayBacked(TagsLoaded.class,
            listeners -> (registries, client) -> {
                for (TagsLoaded listener : listeners) listener.onTagsLoaded(registries, client);
            });

    @FunctionalInterface
    public interface TagsLoaded {
        /** {@code client} is true when the tags came to a client from its server. */
        void onTagsLoaded(RegistryAccess registries, boolean client);
    }
}

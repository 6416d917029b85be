// Stand-in for Minecraft (not served by any registry): the server's advancements from the last data-pack load.
package net.minecraft.server;

import java.util.Collection;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements;

    public ServerAdvancementManager(Map<Identifier, AdvancementHolder> advancements) {
        this.advancements = Map.copyOf(advancements);
    }

    public @Nullable AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}

// Stand-in for the Fabric API (not served by any registry): fired when a server level generates a new chunk.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    private ServerChunkEvents() {}

    public static final Event<Generate> CHUNK_GENERATE = EventFactory.createArrayBacked(Generate.class,
            listeners -> (level, chunk) -> {
                for (Generate listener : listeners) listener.onChunkGenerate(level, chunk);
            });

    @FunctionalInterface
    public interface Generate {
        void onChunkGenerate(ServerLevel level, LevelChunk chunk);
    }
}

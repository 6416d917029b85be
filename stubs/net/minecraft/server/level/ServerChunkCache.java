// Stand-in for Minecraft (not served by any registry): a server level's chunks, asked without loading any.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it exists now, else null; never generates one. */
    public @Nullable LevelChunk getChunkNow(int x, int z) {
        return level.existingChunk(x, z);
    }
}

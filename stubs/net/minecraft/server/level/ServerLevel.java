// Stand-in for Minecraft (not served by any registry): the server's level: ticks time, rain, random block ticks, block events, entities and block entities; sends particles (recorded).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    /** Random block ticks per 16-block section each tick (the game's default randomTickSpeed). */
    private static final int RANDOM_TICK_SPEED = 3;
    private static final double PARTICLE_RANGE = 32.0;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final List<BlockEventData> blockEvents = new ArrayList<>();

    private record BlockEventData(BlockPos pos, Block block, int id, int param) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    /** The player enters this level. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Nullable LevelChunk existingChunk(int x, int z) {
        return getChunkNow(x, z);
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** Generates the chunk, then tells Fabric's CHUNK_GENERATE listeners. */
    @Override
    public LevelChunk generateChunk(int x, int z, Map<BlockPos, BlockState> blocks) {
        LevelChunk chunk = super.generateChunk(x, z, blocks);
        ServerChunkEvents.CHUNK_GENERATE.invoker().onChunkGenerate(this, chunk);
        return chunk;
    }

    /** Block events wait for the block event phase of this level's tick. */
    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        blockEvents.add(new BlockEventData(pos.immutable(), block, id, param));
    }

    /**
     * Shows particles to the players within 32 blocks: {@code count} of them spread by the
     * distances, or one moving by them when count is 0. Returns the number of players reached.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        recordParticles(new ShownParticles(particle, x, y, z, count, xDist, yDist, zDist, speed));
        int reached = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < PARTICLE_RANGE * PARTICLE_RANGE) {
                reached++;
            }
        }
        return reached;
    }

    /** Host: starts or stops the rain. */
    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    /**
     * Host: one game tick of this level: time, random block ticks, block events, entities,
     * block entities, then Fabric's END_LEVEL_TICK.
     */
    public void tick() {
        gameTime++;
        tickRandomBlocks();
        runBlockEvents();
        tickEntities();
        tickBlockEntities();
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
    }

    /** Like the game: a few random positions of every 16-block section of every chunk get a random tick. */
    private void tickRandomBlocks() {
        for (long key : List.copyOf(chunks.keySet())) {
            int minX = (int) key << 4;
            int minZ = (int) (key >>> 32) << 4;
            for (int sectionY = getMinY(); sectionY <= getMaxY(); sectionY += 16) {
                for (int i = 0; i < RANDOM_TICK_SPEED; i++) {
                    BlockPos pos = new BlockPos(minX + random.nextInt(16), sectionY + random.nextInt(16),
                            minZ + random.nextInt(16));
                    BlockState state = getBlockState(pos);
                    if (state.isRandomlyTicking()) {
                        state.randomTick(this, pos, random);
                    }
                }
            }
        }
    }

    private void runBlockEvents() {
        while (!blockEvents.isEmpty()) {
            BlockEventData event = blockEvents.remove(0);
            super.blockEvent(event.pos(), event.block(), event.id(), event.param());
        }
    }
}

// Stand-in for Minecraft (not served by any registry): the server's level: ticks time, rain, random block ticks, block events, entities and block entities; sends changed blocks, block events and particles (also recorded) to the client of this JVM.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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
    private static final double BLOCK_EVENT_RANGE = 64.0;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final List<BlockEventData> blockEvents = new ArrayList<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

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

    /** The changed block waits for this level's next tick, which sends it to the client. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    /** The level of the client of this JVM when it plays in this level within range of the point, else null. */
    private @Nullable ClientLevel client(double x, double y, double z, double range) {
        ServerPlayer player = ClientPlayNetworking.connectedAs();
        return player != null && player.level() == this && player.distanceToSqr(x, y, z) < range * range
                ? Minecraft.getInstance().level : null;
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
        ShownParticles sent = new ShownParticles(particle, x, y, z, count, xDist, yDist, zDist, speed);
        recordParticles(sent);
        ClientLevel client = client(x, y, z, PARTICLE_RANGE);
        if (client != null) {
            client.receiveParticles(sent);
        }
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
     * Host: one game tick of this level: time, random block ticks, the changed blocks to the client, block events,
     * entities, block entities, then Fabric's END_LEVEL_TICK.
     */
    public void tick() {
        gameTime++;
        tickRandomBlocks();
        ClientLevel client = client(0, 0, 0, Double.POSITIVE_INFINITY);
        if (client != null) {
            changedBlocks.forEach(pos -> client.receiveBlock(this, pos));
        }
        changedBlocks.clear();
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

    /** Each event that its block handles also runs on the client within 64 blocks. */
    private void runBlockEvents() {
        while (!blockEvents.isEmpty()) {
            BlockEventData event = blockEvents.remove(0);
            BlockPos pos = event.pos();
            BlockState state = getBlockState(pos);
            ClientLevel client = client(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, BLOCK_EVENT_RANGE);
            if (state.is(event.block()) && state.triggerEvent(this, pos, event.id(), event.param()) && client != null) {
                client.blockEvent(pos, event.block(), event.id(), event.param());
            }
        }
    }
}

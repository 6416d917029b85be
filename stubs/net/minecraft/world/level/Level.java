// Stand-in for Minecraft (not served by any registry): a level: block states in chunks (air unless set), block entities and their tickers, entities, time and rain; sounds and particles are recorded, level events and crack overlays (rendering) are not.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final int MAX_HORIZONTAL = 30_000_000;
    private static final int MAX_UPDATE_DEPTH = 512;
    /** The order the game sends shape updates to the six neighbours. */
    private static final Direction[] UPDATE_SHAPE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    /** The existing chunks by packed coordinates (x in the low 32 bits, z in the high ones). */
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingBlockEntityTickers = new ArrayList<>();
    private boolean tickingBlockEntities;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected boolean raining;

    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<ShownParticles> shownParticles = new ArrayList<>();

    /** A sound played at a point; {@code except} is the player who already heard it on their side. */
    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {}

    /** Particles shown at a point: count 0 means one particle moving by (xDist, yDist, zDist). */
    public record ShownParticles(ParticleOptions particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {}

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public abstract RegistryAccess registryAccess();

    public abstract List<? extends Player> players();

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ---- bounds and chunks ----

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() <= MAX_Y
                && Math.abs(pos.getX()) < MAX_HORIZONTAL && Math.abs(pos.getZ()) < MAX_HORIZONTAL;
    }

    private static long chunkKey(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** The chunk if it exists (was generated or loaded), else null. */
    protected @Nullable LevelChunk getChunkNow(int x, int z) {
        return chunks.get(chunkKey(x, z));
    }

    /** The position's chunk, generated first if it does not exist yet. */
    private LevelChunk getChunkAt(BlockPos pos) {
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk != null ? chunk : generateChunk(pos.getX() >> 4, pos.getZ() >> 4, Map.of());
    }

    /**
     * World generation of one chunk: air, except the given blocks inside it (set without
     * neighbour updates, block entities created). Fails if the chunk exists.
     */
    public LevelChunk generateChunk(int x, int z, Map<BlockPos, BlockState> blocks) {
        long key = chunkKey(x, z);
        if (chunks.containsKey(key)) {
            throw new IllegalStateException("Chunk " + x + ", " + z + " already exists");
        }
        LevelChunk chunk = new LevelChunk(this);
        chunks.put(key, chunk);
        blocks.forEach((pos, state) -> {
            if (pos.getX() >> 4 == x && pos.getZ() >> 4 == z && isInWorldBounds(pos)) {
                chunk.setBlockState(pos, state, 0);
            }
        });
        return chunk;
    }

    /** Whether the position's chunk exists. */
    public boolean isLoaded(BlockPos pos) {
        return getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = isInWorldBounds(pos) ? getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) : null;
        return chunk != null ? chunk.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = isInWorldBounds(pos) ? getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) : null;
        return chunk != null ? chunk.getBlockEntity(pos) : null;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /**
     * Sets the state and runs the game's follow-ups: the chunk's block hooks, the client update
     * (UPDATE_CLIENTS), the neighbour update (UPDATE_NEIGHBORS) and, unless UPDATE_KNOWN_SHAPE,
     * the neighbours' shape updates, which may change or break them in turn.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isInWorldBounds(pos)) {
            return false;
        }
        BlockState old = getChunkAt(pos).setBlockState(pos, state, flags);
        if (old == null) {
            return false;
        }
        if (getBlockState(pos) == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) {
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                updateNeighborsAt(pos, old.getBlock());
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                for (Direction direction : UPDATE_SHAPE_ORDER) {
                    neighborShapeChanged(direction.getOpposite(), pos.relative(direction), pos, state,
                            neighbourFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    /** The block at {@code pos} sees its neighbour in {@code direction} change; it may change or break. */
    public void neighborShapeChanged(Direction direction, BlockPos pos, BlockPos neighborPos, BlockState neighborState,
            int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        BlockState updated = old.updateShape(this, this, pos, direction, neighborPos, neighborState, random);
        if (updated == old) {
            return;
        }
        if (updated.isAir()) {
            if (!isClientSide()) {
                destroyBlock(pos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            }
        } else {
            setBlock(pos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    /** Neighbour block updates; no block here reacts to them (none overrides neighborChanged). */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /** Tells clients the block at pos changed (the server level sends it to its client); a client level keeps nothing. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        return destroyBlock(pos, drop, breaker, MAX_UPDATE_DEPTH);
    }

    /** Breaks the block: its loot if {@code drop}, then air. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, breaker, ItemStack.EMPTY);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Puts the block entity in at its position (its block must carry one). */
    public void setBlockEntity(BlockEntity blockEntity) {
        if (isInWorldBounds(blockEntity.getBlockPos())) {
            getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
        }
    }

    /** Runs the block's event: right away here; the server queues it to the end of its tick. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) {
            state.triggerEvent(this, pos, id, param);
        }
    }

    // ---- block entity ticking ----

    public void addBlockEntityTicker(TickingBlockEntity ticker) {
        (tickingBlockEntities ? pendingBlockEntityTickers : blockEntityTickers).add(ticker);
    }

    /** Runs every bound block entity ticker once; tickers bound meanwhile start next time. */
    protected void tickBlockEntities() {
        tickingBlockEntities = true;
        if (!pendingBlockEntityTickers.isEmpty()) {
            blockEntityTickers.addAll(pendingBlockEntityTickers);
            pendingBlockEntityTickers.clear();
        }
        blockEntityTickers.removeIf(TickingBlockEntity::isRemoved);
        for (TickingBlockEntity ticker : blockEntityTickers) {
            if (!ticker.isRemoved()) {
                ticker.tick();
            }
        }
        tickingBlockEntities = false;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** The entities of the class whose box touches the given box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            AABB box = entity.getBoundingBox();
            if (type.isInstance(entity) && !entity.isRemoved()
                    && box.minX < area.maxX && box.maxX > area.minX
                    && box.minY < area.maxY && box.maxY > area.minY
                    && box.minZ < area.maxZ && box.maxZ > area.minZ) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Ticks every entity once and takes out the removed ones. */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- weather ----

    public boolean isRaining() {
        return raining;
    }

    /** Rain falls on the position: it rains and no block stands above it. */
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining()) {
            return false;
        }
        for (int y = pos.getY() + 1; y <= MAX_Y; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                return false;
            }
        }
        return true;
    }

    // ---- sounds, particles and events (recorded) ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    /** A sound only this side hears. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        playedSounds.add(new PlayedSound(null, x, y, z, sound, source, volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        shownParticles.add(new ShownParticles(particle, x, y, z, 0, xSpeed, ySpeed, zSpeed, 1.0));
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    protected void recordParticles(ShownParticles particles) {
        shownParticles.add(particles);
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** Crack overlays are drawing, which the stand-in does not do. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    /** Host: the sounds played so far, oldest first. */
    public List<PlayedSound> playedSounds() {
        return Collections.unmodifiableList(playedSounds);
    }

    /** Host: the particles shown so far, oldest first. */
    public List<ShownParticles> shownParticles() {
        return Collections.unmodifiableList(shownParticles);
    }
}

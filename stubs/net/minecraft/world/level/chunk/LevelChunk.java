// Stand-in for Minecraft (not served by any registry): a 16x16 column of a level: its block states (air unless set) and block entities, with the game's hooks on change.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LevelChunk {
    private final Level level;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BoundTicker> tickers = new HashMap<>();

    public LevelChunk(Level level) {
        this.level = level;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Sets the state as the game does: when the block changes, the old block entity gets its
     * pre-removal side effects and goes, and the old block affects its neighbours (with
     * UPDATE_NEIGHBORS, on the server); then the new state's onPlace runs and its block entity is
     * created, or the kept one takes the new state. Returns the old state, or null when nothing
     * changed (or a hook already replaced the block).
     */
    public @Nullable BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return null;
        }
        Block block = state.getBlock();
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        boolean blockChanged = !old.is(block);
        if (blockChanged && old.hasBlockEntity()) {
            BlockEntity previous = getBlockEntity(pos);
            if (previous != null && !level.isClientSide()) {
                previous.preRemoveSideEffects(pos, old);
            }
            removeBlockEntity(pos);
        }
        if (blockChanged && (flags & Block.UPDATE_NEIGHBORS) != 0 && level instanceof ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, pos, false);
        }
        if (!getBlockState(pos).is(block)) {
            return null;
        }
        if (!level.isClientSide()) {
            state.onPlace(level, pos, old, false);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null && !blockEntity.isValidBlockState(state)) {
                removeBlockEntity(pos);
                blockEntity = null;
            }
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) block).newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
                updateBlockEntityTicker(blockEntity);
            }
        }
        return old;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return new LinkedHashSet<>(blockEntities.keySet());
    }

    /** Puts the block entity in at its position (its block must carry one), replacing any other, and binds its ticker. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        updateBlockEntityTicker(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
            BoundTicker ticker = tickers.remove(pos);
            if (ticker != null) {
                ticker.removed = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void updateBlockEntityTicker(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<BlockEntity> ticker = state.getBlock() instanceof EntityBlock entityBlock
                ? entityBlock.getTicker(level, state, (BlockEntityType<BlockEntity>) blockEntity.getType())
                : null;
        BoundTicker bound = tickers.get(pos);
        if (ticker == null) {
            if (bound != null) {
                bound.removed = true;
                tickers.remove(pos);
            }
        } else if (bound != null && bound.blockEntity == blockEntity) {
            bound.ticker = ticker;
        } else {
            if (bound != null) {
                bound.removed = true;
            }
            bound = new BoundTicker(blockEntity, ticker);
            tickers.put(pos, bound);
            level.addBlockEntityTicker(bound);
        }
    }

    /** Runs the ticker while the entity is in place and its block still fits its type. */
    private final class BoundTicker implements TickingBlockEntity {
        private final BlockEntity blockEntity;
        private BlockEntityTicker<BlockEntity> ticker;
        private boolean removed;

        BoundTicker(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        @Override
        public void tick() {
            if (removed || blockEntity.isRemoved() || !blockEntity.hasLevel()) {
                return;
            }
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (blockEntity.getType().isValid(state)) {
                ticker.tick(level, pos, state, blockEntity);
            }
        }

        @Override
        public boolean isRemoved() {
            return removed || blockEntity.isRemoved();
        }
    }
}

// Stand-in for Minecraft (not served by any registry): a block type with its states, default state, placement hooks and drop helpers.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour {
    /** setBlock flags, combined with |. */
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    /** Numeric ids of every state of every block, in creation order. */
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
        synchronized (STATE_IDS) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                STATE_IDS.put(state, STATE_IDS.size());
            }
        }
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    // ---- public hooks ----

    /** The state to place for this context, or null to refuse the placement. */
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Called after a placed block item put this block into the level. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** Called before a player's break removes the block; returns the state being broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** Client-side display tick. */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    // ---- shapes ----

    /** A box in pixels (0..16) of the block cell. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** True when the shape is exactly the whole cell: nothing missing, nothing outside it. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        return !Shapes.joinIsNotEmpty(Shapes.block(), shape, BooleanOp.NOT_SAME);
    }

    // ---- ids ----

    public static int getId(@Nullable BlockState state) {
        if (state == null) {
            return 0;
        }
        synchronized (STATE_IDS) {
            return STATE_IDS.getOrDefault(state, -1);
        }
    }

    // ---- drops ----

    /** Rolls the block's loot table for this state and tool; empty for blocks without a table. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        var key = state.getBlock().getLootTable();
        if (key.isEmpty()) {
            return List.of();
        }
        LootTable table = level.getServer().getServerResources().getLootTable(key.get());
        return table.getRandomItems(new LootParams(level, state, blockEntity, tool));
    }

    /** Drops the loot of a broken block into the world (server side only). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, entity, tool)) {
                popResource(level, pos, stack);
            }
        }
    }

    /** Spawns the stack as an item entity near the block's centre (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        double x = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        spawn(level, x, y, z, stack);
    }

    /** Spawns the stack just outside the given face (server side only). */
    public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
        int sx = face.getStepX(), sy = face.getStepY(), sz = face.getStepZ();
        double x = pos.getX() + 0.5 + (sx == 0 ? (level.getRandom().nextDouble() - 0.5) * 0.5 : sx * 0.625);
        double y = pos.getY() + 0.5 + (sy == 0 ? (level.getRandom().nextDouble() - 0.5) * 0.5 : sy * 0.625) - 0.125;
        double z = pos.getZ() + 0.5 + (sz == 0 ? (level.getRandom().nextDouble() - 0.5) * 0.5 : sz * 0.625);
        spawn(level, x, y, z, stack);
    }

    private static void spawn(Level level, double x, double y, double z, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) {
            return;
        }
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }
}

package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModAdvancements;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The stone bloomery: a two block tall kiln whose lower half holds the
 * {@link ChargeFurnaceType#BLOOMERY} charge furnace block entity.
 *
 * The upper block is a companion: it copies FACING, LIT and READY from the
 * lower half and carries no block entity. It co exists with the previous
 * version's 3x3x3 footprint: any "part" value other than TOWER marks a legacy
 * cell, with part 0 as the old master. The master relationship of a legacy
 * cell is pure geometry (FACING and PART), so it survives reloads with no
 * extra storage.
 */
public class StoneBloomeryBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty READY = BooleanProperty.create("ready");
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
    /** The "part" value marking both halves of the current design. */
    public static final int TOWER = 8;

    /** Lower half outline. */
    private static final VoxelShape LOWER_SHAPE = Shapes.or(
            Block.box(0, 0, 0, 16, 10.5, 16),
            Block.box(2, 10.5, 2, 14, 16, 14));
    /** Upper half outline. */
    private static final VoxelShape UPPER_SHAPE = Shapes.or(
            Block.box(2, 0, 2, 14, 1, 14),
            Block.box(3, 1, 3, 13, 8, 13));

    public StoneBloomeryBlock(Properties settings) {
        super(settings);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false)
                .setValue(READY, false)
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(PART, TOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, READY, HALF, PART);
    }

    /**
     * Cells left behind by the old 3x3x3 design; part 0 was its master and
     * holds the block entity.
     */
    public static boolean isLegacy(BlockState state) {
        return state.getValue(PART) != TOWER;
    }

    public static int lightLevel(BlockState state) {
        if (isLegacy(state) || state.getValue(HALF) != DoubleBlockHalf.LOWER) {
            return 0;
        }
        // LIT takes precedence: lit gives 12, ready but unlit gives 6, and anything else gives 0.
        // Upper halves and legacy cells never emit light.
        return state.getValue(LIT) ? 12 : (state.getValue(READY) ? 6 : 0);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        if (isLegacy(state)) {
            // Legacy cells keep a full cube outline.
            return Shapes.block();
        }
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? UPPER_SHAPE : LOWER_SHAPE;
    }

    /** Never occludes neighbouring faces. */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // With an empty occlusion shape, neighbouring faces stay drawn around the partial
        // outlines.
        return Shapes.empty();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level world = ctx.getLevel();
        // The upper half needs a replaceable cell below the build limit. Returning null cancels
        // the placement.
        if (pos.getY() < world.getMaxY() && world.getBlockState(pos.above()).canBeReplaced(ctx)) {
            return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level world, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies the whole placed state, so it starts with the same FACING, LIT and
        // READY.
        world.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        if (placer instanceof ServerPlayer player && world instanceof ServerLevel serverWorld) {
            ModAdvancements.checkAllKilns(serverWorld, pos, player);
        }
    }

    /** Creative breaking of the upper half removes the lower half without drops. */
    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        // Only a current-design upper half broken in creative mode reaches this. Suppressing drops
        // keeps creative breaking from yielding the item.
        if (!world.isClientSide() && player.isCreative() && !isLegacy(state)
                && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lowerPos = pos.below();
            BlockState lowerState = world.getBlockState(lowerPos);
            if (lowerState.is(this) && !isLegacy(lowerState)
                    && lowerState.getValue(HALF) == DoubleBlockHalf.LOWER) {
                world.setBlock(lowerPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(world, pos, state, player);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader world, ScheduledTickAccess tickView, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (isLegacy(state)) {
            return state;
        }
        DoubleBlockHalf doubleHalf = state.getValue(HALF);
        // The linked side is UP for the lower half and DOWN for the upper half.
        boolean linkedSide = direction == (doubleHalf == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN);
        // A pair must stay one lower and one upper of the current design. Anything else on the
        // linked side removes this half.
        if (linkedSide && (!neighborState.is(this) || isLegacy(neighborState)
                || neighborState.getValue(HALF) == doubleHalf)) {
            return Blocks.AIR.defaultBlockState();
        }
        // The upper half mirrors the lower half's facing, lit and ready state.
        if (linkedSide && doubleHalf == DoubleBlockHalf.UPPER) {
            return state.setValue(FACING, neighborState.getValue(FACING))
                    .setValue(LIT, neighborState.getValue(LIT))
                    .setValue(READY, neighborState.getValue(READY));
        }
        return state;
    }

    /** The lower half owns the block entity; upper halves redirect to it. */
    private static BlockPos lowerPos(BlockState state, BlockPos pos) {
        // Legacy cells and lower halves resolve to their own position.
        return (isLegacy(state) || state.getValue(HALF) != DoubleBlockHalf.UPPER) ? pos : pos.below();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Bellows work only on the current design. Every other case falls through to the
        // empty-hand use.
        if (stack.getItem() instanceof HandBellowsItem && !isLegacy(state)) {
            return HandBellowsItem.pump(stack, world, lowerPos(state, pos), player, hand, hit, true);
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (world.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos masterPos = isLegacy(state) ? legacyMaster(pos, state) : lowerPos(state, pos);
        if (world.getBlockEntity(masterPos) instanceof ChargeFurnaceBlockEntity furnace) {
            // First interaction with a legacy master: rebuild it in the new design.
            BlockState masterState = world.getBlockState(masterPos);
            // A TOWER lower half reached through lowerPos is never converted.
            if (masterState.is(this) && isLegacy(masterState) && world instanceof ServerLevel serverWorld) {
                convertLegacy(serverWorld, masterPos, masterState, furnace);
                // With no room above, the conversion removed the master and dropped the bloomery.
                if (!world.getBlockState(masterPos).is(this)) return InteractionResult.CONSUME;
            }
            // Clicking the mouth face of the lower half tries to collect slag; otherwise the menu opens.
            boolean mouth = pos.equals(masterPos) && hit.getDirection() == world.getBlockState(masterPos).getValue(FACING);
            if (!mouth || !furnace.collectSlag(player)) {
                player.openMenu(furnace);
            }
        }
        // CONSUME is returned even when no furnace block entity is found.
        return InteractionResult.CONSUME;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that maps FACING to its mirrored direction.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    // ---- Legacy 3x3x3 footprint geometry -------------------------------------

    /**
     * World position of a legacy part: bit 0 gives the width offset, bit 1 the
     * depth offset and bit 2 the height offset, rotated by the facing.
     */
    public static BlockPos legacyPartPos(BlockPos master, Direction facing, int part) {
        // Each of the three low bits is one offset, so parts 0 to 7 cover a 2x2x2 block of cells.
        // For example, part 5 gives width 1, depth 0 and height 1, which for NORTH is offset (1,
        // 1, 0) and for EAST is (0, 1, 1).
        int width = part & 1;
        int depth = (part >> 1) & 1;
        int height = part >> 2;
        return switch (facing) {
            case EAST -> master.offset(-depth, height, width);
            case SOUTH -> master.offset(-width, height, -depth);
            case WEST -> master.offset(depth, height, -width);
            default -> master.offset(width, height, depth);
        };
    }

    /** The master of a legacy part is pure geometry: invert its offset from the origin. */
    static BlockPos legacyMaster(BlockPos pos, BlockState state) {
        // legacyPartPos only adds an offset, so running it from the origin yields that bare
        // offset. For example, part 5 facing EAST at (10, 65, 20) has offset (0, 1, 1), so its
        // master is (10, 64, 19).
        BlockPos offset = legacyPartPos(BlockPos.ZERO, state.getValue(FACING), state.getValue(PART));
        return pos.subtract(offset);
    }

    // ---- Legacy conversion --------------------------------------------------

    /**
     * Rebuilds a legacy master into the two block design: clears the other
     * legacy cells, places the new pair (or drops the bloomery item if the
     * cell above is blocked) and drops the leftovers of the migrated charge
     * at the front.
     */
    public static void convertLegacy(ServerLevel level, BlockPos master, BlockState state,
                                     ChargeFurnaceBlockEntity furnace) {
        Direction facing = state.getValue(FACING);
        Block block = state.getBlock();
        // The charge is migrated while the master still holds its block entity, before any cell is
        // rewritten or removed.
        List<ItemStack> drops = furnace.migrateLegacyCharge(level);

        // Remove the remaining legacy cells except part 4, the cell above the master that becomes the upper half.
        for (int part = 1; part < 8; part++) {
            // Part 4 has zero width and depth and height 1, so for every facing it is the cell
            // directly above the master.
            if (part == 4) {
                continue;
            }
            BlockPos partPos = legacyPartPos(master, facing, part);
            BlockState partState = level.getBlockState(partPos);
            // Only cells whose PART matches the slot the geometry expects are cleared, so
            // unrelated blocks or cells of another legacy structure stay put.
            if (partState.is(block) && isLegacy(partState) && partState.getValue(PART) == part) {
                level.setBlock(partPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        BlockState upgraded = block.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(LIT, state.getValue(LIT));
        BlockPos upperPos = master.above();
        BlockState upperState = level.getBlockState(upperPos);
        boolean fits = (upperState.is(block) && isLegacy(upperState)) || upperState.canBeReplaced();
        if (fits) {
            // The master keeps its block entity as the new lower half.
            level.setBlock(upperPos, upgraded.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            level.setBlock(master, upgraded, Block.UPDATE_ALL);
        } else {
            // No room above means there is no pair, so the master and its block entity go and the
            // bloomery is dropped as an item. The migrated leftovers below are dropped in both
            // branches.
            level.setBlock(master, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            Containers.dropItemStack(level, master.getX() + 0.5, master.getY() + 0.3, master.getZ() + 0.5,
                    new ItemStack(ModRegistries.BLOOMERY_ITEM.get()));
        }
        for (ItemStack stack : drops) {
            dropAtFront(level, master, facing, stack);
        }
    }

    /** Drops an item just in front of a bloomery's mouth. */
    public static void dropAtFront(Level level, BlockPos masterPos, Direction front, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // A 0.75 step from the centre lands a quarter block beyond the front face. For NORTH,
        // stepZ is -1, so z is masterZ - 0.25.
        double x = masterPos.getX() + 0.5 + front.getStepX() * 0.75;
        double z = masterPos.getZ() + 0.5 + front.getStepZ() * 0.75;
        Containers.dropItemStack(level, x, masterPos.getY() + 0.2, z, stack);
    }

    // ---- Legacy self-healing --------------------------------------------------

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Only non-master legacy cells tick. The master is converted when it is next used, not on
        // a tick.
        return isLegacy(state) && state.getValue(PART) != 0;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // Each legacy cell checks itself: if its master is still a legacy part 0, stay; otherwise vanish.
        BlockState masterState = world.getBlockState(legacyMaster(pos, state));
        // The cell vanishes if its master is gone, has already been converted to TOWER, or is a
        // different legacy part.
        if (!masterState.is(this) || !isLegacy(masterState) || masterState.getValue(PART) != 0) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only a legacy part 0 or a current lower half gets a block entity, matching what lowerPos
        // and legacyMaster resolve to.
        boolean holder = isLegacy(state) ? (state.getValue(PART) == 0)
                : state.getValue(HALF) == DoubleBlockHalf.LOWER;
        return holder ? new ChargeFurnaceBlockEntity(ChargeFurnaceType.BLOOMERY, pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so furnace logic runs only on the server.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModRegistries.BLOOMERY_BLOCK_ENTITY.get(),
                (world, pos, blockState, be) -> ChargeFurnaceBlockEntity.serverTick(world, pos, blockState, be));
    }

    @Override
    public void animateTick(BlockState state, Level world, BlockPos pos, RandomSource random) {
        if (isLegacy(state) || state.getValue(HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        double x = pos.getX() + 0.5;
        // Relative to the lower half, 1.5 is the top of the upper half's shape, whose highest box
        // ends at 8/16.
        double y = pos.getY() + 1.5;
        double z = pos.getZ() + 0.5;
        if (state.getValue(LIT)) {
            if (random.nextInt(2) == 0) {
                world.addParticle(ParticleTypes.FLAME, x + (random.nextDouble() - 0.5) * 0.25, y, z + (random.nextDouble() - 0.5) * 0.25, 0, 0.03, 0);
            }
            world.addParticle(random.nextInt(3) == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                    x + (random.nextDouble() - 0.5) * 0.25, y + 0.05, z + (random.nextDouble() - 0.5) * 0.25, 0, 0.05, 0);
            if (random.nextDouble() < 0.1) {
                world.playLocalSound(x, pos.getY() + 0.5, z, SoundEvents.BLASTFURNACE_FIRE_CRACKLE,
                        SoundSource.BLOCKS, 1.0f, 1.0f, false);
            }
        }
        if (state.getValue(READY) && random.nextInt(4) == 0) {
            Direction front = state.getValue(FACING);
            // 0.47 keeps the drip just inside the front face of the lower half.
            world.addParticle(ParticleTypes.DRIPPING_LAVA, pos.getX() + 0.5 + front.getStepX() * 0.47,
                    pos.getY() + 0.2, pos.getZ() + 0.5 + front.getStepZ() * 0.47, 0, 0, 0);
        }
    }
}

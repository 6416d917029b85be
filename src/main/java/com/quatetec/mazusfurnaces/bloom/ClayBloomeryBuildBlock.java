/*
 * Models a clay bloomery under construction as two stacked blocks whose lower half holds the brick
 * count and facing, while the upper half copies them from below through updateShape. Clicks on
 * either half are redirected to the lower half. A cob brick raises the count by one, and a tuyere
 * at the full count calls finish, which replaces both halves with a ready bloomery and fires the
 * built event. Removing the lower half in any other way drops one cob brick per counted brick. The
 * outline grows in three stages as the count rises.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.api.ClayBloomeryBuiltEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Player-placed two-block placeholder while a clay bloomery is under
 * construction. Cob bricks added one at a time grow it up to {@link #FULL},
 * then a tuyere converts it into the real {@link ClayBloomeryBlock}.
 */
public class ClayBloomeryBuildBlock extends Block {

    /**
     * The count at which bricks stop being accepted and a tuyere is accepted instead.
     */
    public static final int FULL = 12;

    /**
     * Starts at 1 because the cob brick that places the build block counts as the first brick, so
     * the drop on removal returns every brick spent.
     */
    public static final IntegerProperty BRICKS = IntegerProperty.create("bricks", 1, FULL);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    // Brick-half geometry, combined so the silhouette reads as plus-shaped from above.
    private static final VoxelShape FIRST =
            Shapes.or(Block.box(1.5, 0, 3.5, 14.5, 10, 12.5), Block.box(3.5, 0, 1.5, 12.5, 10, 14.5));
    private static final VoxelShape SECOND =
            Shapes.or(Block.box(2.5, 10, 4, 13.5, 16, 12), Block.box(4, 10, 2.5, 12, 16, 13.5));
    private static final VoxelShape SECOND_TOP =
            Shapes.or(Block.box(2.5, 0, 4, 13.5, 1, 12), Block.box(4, 0, 2.5, 12, 1, 13.5));
    private static final VoxelShape THIRD =
            Shapes.or(Block.box(3.5, 1, 5, 12.5, 7.5, 11), Block.box(5, 1, 3.5, 11, 7.5, 12.5));

    public ClayBloomeryBuildBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(BRICKS, 1)
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BRICKS, FACING, HALF);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int bricks = state.getValue(BRICKS);
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            // The upper half is empty for 1–4 bricks, shows the thin cap of the second band for
            // 5–8, and adds the third band for 9–12; for example, 6 bricks gives SECOND_TOP alone.
            return bricks <= 4 ? Shapes.empty() : bricks <= 8 ? SECOND_TOP : Shapes.or(SECOND_TOP, THIRD);
        }
        // The lower half shows only the first band up to 4 bricks and adds the second band from 5
        // bricks on.
        return bricks <= 4 ? FIRST : Shapes.or(FIRST, SECOND);
    }

    /**
     * Maps either half to the lower position, which is where the authoritative brick count and
     * facing are kept.
     */
    private static BlockPos lowerPos(BlockState state, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        DoubleBlockHalf half = state.getValue(HALF);
        // True only when the change comes from this half's partner: the block above for the lower
        // half, the block below for the upper half.
        boolean linkDirection = direction == (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN);
        // If the partner is gone or is not the opposite half, this half turns to air, so breaking
        // one half also removes the other.
        if (linkDirection && (!neighborState.is(this) || neighborState.getValue(HALF) == half)) {
            return Blocks.AIR.defaultBlockState();
        }
        // The upper half mirrors BRICKS and FACING from the lower half, so a change written to the
        // lower half reaches the upper one through this neighbour update.
        if (linkDirection && half == DoubleBlockHalf.UPPER) {
            return state.setValue(BRICKS, neighborState.getValue(BRICKS))
                    .setValue(FACING, neighborState.getValue(FACING));
        }
        return state;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos lower = lowerPos(state, pos);
        BlockState base = level.getBlockState(lower);
        // Without a build block at the lower position there is nothing to add to, so the click
        // falls through.
        if (!base.is(this)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        int bricks = base.getValue(BRICKS);
        // A brick at 12 bricks is not accepted here and falls through to the final return.
        if (stack.is(ModRegistries.COB_BRICK.get()) && bricks < FULL) {
            if (!level.isClientSide()) {
                // UPDATE_ALL notifies the upper half, whose updateShape then copies the new count.
                level.setBlock(lower, base.setValue(BRICKS, bricks + 1), Block.UPDATE_ALL);
                stack.consume(1, player);
                // The pitch rises with the count before the brick is added: at 5 bricks it is 0.85
                // + 5 × 0.02 = 0.95, and at 11 bricks it is 1.07.
                level.playSound(null, lower, SoundEvents.MUD_BRICKS_PLACE, SoundSource.BLOCKS,
                        1.0F, 0.85F + bricks * 0.02F);
            }
            // Both sides report success, but only the server changes the state and spends the
            // item.
            return InteractionResult.SUCCESS;
        }
        // A tuyere is accepted only at the full count.
        if (stack.is(ModRegistries.TUYERE.get()) && bricks >= FULL) {
            if (!level.isClientSide()) {
                finish(level, lower, base);
                ClayBloomeryBuiltEvent.EVENT.invoker().onBuilt(player);
                stack.consume(1, player);
                level.playSound(null, lower, SoundEvents.DECORATED_POT_PLACE, SoundSource.BLOCKS, 1.0F, 1.1F);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Swaps this build block to the ready bloomery. {@code UPDATE_KNOWN_SHAPE}
     * skips shape-update callbacks, so neither half breaks while the other is
     * being replaced.
     */
    public static void finish(Level level, BlockPos lower, BlockState build) {
        // The ready bloomery keeps the build's facing, starts with its tuyere fitted and is not
        // yet dry.
        BlockState ready = ModRegistries.CLAY_BLOOMERY.get().defaultBlockState()
                .setValue(ClayBloomeryBlock.FACING, build.getValue(FACING))
                .setValue(ClayBloomeryBlock.TUYERE, true)
                .setValue(ClayBloomeryBlock.DRY, false);
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        level.setBlock(lower, ready, flags);
        level.setBlock(lower.above(), ready.setValue(ClayBloomeryBlock.HALF, DoubleBlockHalf.UPPER), flags);
        // The flags above skip neighbour updates, so announce the block swap explicitly.
        level.updateNeighborsAt(lower, ready.getBlock());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // The count is read from the lower half, so clicking either half shows the same
            // progress.
            int bricks = level.getBlockState(lowerPos(state, pos)).getValue(BRICKS);
            player.sendOverlayMessage(bricks >= FULL
                    ? Component.translatable("message.mazusfurnaces.clay_bloomery_build.needs_tuyere")
                    : Component.translatable("message.mazusfurnaces.clay_bloomery_build.progress",
                    bricks, FULL));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel server, BlockPos pos, boolean movedByPiston) {
        // Only the lower half drops the bricks. Skip the drop if the lower
        // position just became the real bloomery (finish's setBlock).
        BlockState newState = server.getBlockState(pos);
        // The drop matches the current count; for example, a lower half with 7 bricks drops a
        // stack of 7 cob bricks.
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER
                && !newState.is(this) && !newState.is(ModRegistries.CLAY_BLOOMERY.get())) {
            Containers.dropItemStack(server, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                    new ItemStack(ModRegistries.COB_BRICK.get(), state.getValue(BRICKS)));
        }
        super.affectNeighborsAfterRemoval(state, server, pos, movedByPiston);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; BRICKS and HALF are left as they are.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the current facing, which sends it
        // through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}

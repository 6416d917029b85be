/*
 * Keeps a two-block kiln together as a pair of states linked by HALF, with only the lower half
 * holding a block entity and a ticker. Placement checks that the cell above is free, and
 * setPlacedBy then writes the upper half. updateShape removes a half whose partner is gone and
 * copies facing and fire onto the upper half. Interaction from either half is mapped to the lower
 * position by lowerPos. A clay ball first tries a repair there, and anything else opens the kiln's
 * menu.
 */
package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.ModAdvancements;
import com.quatetec.mazusfurnaces.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The clay kiln: two blocks tall, with the {@link ClayKilnBlockEntity} in the lower half. Either half
 * opens the kiln, and clay balls patch its cracks.
 */
public class ClayKilnBlock extends BaseEntityBlock {
    /**
     * Horizontal only, so the kiln never faces up or down.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * Set on the lower half; the upper half receives it through updateShape.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ClayKilnBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is an unlit lower half facing north; placement replaces the facing.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, LIT);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // The upper half needs a replaceable cell below the build limit; null cancels the
        // placement. The front faces the player.
        if (pos.getY() < level.getMaxY() && level.getBlockState(pos.above()).canBeReplaced(ctx)) {
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies the placed state, so facing and fire match from the start;
        // UPDATE_ALL sends the change to neighbours and clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        // Advancements are checked only on the server and only for a player placer, so dispensers
        // or other entities trigger nothing.
        if (placer instanceof ServerPlayer player && level instanceof ServerLevel server) {
            // Checked at the lower half's position.
            ModAdvancements.checkAllKilns(server, pos, player);
        }
    }

    /** Losing either half removes the other, except while the kiln crumbles. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction dir, BlockPos neighbor,
                                     BlockState neighborState, RandomSource random) {
        DoubleBlockHalf half = state.getValue(HALF);
        // linked is true only for the neighbour where the partner should be: above for the lower
        // half, below for the upper. For example, the lower half at y 64 listens to y 65.
        boolean linked = dir == (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN);
        // The pair counts as broken when the partner cell holds another block or a second copy of
        // the same half, for example two lower halves stacked.
        if (linked && (!neighborState.is(this) || neighborState.getValue(HALF) == half)) {
            // A crumbling kiln removes its upper half and then its lower half without drops; the
            // lower half stays for that, since turning to air here would drop it.
            if (half == DoubleBlockHalf.LOWER && level.getBlockEntity(pos) instanceof AbstractKilnBlockEntity kiln
                    && kiln.wearFraction() >= 1.0F) {
                // Keeping the state leaves the removal of the lower half, without drops, to the
                // crumbling code.
                return state;
            }
            // Turning to air here is what makes breaking either half take down the other.
            return Blocks.AIR.defaultBlockState();
        }
        // The upper half mirrors the lower half's facing and fire.
        if (linked && half == DoubleBlockHalf.UPPER) {
            // For example, lighting the lower half makes the upper half lit too on its next shape
            // update from below.
            return state.setValue(FACING, neighborState.getValue(FACING))
                    .setValue(LIT, neighborState.getValue(LIT));
        }
        return state;
    }

    private static BlockPos lowerPos(BlockState state, BlockPos pos) {
        // The upper half at y 65 maps to y 64; the lower half maps to itself.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    /** A clay ball patches one crack stage of the wear. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.CLAY_BALL)) {
            // Passing lets the game fall back to useWithoutItem, which opens the menu.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client reports success without checking; wear, item use and sound are decided on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A kiln without wear opens as with an empty hand.
        if (!(level.getBlockEntity(lowerPos(state, pos)) instanceof AbstractKilnBlockEntity kiln)
                || !kiln.repair(AbstractKilnBlockEntity.MAX_WEAR / 10)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The ball is used only after a repair has taken place.
        stack.consume(1, player);
        // A null player plays the sound for everyone nearby, including the one repairing.
        level.playSound(null, pos, SoundEvents.DECORATED_POT_PLACE, SoundSource.BLOCKS, 1f, 1f);
        if (player instanceof ServerPlayer serverPlayer) {
            // The repair advancement goes only to server players.
            ModAdvancements.award(serverPlayer, ModAdvancements.REPAIRED);
        }
        // CONSUME reports the clay use as handled, so no empty-hand fallback follows.
        return InteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Menus open only on the server; the client just reports success.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Either half opens the lower half's kiln.
        if (level.getBlockEntity(lowerPos(state, pos)) instanceof ClayKilnBlockEntity kiln) {
            // Only a ClayKilnBlockEntity opens, even though repair accepts any
            // AbstractKilnBlockEntity.
            player.openMenu(kiln);
        }
        // CONSUME is returned even when no kiln entity was found, so the click ends here.
        return InteractionResult.CONSUME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Both halves render with their block model.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The upper half gets no entity, so all kiln state lives in the lower half.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new ClayKilnBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker runs on the client. On the server, createTickerHelper returns a ticker only
        // when type is the clay kiln's entity type, which only the lower half has.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModRegistries.CLAY_KILN_BLOCK_ENTITY.get(), AbstractKilnBlockEntity::serverTick);
    }
}

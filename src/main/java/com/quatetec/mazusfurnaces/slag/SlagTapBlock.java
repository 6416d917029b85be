package com.quatetec.mazusfurnaces.slag;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A torneira de escória: encostada numa fornalha de carga, tira a escória dela para o balde
 * ({@link SlagTapBlockEntity}).
 */
public class SlagTapBlock extends BaseEntityBlock {
    /** Toward the furnace. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The furnace in front is hot enough to tap. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Slag ran out a moment ago. */
    public static final BooleanProperty FLOWING = BooleanProperty.create("flowing");
    /** The bucket's fill in steps of 16 slag, rounded up. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 4);

    public SlagTapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false)
                .setValue(FLOWING, false)
                .setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, FLOWING, LEVEL);
    }

    /** Whether this is a furnace whose master {@link ChargeFurnaceBlock#masterPos} can find. */
    public static boolean furnaceAt(BlockState state) {
        return state.getBlock() instanceof ChargeFurnaceBlock;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The player faces the furnace the tap is placed against.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    /** An empty hand takes the slag out of the bucket. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof SlagTapBlockEntity tap) {
            tap.empty(player);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SlagTapBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, ModRegistries.SLAG_TAP_BLOCK_ENTITY.get(), SlagTapBlockEntity::serverTick);
    }
}

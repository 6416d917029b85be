/*
 * Defines the pit kiln block. Its state holds a horizontal facing and a lit flag. A right-click on
 * the server opens the menu of the kiln's block entity. The ticker passes each tick to the block
 * entity's client routine, which runs the lid, or to its server routine, which runs the kiln's
 * work.
 */
package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The pit kiln: a lidded pit dug into the ground with {@link EarthLiningItem}. */
public class PitKilnBlock extends BaseEntityBlock {
    /**
     * Which way the pit's front points. It is horizontal only and defaults to north in the default
     * state.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Starts false in the default state.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public PitKilnBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Each property registered in createBlockStateDefinition gets its starting value here.
        // Values not set here would be whatever any() picked.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here before the constructor's setValue calls can use them.
        // Setting a property that is not in the definition throws.
        builder.add(FACING, LIT);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client reports success at once so the hand swings. The menu is opened only on the
        // server, which syncs it to the client.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // If the block entity is missing or of another type, nothing opens, but the click is still
        // consumed.
        if (level.getBlockEntity(pos) instanceof PitKilnBlockEntity kiln) {
            player.openMenu(kiln);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Draws the block with its baked model.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PitKilnBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The client ticks only the lid.
        if (level.isClientSide()) {
            // createTickerHelper returns null unless the given type is the pit kiln's entity type,
            // so other entity types get no ticker.
            return createTickerHelper(type, ModRegistries.PIT_KILN_BLOCK_ENTITY.get(), PitKilnBlockEntity::clientTick);
        }
        // The server ticks the full kiln work, including the opener recheck.
        return createTickerHelper(type, ModRegistries.PIT_KILN_BLOCK_ENTITY.get(), PitKilnBlockEntity::serverTick);
    }
}

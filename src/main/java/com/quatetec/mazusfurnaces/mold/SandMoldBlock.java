/*
 * Handles clicks on the sand-mold table and passes the work to its block entity, which ticks only
 * on the server. A click with an item tries, in order, to insert the item, then to stamp with it,
 * and opens the menu only if both refuse. A click with an empty hand tries to take a piece and
 * otherwise opens the menu. On the client each click only reports success, so all changes happen
 * on the server.
 */
package com.quatetec.mazusfurnaces.mold;

import com.quatetec.mazusfurnaces.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The sand-mold table beside an iron furnace; see {@link SandMoldBlockEntity}. */
public class SandMoldBlock extends BaseEntityBlock {

    public SandMoldBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** A held item feeds the awaiting cast, else stamps its shape into the table, else opens the mold. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty stack defers to useWithoutItem, so empty-hand clicks are handled only there.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The && short-circuits. stamp is tried only when insert returned false, and the menu
        // opens only when both returned false, for example when holding an item that neither
        // accepts.
        if (level.getBlockEntity(pos) instanceof SandMoldBlockEntity mold
                && !mold.insert(stack, player) && !mold.stamp(stack)) {
            player.openMenu(mold);
        }
        // The click is consumed whether or not insert, stamp or the menu acted.
        return InteractionResult.CONSUME;
    }

    /** An empty hand takes the finished piece, else opens the mold. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // take is tried first. The menu opens only when take returns false, for example when there
        // is no finished piece.
        if (level.getBlockEntity(pos) instanceof SandMoldBlockEntity mold && !mold.take(player)) {
            player.openMenu(mold);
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
        return new SandMoldBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // There is no client ticker. On the server, createTickerHelper gives null for any entity
        // type other than the sand mold's.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModRegistries.SAND_MOLD_BLOCK_ENTITY.get(), SandMoldBlockEntity::serverTick);
    }
}

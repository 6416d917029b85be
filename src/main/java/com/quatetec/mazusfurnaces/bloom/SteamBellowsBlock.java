/*
 * Turns the steam bellows into a placed block with a facing-dependent outline and a block entity
 * that ticks only on the server. Clicking it reports, without pumping, whether it is attached to a
 * furnace through a tuyere. For an attached furnace it also shows whether the furnace's heat has
 * reached the start temperature. All the targeting and heat logic lives in
 * SteamBellowsBlockEntity, and the block only reads it.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Steam bellows: pumps the furnace its nozzle faces, and runs only while that
 * furnace is at the start temperature or hotter.
 */
public class SteamBellowsBlock extends BellowsBlock {

    // Unrotated silhouette; rotatedShapes derives one shape per facing.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1, 0, 4, 13, 6, 12),
            Block.box(13, 0, 6, 16, 11, 10),
            Block.box(0, 6, 3.5, 16, 15, 12.5)
    );
    /**
     * The rotated shapes are built once for all block instances, so getShape is only a map lookup.
     */
    private static final Map<Direction, VoxelShape> SHAPES =
            BellowsBlock.rotatedShapes(SHAPE);

    public SteamBellowsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is chosen by the facing stored in the state.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteamBellowsBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client or for another block entity type means only the server
        // ticks the steam bellows.
        if (level.isClientSide() || type != ModRegistries.STEAM_BELLOWS_BLOCK_ENTITY.get()) {
            return null;
        }
        // The cast holds because the type was checked to be the steam bellows type just above.
        return (l, pos, s, be) -> SteamBellowsBlockEntity.serverTick(l, pos, s, (SteamBellowsBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A null target covers both a missing tuyere and the absence of a furnace beyond the
        // nozzle.
        BlockEntity target = SteamBellowsBlockEntity.target(level, pos, state);
        if (target == null) {
            player.sendOverlayMessage(Component.translatable("message.mazusfurnaces.bellows.not_attached"));
        } else {
            // The furnace heat is rounded to a whole number before it is shown and compared with
            // the start temperature.
            int now = Math.round(SteamBellowsBlockEntity.heat(target));
            int start = SteamBellowsBlockEntity.startTemperature();
            // When running, the message shows the steam tier bonus and the current heat; when
            // cold, it shows the start temperature and the current heat.
            player.sendOverlayMessage(now >= start
                    ? Component.translatable("message.mazusfurnaces.steam_bellows.running",
                            BellowsTier.STEAM.bonus(), now)
                    : Component.translatable("message.mazusfurnaces.steam_bellows.cold", start, now));
        }
        // The click is taken up on the server without changing any state.
        return InteractionResult.CONSUME;
    }
}

/*
 * A horizontal bellows block that, when used, pumps a bloomery whose tuyere faces its nozzle, with
 * a cooldown held by BellowsBlockEntity. Its hitbox is built once for each facing by rotating a
 * west-facing shape, and placement turns it toward a neighbouring tuyere when there is one. A use
 * on the server records the pump time, fires a block event so clients learn it too, then calls
 * pump on either the charge furnace or the clay bloomery.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BellowsBlock extends HorizontalDirectionalBlock implements EntityBlock {
    // Shape for the west facing; the others are rotated from it.
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(6, 0, 4.5, 12, 9, 11.5),
            Block.box(0, 6, 3.5, 16, 15, 12.5));
    /**
     * Filled once from SHAPE in the static block, and getShape looks it up by FACING, which only
     * holds horizontal values, so every lookup finds an entry.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        SHAPES.putAll(rotatedShapes(SHAPE));
    }

    /**
     * Works in pixel units from 0 to 16: each box of the west shape is scaled by 16, turned some
     * number of quarter turns about the vertical axis and joined into one shape for that
     * direction.
     */
    protected static Map<Direction, VoxelShape> rotatedShapes(VoxelShape west) {
        var shapes = new EnumMap<Direction, VoxelShape>(Direction.class);
        for (var direction : Direction.Plane.HORIZONTAL) {
            var shape = Shapes.empty();
            // Counts quarter turns starting from west: north 1, east 2, south 3, and west falls to
            // the default of 0.
            int quarterTurns = switch (direction) {
                case NORTH -> 1;
                case EAST -> 2;
                case SOUTH -> 3;
                default -> 0;
            };
            for (var box : west.toAabbs()) {
                double minX = box.minX * 16, maxX = box.maxX * 16;
                double minZ = box.minZ * 16, maxZ = box.maxZ * 16;
                // Each turn maps x to 16 minus z and z to the old x, so the box x 6..12, z
                // 4.5..11.5 turned once becomes x 4.5..11.5, z 6..12; z0 and z1 save the old x
                // bounds because minX and maxX are overwritten first.
                for (int i = 0; i < quarterTurns; i++) {
                    double z0 = minX, z1 = maxX;
                    minX = 16 - maxZ;
                    maxX = 16 - minZ;
                    minZ = z0;
                    maxZ = z1;
                }
                // Y bounds are not changed by the turn and are only scaled back to pixels for
                // Block.box.
                shape = Shapes.or(shape, Block.box(minX, box.minY * 16, minZ, maxX, box.maxY * 16, maxZ));
            }
            shapes.put(direction, shape);
        }
        return shapes;
    }

    public BellowsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // West is the default because SHAPE is drawn for that facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.WEST));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    /**
     * Takes the first horizontal direction, in the plane's order, where tuyereAt holds; otherwise
     * it faces the way the placing player is looking.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Prefer facing an adjacent tuyere
        return Direction.Plane.HORIZONTAL.stream()
                .filter(d -> tuyereAt(context.getLevel(), context.getClickedPos(), d))
                .findFirst()
                .map(d -> defaultBlockState().setValue(FACING, d))
                .orElseGet(() -> defaultBlockState().setValue(FACING, context.getHorizontalDirection()));
    }

    /** Whether the block at the nozzle side is a bloomery whose tuyere faces the bellows. */
    static boolean tuyereAt(Level level, BlockPos pos, Direction nozzle) {
        // The bloomery's FACING turned clockwise must point back at the bellows: with the nozzle
        // east, clockwise must give west, so the bloomery must face south.
        var bloomery = level.getBlockState(pos.relative(nozzle));
        if (bloomery.getBlock() instanceof StoneBloomeryBlock) {
            return !StoneBloomeryBlock.isLegacy(bloomery)
                    && bloomery.getValue(StoneBloomeryBlock.HALF) == DoubleBlockHalf.LOWER
                    && bloomery.getValue(StoneBloomeryBlock.FACING).getClockWise() == nozzle.getOpposite();
        }
        // The clay bloomery needs its tuyere fitted
        return bloomery.getBlock() instanceof ClayBloomeryBlock
                && bloomery.getValue(ClayBloomeryBlock.HALF) == DoubleBlockHalf.LOWER
                && bloomery.getValue(ClayBloomeryBlock.TUYERE)
                && bloomery.getValue(ClayBloomeryBlock.FACING).getClockWise() == nozzle.getOpposite();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellowsBlockEntity(pos, state);
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        super.triggerEvent(state, level, pos, id, param);
        // Calls super first, then reports the event as handled only when a bellows block entity is
        // present and accepts the id.
        return level.getBlockEntity(pos) instanceof BellowsBlockEntity be && be.triggerEvent(id, param);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // A missing block entity or a bellows still in its cooldown gives SUCCESS with no pump, on
        // both client and server.
        if (!(level.getBlockEntity(pos) instanceof BellowsBlockEntity bellows) || bellows.recovering(level.getGameTime())) {
            return InteractionResult.SUCCESS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The cooldown, sound and block event all come before the attachment check, so even an
        // unattached bellows starts its recovery time; the block event lets clients set their own
        // lastPump and match the server's cooldown.
        bellows.markPumped(level.getGameTime());
        level.blockEvent(pos, this, BellowsBlockEntity.EVENT_PUMP, 0);
        // The pitch is spread randomly between 0.95 and 1.05.
        level.playSound(null, pos, ModRegistries.BELLOWS_PUMP.get(), SoundSource.BLOCKS, 0.5f,
                0.95f + level.getRandom().nextFloat() * 0.1f);

        var facing = state.getValue(FACING);
        var bloomeryPos = pos.relative(facing);
        // A charge furnace is tried first and a clay bloomery second; in both cases the tuyere
        // must face the nozzle.
        if (tuyereAt(level, pos, facing) && level.getBlockEntity(bloomeryPos) instanceof ChargeFurnaceBlockEntity bloomery) {
            bloomery.pump();
            if (level instanceof ServerLevel server) {
                // Puff at the nozzle, and flames above the furnace while it is lit.
                double x = pos.getX() + 0.5 + facing.getStepX() * 0.55;
                double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.55;
                server.sendParticles(ParticleTypes.POOF, x, pos.getY() + 0.6, z, 3, 0.05, 0.05, 0.05, 0.01);
                if (bloomery.isLit()) {
                    server.sendParticles(ParticleTypes.FLAME,
                            bloomeryPos.getX() + 0.5, bloomeryPos.getY() + 1.5, bloomeryPos.getZ() + 0.5,
                            6, 0.08, 0.05, 0.08, 0.04);
                }
            }
        } else if (tuyereAt(level, pos, facing) && level.getBlockEntity(bloomeryPos) instanceof ClayBloomeryBlockEntity bloomery) {
            bloomery.pump();
            if (level instanceof ServerLevel server) {
                double x = pos.getX() + 0.5 + facing.getStepX() * 0.55;
                double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.55;
                server.sendParticles(ParticleTypes.POOF, x, pos.getY() + 0.6, z, 3, 0.05, 0.05, 0.05, 0.01);
                if (bloomery.isBurning()) {
                    server.sendParticles(ParticleTypes.FLAME,
                            bloomeryPos.getX() + 0.5, bloomeryPos.getY() + 1.46875, bloomeryPos.getZ() + 0.5,
                            6, 0.08, 0.05, 0.08, 0.04);
                }
            }
        } else {
            // Reached when no bloomery with a facing tuyere sits on the nozzle side, and the
            // player is told in the overlay.
            player.sendOverlayMessage(Component.translatable("message.mazusfurnaces.bellows.not_attached"));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the rotation that the mirror gives for the current facing, and
        // then rotate is reused.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}

/*
 * Implements a furnace that fills a 2×2×2 cube of blocks sharing one facing, where the bits of
 * PART give each block's offset from part 0, the master. partPos and masterPos convert between the
 * master and any part by applying the facing's rotation. Placement checks all eight cells,
 * setPlacedBy fills parts 1 to 7, and removing any part clears the rest. Only the master holds a
 * block entity, which every part's interaction opens, and only the master shows effects. Collision
 * shapes come from a 32-pixel model cut into per-part, rotated slices.
 */
package com.quatetec.mazusfurnaces.charge;

import com.quatetec.mazusfurnaces.ModAdvancements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ChargeFurnaceBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    //part bits, relative to the master (part 0) when facing north:
    //p1 = x+1
    //p2 = z+1
    //p3 = x+1, z+1
    //p4 = y+1
    //same pattern with up
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 7);

    /**
     * Selects the model boxes, the block entity type and whether a client ticker runs.
     */
    private final ChargeFurnaceType kind;

    public ChargeFurnaceBlock(BlockBehaviour.Properties properties, ChargeFurnaceType kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false)
                .setValue(PART, 0));
    }

    public ChargeFurnaceType kind() {
        return kind;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, PART);
    }

    public static BlockPos partPos(BlockPos master, Direction facing, int part) {
        // Bit 0 is x, bit 1 is z and bit 2 is y, rotated by facing; e.g. part 3 facing SOUTH lands
        // at master+(-1,0,-1).
        int dx = part & 1, dz = part >> 1 & 1, dy = part >> 2;
        return switch (facing) {
            case EAST -> master.offset(-dz, dy, dx);
            case SOUTH -> master.offset(-dx, dy, -dz);
            case WEST -> master.offset(dz, dy, -dx);
            default -> master.offset(dx, dy, dz);
        };
    }

    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        // Inverts partPos by subtracting the part's offset from ZERO; callers confirm what they
        // find at the result before acting on it.
        return pos.subtract(partPos(BlockPos.ZERO, state.getValue(FACING), state.getValue(PART)));
    }

    public static Vec3 modelToWorld(BlockPos master, Direction facing, double mx, double my, double mz) {
        // Model pixels span both blocks from the master's corner and are turned about the master's
        // centre (8,8) with the same turns as partPos; e.g. EAST maps (24, y, 8) to master+(0.5,
        // y/16, 1.5), inside part 1.
        double x = mx - 8, z = mz - 8, rx, rz;
        switch (facing) {
            case EAST -> {
                rx = -z;
                rz = x;
            }
            case SOUTH -> {
                rx = -x;
                rz = -z;
            }
            case WEST -> {
                rx = z;
                rz = -x;
            }
            default -> {
                rx = x;
                rz = z;
            }
        }
        return new Vec3(master.getX() + (rx + 8) / 16.0, master.getY() + my / 16.0, master.getZ() + (rz + 8) / 16.0);
    }

    private static List<double[]> modelBoxes(ChargeFurnaceType kind) {
        // Each box is {x0,y0,z0,x1,y1,z1} in model pixels for the unrotated 32-pixel cube;
        // negative z values reach past the z=0 face.
        List<double[]> boxes = new ArrayList<>();
        switch (kind) {
            case BLOOMERY -> {
                boxes.add(new double[]{0, 0, 0, 32, 16, 32});
                octagon(boxes, 16, 21, 1, 4);
                octagon(boxes, 21, 25, 3, 6);
                octagon(boxes, 25, 28, 6, 9);
                octagon(boxes, 28, 30, 9, 12);
                boxes.add(new double[]{12, 30, 12, 20, 32, 20});
                boxes.add(new double[]{23, 4, -4, 29, 7, 0});
            }
            case IRON_FURNACE -> {
                boxes.add(new double[]{0, 0, 0, 32, 15, 32});
                octagon(boxes, 15, 25, 1, 3);
                boxes.add(new double[]{3, 25, 3, 29, 27, 29});
                boxes.add(new double[]{12, 27, 12, 20, 32, 20});
                boxes.add(new double[]{11, 1, -1, 21, 10, 0});
                boxes.add(new double[]{23, 4, -5, 29, 7, 0});
            }
            case NETHER_FORGE -> {
                boxes.add(new double[]{0, 0, 0, 32, 18, 32});
                boxes.add(new double[]{9, 11, -2, 23, 14, 0});
                boxes.add(new double[]{9, 0, -2, 23, 2, 0});
                boxes.add(new double[]{9, 2, -2, 11, 11, 0});
                boxes.add(new double[]{21, 2, -2, 23, 11, 0});
                octagon(boxes, 18, 27, 1, 3);
                octagon(boxes, 27, 29, 4, 6);
                boxes.add(new double[]{10, 29, 10, 22, 32, 22});
            }
        }
        return boxes;
    }

    private static void octagon(List<double[]> boxes, int y0, int y1, int small, int big) {
        // One box is inset small on x and big on z, the other the reverse, so together they form
        // an octagonal cross-section centred in the footprint.
        boxes.add(new double[]{small, y0, big, 32 - small, y1, 32 - big});
        boxes.add(new double[]{big, y0, small, 32 - big, y1, 32 - small});
    }

    /**
     * Caches one shape per state so computeShape runs once per state, and the concurrent map
     * allows lookups from several threads.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.computeIfAbsent(state, this::computeShape);
    }

    private VoxelShape computeShape(BlockState state) {
        int part = state.getValue(PART);
        // dx, dz and dy pick which 16-pixel cell of the model this part shows.
        int dx = part & 1, dz = part >> 1 & 1, dy = part >> 2;

        Direction facing = state.getValue(FACING);
        VoxelShape shape = Shapes.empty();
        for (double[] box : modelBoxes(kind)) {
            // Each box is shifted into this part's frame and clipped only on the side facing the
            // other half of the cube, so outer protrusions survive; e.g. the bloomery's
            // {23,4,-4,29,7,0} on part 1 becomes x 7..13, z -4..0.
            double x0 = clip(box[0] - dx * 16, dx), x1 = clip(box[3] - dx * 16, dx);
            double y0 = clip(box[1] - dy * 16, dy), y1 = clip(box[4] - dy * 16, dy);
            double z0 = clip(box[2] - dz * 16, dz), z1 = clip(box[5] - dz * 16, dz);
            // Boxes lying wholly in other parts collapse to zero or negative size here and are
            // skipped.
            if (x1 <= x0 || y1 <= y0 || z1 <= z0) continue;

            // Rotating two opposite corners can swap them, hence the min and max.
            double[] a = rotate(facing, x0, z0), b = rotate(facing, x1, z1);
            shape = Shapes.or(shape, Block.box(Math.min(a[0], b[0]), y0, Math.min(a[1], b[1]),
                    Math.max(a[0], b[0]), y1, Math.max(a[1], b[1])));
        }
        // A master slice that fills the whole block is narrowed by 0.01 pixel along model x, so it
        // no longer counts as a full block. With these boxes that happens only for the bloomery,
        // whose master slice is just its base.
        if (part == 0 && Block.isShapeFullBlock(shape)) {
            double[] a = rotate(facing, 0, 0), b = rotate(facing, 15.99, 16);
            shape = Block.box(Math.min(a[0], b[0]), 0, Math.min(a[1], b[1]),
                    Math.max(a[0], b[0]), 16, Math.max(a[1], b[1]));
        }
        return shape.optimize();
    }

    private static double clip(double value, int side) {
        // Side 0 is capped at 16 and side 1 is floored at 0; the other bound is left unclipped.
        return side == 0 ? Math.min(value, 16) : Math.max(value, 0);
    }

    private static double[] rotate(Direction facing, double x, double z) {
        // Turns a point in one 16-pixel block about its centre, matching the turns in partPos and
        // modelToWorld.
        return switch (facing) {
            case EAST -> new double[]{16 - z, x};
            case SOUTH -> new double[]{16 - x, 16 - z};
            case WEST -> new double[]{z, 16 - x};
            default -> new double[]{x, z};
        };
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos master = context.getClickedPos();
        // The furnace faces the player, and all eight cells must be in bounds and replaceable;
        // otherwise null cancels placement.
        Direction facing = context.getHorizontalDirection().getOpposite();
        for (int part = 0; part < 8; part++) {
            BlockPos pos = partPos(master, facing, part);
            if (!level.isInWorldBounds(pos) || !level.getBlockState(pos).canBeReplaced(context)) return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // Parts 1 to 7 copy the master's state, so they share its FACING and LIT.
        for (int part = 1; part < 8; part++) {
            level.setBlock(partPos(pos, state.getValue(FACING), part),
                    state.setValue(PART, part), Block.UPDATE_ALL);
        }
        if (placer instanceof ServerPlayer player
                && level instanceof ServerLevel server)
            ModAdvancements.checkAllKilns(server, pos, player);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative, breaking a non-master part first removes the master with drops suppressed.
        // The PART 0 check keeps it from clearing another block.
        if (!level.isClientSide() && player.isCreative()) {
            BlockPos master = masterPos(pos, state);
            BlockState masterState = level.getBlockState(master);
            if (state.getValue(PART) != 0 && masterState.is(this)
                    && masterState.getValue(PART) == 0) {
                level.setBlock(master, Blocks.AIR.defaultBlockState(), Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_ALL);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs only when the block has really left this position, not on a state change such as
        // LIT. The master is destroyed with drops, so the furnace drops once, while the other
        // parts vanish without drops.
        if (!level.getBlockState(pos).is(this)) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            for (int part = 0; part < 8; part++) {
                BlockPos other = partPos(master, facing, part);
                BlockState otherState = level.getBlockState(other);
                // Parts already cleared are no longer this block and are skipped, which ends the
                // cascade that each removal starts.
                if (other.equals(pos) || !otherState.is(this)) continue;
                // A part must carry the PART expected at that spot, so an adjacent furnace of the
                // same block is left alone.
                if (otherState.getValue(PART) != part) continue;
                if (part == 0) {
                    level.destroyBlock(other, true);
                } else {
                    level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_ALL);
                }
            }
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client reports success without acting; the server does the work.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Any part opens the master's block entity menu.
        if (level.getBlockEntity(masterPos(pos, state)) instanceof ChargeFurnaceBlockEntity furnace) {
            player.openMenu(furnace);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the master gets a block entity, so parts 1 to 7 hold no inventory and never tick.
        return state.getValue(PART) == 0 ? new ChargeFurnaceBlockEntity(kind, pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        if (level.isClientSide()) {
            // The client ticks only kinds with a door, while the server always ticks.
            return kind.hasDoor() ? createTickerHelper(type, kind.blockEntityType(),
                    ChargeFurnaceBlockEntity::clientTick) : null;
        }
        return createTickerHelper(type, kind.blockEntityType(),
                ChargeFurnaceBlockEntity::serverTick);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only a lit master shows effects, so the cube produces one set per call.
        if (!state.getValue(LIT) || state.getValue(PART) != 0) return;
        Direction facing = state.getValue(FACING);

        // The mouth point is at model x 16±3, height 3 to 7 pixels and 2.5 pixels in from the z=0
        // face, mapped to the world by modelToWorld.
        Vec3 mouth = modelToWorld(pos, facing, 16 + (random.nextDouble() - 0.5) * 6,
                3 + random.nextDouble() * 4, 2.5);
        level.addParticle(ParticleTypes.FLAME, mouth.x, mouth.y, mouth.z, 0, 0, 0);
        if (random.nextInt(3) == 0)
            level.addParticle(ParticleTypes.SMOKE, mouth.x, mouth.y + 0.1, mouth.z, 0, 0, 0);
        // The top point sits just above the model's 32-pixel top, within 2 pixels of its centre,
        // and its smoke rises at y speed 0.06.
        Vec3 top = modelToWorld(pos, facing, 16 + (random.nextDouble() - 0.5) * 4, 32.2,
                16 + (random.nextDouble() - 0.5) * 4);
        level.addParticle(random.nextInt(3) == 0 ? ParticleTypes.LARGE_SMOKE
                : ParticleTypes.SMOKE, top.x, top.y, top.z, 0, 0.06, 0);
        if (kind == ChargeFurnaceType.NETHER_FORGE) {
            if (random.nextInt(4) == 0)
                level.addParticle(ParticleTypes.LAVA, top.x, top.y, top.z, 0, 0, 0);
            if (random.nextInt(3) == 0)
                level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, mouth.x, mouth.y, mouth.z, 0, 0.01, 0);
        }
        // About one call in ten plays a crackle, and the nether forge adds lava ambience about 3%
        // of the time at pitch 0.8 to 1.0.
        if (random.nextDouble() < 0.1) {
            level.playLocalSound(mouth.x, mouth.y, mouth.z, SoundEvents.BLASTFURNACE_FIRE_CRACKLE,
                    SoundSource.BLOCKS, 1, 1, false);
        }
        if (kind == ChargeFurnaceType.NETHER_FORGE && random.nextDouble() < 0.03)
            level.playLocalSound(top.x, top.y, top.z, SoundEvents.LAVA_AMBIENT,
                    SoundSource.BLOCKS, 0.6f, 0.8f + random.nextFloat() * 0.2f, false);
    }
}

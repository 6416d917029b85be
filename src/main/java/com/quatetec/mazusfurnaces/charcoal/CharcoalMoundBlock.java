/*
 * Builds a multi-block charcoal mound from a Size entry: the master block (part 0) carries the
 * block entity and the other parts are shell blocks. Placement derives the master position from
 * the clicked spot, checks every part position, and setPlacedBy then fills in the remaining parts.
 * Shapes come from the Size's layered boxes, sliced per part, rotated by facing and cached. Use
 * and removal route any part to the master through masterPos, so breaking one part clears the rest
 * and item use reaches the master's block entity. Geometry helpers turn master-relative model
 * pixels into world positions.
 */
package com.quatetec.mazusfurnaces.charcoal;

import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A multi-block charcoal mound. Part 0 is the master, which holds the block entity; the other parts are shell blocks
 * placed around it according to the mound's {@link Size}.
 */
public class CharcoalMoundBlock extends BaseEntityBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * The range 0..8 covers LARGE's nine parts; SMALL uses only 0..3, which is why masterPos and
	 * computeShape clamp PART to the size's last index.
	 */
	public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
	public static final EnumProperty<MoundPhase> PHASE = EnumProperty.create("phase", MoundPhase.class);
	/**
	 * A value of 3 raises the master's light level in lightLevel.
	 */
	public static final IntegerProperty SMOKE = IntegerProperty.create("smoke", 0, 3);

	/**
	 * Geometry is in model pixels: layers are {bottom, top, inset}, collar is {bottom, top, min,
	 * max}, mouth is {x0, x1, y0, y1}, parts are unrotated {dx, dz} block offsets from the master,
	 * offset shifts the model origin into the master block, and placedPart is the part that lands
	 * on the clicked spot.
	 */
	public enum Size {
		SMALL(32,
				new int[][]{{0, 6, 0}, {6, 10, 2}, {10, 14, 5}, {14, 17, 8}},
				4,
				new int[]{17, 20, 12, 20},
				new int[]{14, 18},
				new int[]{10, 22, 1, 9},
				0,
				new int[][]{{0, 0}, {1, 0}, {0, 1}, {1, 1}},
				0,
				13,
				32),
		/**
		 * Offset 16 recentres the 48-pixel footprint on the master, whose 3x3 parts surround it;
		 * SMALL keeps offset 0 with the master at one corner of a 2x2.
		 */
		LARGE(48,
				new int[][]{{0, 7, 0}, {7, 12, 3}, {12, 17, 6}, {17, 21, 10}, {21, 24, 14}},
				6,
				new int[]{24, 28, 19, 29},
				new int[]{22, 26},
				new int[]{14, 34, 1, 13},
				16,
				new int[][]{{0, 0}, {-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}},
				2,
				15,
				64);

		final int width;
		final int[][] layers;
		final int chamfer;
		final int[] collar;
		final int[] hole;
		final int[] mouth;
		final int offset;
		final int[][] parts;
		final int placedPart;
		public final MoundLayout layout;
		public final int capacity;

		Size(int width, int[][] layers, int chamfer, int[] collar, int[] hole, int[] mouth, int offset,
				int[][] parts, int placedPart, int seg, int maxLogs) {
			this.width = width;
			this.layers = layers;
			this.chamfer = chamfer;
			this.collar = collar;
			this.hole = hole;
			this.mouth = mouth;
			this.offset = offset;
			this.parts = parts;
			this.placedPart = placedPart;
			// The capacity is taken from the layout, which is built from the same geometry as the
			// shapes.
			this.layout = new MoundLayout(width, layers, chamfer, collar, hole, 4, seg, offset, maxLogs);
			this.capacity = layout.capacity();
		}

		/**
		 * This is the collar top: 20 pixels for SMALL and 28 for LARGE; chimney uses it as the
		 * chimney height.
		 */
		public int height() {
			return collar[1];
		}

		/**
		 * Each layer adds two crossing boxes, each narrowed by the chamfer on one axis, so the
		 * corners come out cut. For SMALL's first layer {0, 6, 0}, with chamfer 4 and width 32,
		 * this gives (0,0,4)-(32,6,28) and (4,0,0)-(28,6,32). A square collar column closes the
		 * list, and every box is shifted by offset into master-relative pixels.
		 */
		List<double[]> boxes() {
			List<double[]> boxes = new ArrayList<>();
			int w = width;
			int c = chamfer;
			for (int[] l : layers) {
				int t = l[2];
				boxes.add(new double[]{t - offset, l[0], t + c - offset, w - t - offset, l[1], w - t - c - offset});
				boxes.add(new double[]{t + c - offset, l[0], t - offset, w - t - c - offset, l[1], w - t - offset});
			}
			int[] col = collar;
			boxes.add(new double[]{col[2] - offset, col[0], col[2] - offset, col[3] - offset, col[1], col[3] - offset});
			return boxes;
		}
	}

	private final Size size;
	/**
	 * Keyed by states whose PHASE and SMOKE are reset, so there is one entry for each facing and
	 * part pair.
	 */
	private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

	public CharcoalMoundBlock(BlockBehaviour.Properties properties, Size size) {
		super(properties);
		this.size = size;
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(PART, 0)
				.setValue(PHASE, MoundPhase.EMPTY)
				.setValue(SMOKE, 0));
	}

	public Size size() {
		return size;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, PART, PHASE, SMOKE);
	}

	/**
	 * Only the master emits light: LIT gives 7, or 11 when SMOKE is 3; OPEN gives 10 only when
	 * SMOKE is 3; every other case gives 0.
	 */
	public static int lightLevel(BlockState state) {
		if (state.getValue(PART) != 0) {
			return 0;
		}
		return switch (state.getValue(PHASE)) {
			case LIT -> state.getValue(SMOKE) == 3 ? 11 : 7;
			case OPEN -> state.getValue(SMOKE) == 3 ? 10 : 0;
			default -> 0;
		};
	}

	/**
	 * Rotates an unrotated offset to the facing, with NORTH as identity; for example EAST turns
	 * (1, 0) into +z. modelToWorld and rotate use the same turn and must stay consistent with it.
	 */
	private static BlockPos turn(BlockPos base, Direction facing, int dx, int dz) {
		return switch (facing) {
			case EAST -> base.offset(-dz, 0, dx);
			case SOUTH -> base.offset(-dx, 0, -dz);
			case WEST -> base.offset(dz, 0, -dx);
			default -> base.offset(dx, 0, dz);
		};
	}

	public BlockPos partPos(BlockPos master, Direction facing, int part) {
		int[] p = size.parts[part];
		return turn(master, facing, p[0], p[1]);
	}

	/**
	 * This is the inverse of partPos: the part's rotated offset is subtracted from its own
	 * position.
	 */
	public BlockPos masterPos(BlockPos pos, BlockState state) {
		int part = Math.min(state.getValue(PART), size.parts.length - 1);
		int[] p = size.parts[part];
		return pos.subtract(turn(BlockPos.ZERO, state.getValue(FACING), p[0], p[1]));
	}

	/**
	 * Rotates about the master block's centre (8, 8), then converts pixels to blocks. For EAST,
	 * the model point (16, y, 8) gives rx=8 and rz=0, so wx=0 and wz=8, which is world x+0.5,
	 * z+1.0.
	 */
	public static Vec3 modelToWorld(BlockPos master, Direction facing, double x, double y, double z) {
		double rx = x - 8.0;
		double rz = z - 8.0;
		double wx;
		double wz;
		switch (facing) {
			case EAST -> {
				wx = -rz;
				wz = rx;
			}
			case SOUTH -> {
				wx = -rx;
				wz = -rz;
			}
			case WEST -> {
				wx = rz;
				wz = -rx;
			}
			default -> {
				wx = rx;
				wz = rz;
			}
		}
		return new Vec3(master.getX() + (wx + 8.0) / 16.0, master.getY() + y / 16.0, master.getZ() + (wz + 8.0) / 16.0);
	}

	/**
	 * Gives the top centre of the collar. SMALL uses c=16, the shared corner of its 2x2 footprint
	 * at height 1.25; LARGE uses c=8, the master's centre at height 1.75.
	 */
	public Vec3 chimney(BlockPos master, Direction facing) {
		double c = size.width / 2.0 - size.offset;
		return modelToWorld(master, facing, c, size.height(), c);
	}

	public Vec3 mouth(BlockPos master, Direction facing) {
		int[] m = size.mouth;
		// Takes the middle of the mouth's x and y ranges, half a pixel outside the footprint's
		// unrotated north face; for SMALL this is (16, 5, -0.5).
		return modelToWorld(master, facing, (m[0] + m[1]) / 2.0 - size.offset, (m[2] + m[3]) / 2.0, -size.offset - 0.5);
	}

	/**
	 * Picks a uniform point inside the inset of the top layer, at that layer's top height.
	 */
	public Vec3 randomTop(BlockPos master, Direction facing, RandomSource random) {
		int[] t = size.layers[size.layers.length - 1];
		double lo = t[2] - size.offset;
		double hi = size.width - t[2] - size.offset;
		return modelToWorld(master, facing,
				lo + random.nextDouble() * (hi - lo),
				t[1],
				lo + random.nextDouble() * (hi - lo));
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// PHASE and SMOKE never change the geometry, so they are reset before the lookup and the
		// shape is built once per key.
		BlockState key = state.setValue(PHASE, MoundPhase.EMPTY).setValue(SMOKE, 0);
		return shapes.computeIfAbsent(key, this::computeShape);
	}

	/**
	 * Shifts the whole-mound boxes by this part's unrotated offset, clips them to the block's
	 * 0..16 cell, drops anything left empty, and then rotates the result.
	 */
	private VoxelShape computeShape(BlockState state) {
		int part = Math.min(state.getValue(PART), size.parts.length - 1);
		int ox = size.parts[part][0] * 16;
		int oz = size.parts[part][1] * 16;
		Direction facing = state.getValue(FACING);
		VoxelShape shape = Shapes.empty();
		for (double[] b : size.boxes()) {
			// For example, LARGE part {1, 0} gives ox=16, so a box spanning x -16..32 becomes
			// 0..16 in this cell.
			double x0 = Math.max(b[0] - ox, 0);
			double x1 = Math.min(b[3] - ox, 16);
			double z0 = Math.max(b[2] - oz, 0);
			double z1 = Math.min(b[5] - oz, 16);
			if (x1 <= x0 || z1 <= z0) {
				continue;
			}
			// Rotation can swap which corner is smaller, hence the min/max when the box is
			// rebuilt.
			double[] p0 = rotate(facing, x0, z0);
			double[] p1 = rotate(facing, x1, z1);
			shape = Shapes.or(shape, Block.box(
					Math.min(p0[0], p1[0]), b[1], Math.min(p0[1], p1[1]),
					Math.max(p0[0], p1[0]), b[4], Math.max(p0[1], p1[1])));
		}
		return shape.optimize();
	}

	/**
	 * Rotates pixel coordinates about the block centre to match turn and modelToWorld.
	 */
	private static double[] rotate(Direction facing, double x, double z) {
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
		// With the facing set opposite to the player, the model's north side, where mouth() puts
		// the mouth, points back toward them.
		Direction facing = context.getHorizontalDirection().getOpposite();
		int[] p = size.parts[size.placedPart];
		// For LARGE facing NORTH, placedPart {0, -1} puts the master one block south of the
		// clicked spot.
		BlockPos master = context.getClickedPos().subtract(turn(BlockPos.ZERO, facing, p[0], p[1]));
		// Every part position must be inside the world and replaceable; returning null cancels
		// placement, so no partial mound is ever placed.
		for (int i = 0; i < size.parts.length; i++) {
			BlockPos check = partPos(master, facing, i);
			if (!level.isInWorldBounds(check) || !level.getBlockState(check).canBeReplaced(context)) {
				return null;
			}
		}
		return defaultBlockState().setValue(FACING, facing).setValue(PART, size.placedPart);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
			ItemStack stack) {
		BlockPos master = masterPos(pos, state);
		for (int i = 0; i < size.parts.length; i++) {
			if (i != state.getValue(PART)) {
				// The other parts copy the placed state, changing only PART, so facing, phase and
				// smoke match the placed block.
				level.setBlock(partPos(master, state.getValue(FACING), i), state.setValue(PART, i), Block.UPDATE_ALL);
			}
		}
	}

	/** Restores missing shell parts; if one of their spots is blocked, the whole mound is broken instead. */
	public boolean repairParts(Level level, BlockPos master, BlockState state) {
		Direction facing = state.getValue(FACING);
		// Part 0 is skipped, and each restored part copies the master's state. Destroying the
		// master with drops starts affectNeighborsAfterRemoval, which clears the shell.
		for (int p = 1; p < size.parts.length; p++) {
			BlockPos pos = partPos(master, facing, p);
			BlockState part = level.getBlockState(pos);
			if (!part.is(this) || part.getValue(PART) != p || part.getValue(FACING) != facing) {
				if (part.canBeReplaced()) {
					level.setBlock(pos, state.setValue(PART, p), Block.UPDATE_ALL);
				} else {
					level.destroyBlock(master, true);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// In creative mode the master is removed first with drops suppressed; otherwise the
		// cascade below would destroy the master with drops.
		if (!level.isClientSide() && player.isCreative() && state.getValue(PART) != 0) {
			BlockPos master = masterPos(pos, state);
			BlockState masterState = level.getBlockState(master);
			if (masterState.is(this) && masterState.getValue(PART) == 0) {
				level.setBlock(master, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
			}
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
		// The cleanup runs only when this block is really gone, not when its state merely changes.
		// Each removal calls this again, and the part and position checks skip spots that are
		// already cleared or foreign.
		if (!level.getBlockState(pos).is(this)) {
			BlockPos master = masterPos(pos, state);
			Direction facing = state.getValue(FACING);
			for (int p = 0; p < size.parts.length; p++) {
				BlockPos other = partPos(master, facing, p);
				BlockState otherState = level.getBlockState(other);
				if (other.equals(pos) || !otherState.is(this) || otherState.getValue(PART) != p) {
					continue;
				}
				// Only the master is destroyed with drops; shell parts vanish silently, so the
				// mound drops once.
				if (p == 0) {
					level.destroyBlock(other, true);
				} else {
					level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
				}
			}
		}
		super.affectNeighborsAfterRemoval(state, level, pos, moved);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		BlockPos master = masterPos(pos, state);
		// TRY_WITH_EMPTY_HAND hands the click back for other handling when there is no master
		// entity or the item is irrelevant.
		if (!(level.getBlockEntity(master) instanceof CharcoalMoundBlockEntity mound)) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		boolean logs = stack.is(ItemTags.LOGS_THAT_BURN);
		boolean ignites = stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE)
				|| stack.is(Items.TORCH) || stack.is(Items.SOUL_TORCH);
		boolean shovel = stack.is(ItemTags.SHOVELS);
		if (!logs && !ignites && !shovel) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		// The client only reports success, and all changes to the mound happen on the server; logs
		// take priority over igniters, and igniters over shovels.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (logs) {
			mound.addLogs(stack, player);
		} else if (ignites) {
			mound.light(stack, player, hand);
		} else {
			mound.useShovel(stack, player, hand);
		}
		return InteractionResult.CONSUME;
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring is expressed as a rotation derived from the current facing.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Only the master gets a block entity; shell parts hold no data.
		return state.getValue(PART) == 0 ? new CharcoalMoundBlockEntity(pos, state) : null;
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// createTickerHelper yields a ticker only for the mound's block entity type, so shell
		// parts, which have no entity, never tick.
		return createTickerHelper(type, ModRegistries.CHARCOAL_MOUND_BLOCK_ENTITY.get(),
				level.isClientSide()
						? (lvl, pos, st, mound) -> CharcoalMoundBlockEntity.clientTick(lvl, pos, st, mound)
						: (lvl, pos, st, mound) -> CharcoalMoundBlockEntity.serverTick(lvl, pos, st, mound));
	}
}

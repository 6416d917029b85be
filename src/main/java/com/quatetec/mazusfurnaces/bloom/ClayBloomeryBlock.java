/*
 * Runs a two-block furnace whose lower half owns the block entity and whose upper half only
 * mirrors the lower half's properties. Placement needs a free block above, setPlacedBy then writes
 * the upper half, and updateShape removes either half once its partner is gone. Right-clicks from
 * either half act on the lower position and branch on the held item: bellows, fitting a tuyere,
 * charging ore, or loading fuel behind tuyere, dryness, strength and capacity checks. An empty
 * hand gets a status message. The block entity ticks on the server, while animateTick draws client
 * flames, smoke and sounds from LIT and READY.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.RainFire;
import com.quatetec.mazusfurnaces.api.ClayBloomeryBuiltEvent;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A two-block clay bloomery. The lower half holds the block entity; a tuyere must be fitted
 * and the clay must be dry before fuel is accepted. Ore is charged into it, and the furnace
 * reports its status when used with an empty hand.
 */
public class ClayBloomeryBlock extends BaseEntityBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * Read by animateTick, which keeps drawing light smoke while this is set and LIT is not.
     */
    public static final BooleanProperty READY = BooleanProperty.create("ready");
    /** Tuyere fitted: required before fuel is accepted. */
    public static final BooleanProperty TUYERE = BooleanProperty.create("tuyere");
    public static final BooleanProperty COOLED = BooleanProperty.create("cooled");
    /**
     * Defaults to true; while false, fuel is refused and the wet message reports the block
     * entity's dryPercent.
     */
    public static final BooleanProperty DRY = BooleanProperty.create("dry");
    public static final int MIN_BRICKS_BACK = 4;
    public static final int MAX_BRICKS_BACK = 8;

    /** The furnace spans two blocks. */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    // Each half is outlined by two crossed boxes per layer.
    private static final VoxelShape LOWER_SHAPE = Shapes.or(
            Block.box(1.5, 0, 3.5, 14.5, 10, 12.5),
            Block.box(3.5, 0, 1.5, 12.5, 10, 14.5),
            Block.box(2.5, 10, 4, 13.5, 16, 12),
            Block.box(4, 10, 2.5, 12, 16, 13.5));

    /**
     * A 1-pixel rim under a narrower body reaching 7.5 pixels, so the top sits 1 + 7.5/16 =
     * 1.46875 blocks above the lower half's base, the height animateTick emits from.
     */
    private static final VoxelShape UPPER_SHAPE = Shapes.or(
            Block.box(2.5, 0, 4, 13.5, 1, 12),
            Block.box(4, 0, 2.5, 12, 1, 13.5),
            Block.box(3.5, 1, 5, 12.5, 7.5, 11),
            Block.box(5, 1, 3.5, 11, 7.5, 12.5));

    /**
     * getStateForPlacement starts from this default, so a newly placed furnace is unlit, not
     * ready, without a tuyere and already dry.
     */
    public ClayBloomeryBlock(BlockBehaviour.Properties props) {
        super(props);

        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false)
                .setValue(READY, false)
                .setValue(TUYERE, false)
                .setValue(DRY, true)
                .setValue(COOLED, false)
                .setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // updateShape copies every one of these except HALF from the lower half to the upper, so a
        // property added here also needs a line there for the halves to match.
        builder.add(FACING, LIT, READY, TUYERE, DRY, COOLED, HALF);
    }

    /** Each half has its own outline. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? UPPER_SHAPE : LOWER_SHAPE;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // Returning null cancels placement when the clicked block is at the world's top Y or the
        // block above can't be replaced. Otherwise the furnace faces the player: someone looking
        // north places it facing south.
        if (pos.getY() < level.getMaxY()
                && level.getBlockState(pos.above()).canBeReplaced(ctx)) {
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }
        return null; // the upper half needs room
    }

    /**
     * Relies on getStateForPlacement having checked that the block above is replaceable; setBlock
     * overwrites whatever is there.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // UPDATE_ALL updates neighbours and sends the change to clients. The upper half copies the
        // placed state with only HALF changed.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    /** Losing either half removes the other. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction dir, BlockPos neighbor,
                                     BlockState neighborState, RandomSource random) {
        DoubleBlockHalf half = state.getValue(HALF);
        // vertical is true only for updates from the partner's side: UP for the lower half, DOWN
        // for the upper half.
        boolean vertical = dir == (half == DoubleBlockHalf.LOWER
                ? Direction.UP : Direction.DOWN);
        // A half turns to air when its partner is another block or the same half, such as two
        // lower halves stacked.
        if (vertical && (!neighborState.is(this) || neighborState.getValue(HALF) == half)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Only the upper half copies; the lower half ignores the upper's values, so changes must
        // be made on the lower half to reach both.
        if (vertical && half == DoubleBlockHalf.UPPER) {
            // The upper half mirrors the lower half's state.
            return state
                    .setValue(FACING, neighborState.getValue(FACING))
                    .setValue(LIT, neighborState.getValue(LIT))
                    .setValue(READY, neighborState.getValue(READY))
                    .setValue(TUYERE, neighborState.getValue(TUYERE))
                    .setValue(DRY, neighborState.getValue(DRY))
                    .setValue(COOLED, neighborState.getValue(COOLED));
        }
        // Updates from any other direction leave the state unchanged.
        return state;
    }

    /**
     * Maps either half to the position that holds the block entity, always directly below the
     * upper half.
     */
    private static BlockPos lowerPos(BlockState state, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With no block entity at the lower position, the click falls through to useWithoutItem,
        // which then also finds none.
        if (!(level.getBlockEntity(lowerPos(state, pos)) instanceof ClayBloomeryBlockEntity furnace)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        BlockPos lower = lowerPos(state, pos);
        // The lower half's live state is read rather than the clicked state, since the upper
        // half's copy changes only when updateShape runs.
        BlockState lowerState = level.getBlockState(lower);

        // Bellows are handled before any client/server split and their result is returned as is;
        // the tuyere flag is passed in.
        if (stack.getItem() instanceof HandBellowsItem) {
            return HandBellowsItem.pump(stack, level, lower, player, hand, hit,
                    lowerState.getValue(TUYERE));
        }
        // A tuyere is taken only when none is fitted; otherwise the item is handled like any other
        // below.
        if (stack.is(ModRegistries.TUYERE.get())
                && !lowerState.getValue(TUYERE)) {
            // Setting the state, firing the event, consuming and the sound happen only on the
            // server; the client still returns SUCCESS.
            if (!level.isClientSide()) {
                level.setBlock(lower, lowerState.setValue(TUYERE, true), Block.UPDATE_ALL);
                ClayBloomeryBuiltEvent.EVENT.invoker().onBuilt(player);
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.DECORATED_POT_PLACE, SoundSource.BLOCKS,
                        1f, 1.1f);
            }
            return InteractionResult.SUCCESS;
        }

        // An item can be both fuel and ore; the ore branch returns first, so such an item is
        // always charged as ore.
        boolean fuel = KilnFuel.of(stack) != null;
        boolean ore = ClayBloomeryBlockEntity.isCharge(stack);
        if (!fuel && !ore) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client reports SUCCESS for any fuel or ore without predicting the outcome; every
        // check and message below runs only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // A ready furnace refuses both ore and fuel and shows the ready message.
        if (furnace.isReady()) {
            player.sendOverlayMessage(readyMessage());
            return InteractionResult.CONSUME;
        }
        // Ore is refused when the furnace already holds a charge.
        if (ore) {
            // The stack loses one item only after addOre accepts it.
            if (!furnace.addOre(stack)) {
                player.sendOverlayMessage(Component.translatable("message.mazusfurnaces.clay_bloomery.has_ore"));
                return InteractionResult.CONSUME;
            }
            stack.consume(1, player);
            level.playSound(null, pos, SoundEvents.DECORATED_POT_INSERT, SoundSource.BLOCKS,
                    1f, 0.8f);
            return InteractionResult.CONSUME;
        }
        // Fuel checks run in order: tuyere, dryness, strength, capacity. The first failure sends
        // its message and nothing is consumed.
        if (!lowerState.getValue(TUYERE)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.mazusfurnaces.clay_bloomery.no_tuyere"));
            return InteractionResult.CONSUME;
        }
        if (!lowerState.getValue(DRY)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.mazusfurnaces.clay_bloomery.wet", furnace.dryPercent()));
            return InteractionResult.CONSUME;
        }
        // KilnFuel.of only decides whether the item counts as fuel at all; an item it knows that
        // fails this second test gets the weak_fuel message.
        if (!ClayBloomeryBlockEntity.acceptsFuel(stack)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.mazusfurnaces.clay_bloomery.weak_fuel"));
            return InteractionResult.CONSUME;
        }
        if (furnace.addFuel(stack)) {
            // Read after addFuel succeeds; when the furnace is not burning at this point, the
            // extra firecharge sound plays below.
            boolean wasCold = !furnace.isBurning();
            stack.consume(1, player);
            // Warn when rain falls on the open top and puts fires out.
            if (RainFire.enabled() && level.isRainingAt(lower.above(2))) {
                player.sendOverlayMessage(Component.translatable(
                        "message.mazusfurnaces.clay_bloomery.rain"));
            }
            level.playSound(null, pos, SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 0.6f, 1.2f);
            if (wasCold) {
                level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
                        0.6f, 1.4f);
            }
        } else {
            // The same MAX_FUEL is passed in both status messages.
            player.sendOverlayMessage(Component.translatable(
                    "message.mazusfurnaces.clay_bloomery.full_fuel",
                    ClayBloomeryBlockEntity.MAX_FUEL));
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Shared by useItemOn and useWithoutItem so both show the same ready text.
     */
    private static Component readyMessage() {
        return Component.translatable("message.mazusfurnaces.clay_bloomery.ready");
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client returns at once; every value in the status is read on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(lowerPos(state, pos)) instanceof ClayBloomeryBlockEntity furnace)) {
            return InteractionResult.CONSUME;
        }
        // Rounded to a whole number for display: 812.6 shows as 813.
        int temp = Math.round(furnace.temperature());
        BlockState lowerState = level.getBlockState(lowerPos(state, pos));
        Component msg;
        // Priority: missing tuyere, wet clay, ready bloom, too cold, then the status with or
        // without ore. Only the first match is shown.
        if (!lowerState.getValue(TUYERE)) {
            msg = Component.translatable("message.mazusfurnaces.clay_bloomery.no_tuyere");
        } else if (!lowerState.getValue(DRY)) {
            msg = Component.translatable(
                    "message.mazusfurnaces.clay_bloomery.wet", furnace.dryPercent());
        } else if (furnace.isReady()) {
            msg = readyMessage();
        } else if (furnace.tooCold()) {
            msg = furnace.coldMessage();
        } else if (furnace.hasOre()) {
            // Progress is shown as progress() * 100 / COOK_TICKS; a progress of 1200 shows 50.
            // MAX_FUEL also appears in the full_fuel message.
            msg = Component.translatable("message.mazusfurnaces.clay_bloomery.status",
                    temp, furnace.progress() * 100 / ClayBloomeryBlockEntity.COOK_TICKS,
                    furnace.fuelCount(), ClayBloomeryBlockEntity.MAX_FUEL,
                    ClayBloomeryBlockEntity.MIN_TEMPERATURE);
        } else {
            // Without ore the message drops progress and MIN_TEMPERATURE, keeping temperature and
            // fuel count against MAX_FUEL.
            msg = Component.translatable("message.mazusfurnaces.clay_bloomery.status_empty",
                    temp, furnace.fuelCount(), ClayBloomeryBlockEntity.MAX_FUEL);
        }
        player.sendOverlayMessage(msg);
        return InteractionResult.CONSUME;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // Only FACING turns; HALF and the other flags stay as they are.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that mirror gives for the current facing, applied
        // through rotate above, so again only FACING changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half gets a block entity; the upper half returns null, which is why
        // interactions go through lowerPos.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER
                ? new ClayBloomeryBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Ticks only on the server; clients get no ticker, so their effects come from animateTick
        // reading block state.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModRegistries.CLAY_BLOOMERY_BLOCK_ENTITY.get(),
                (lvl, pos, st, be) -> ClayBloomeryBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only the lower half animates, so effects are not drawn twice.
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        boolean lit = state.getValue(LIT);
        if (!lit && !state.getValue(READY)) return;
        double x = pos.getX() + 0.5;
        // Top of the upper half's opening.
        double y = pos.getY() + 1.46875;
        double z = pos.getZ() + 0.5;

        // Each call has a 3% chance of the blow sound at volume 0.4 to 0.5 and a 1.2% chance of
        // the crackle, both at pitch 0.9 to 1.1.
        if (lit) {
            if (random.nextDouble() < 0.03) {
                level.playLocalSound(x, y, z, ModRegistries.CLAY_BLOOMERY_BLOW.get(),
                        SoundSource.BLOCKS, 0.4f + random.nextFloat() * 0.1f,
                        0.9f + random.nextFloat() * 0.2f, false);
            }
            if (random.nextDouble() < 0.012) {
                level.playLocalSound(x, y, z, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.6f,
                        0.9f + random.nextFloat() * 0.2f, false);
            }
            // Without a block entity at this position the fire counts as not hot.
            boolean hot = level.getBlockEntity(pos) instanceof ClayBloomeryBlockEntity be && be.isHot();
            // Hot: 2 flames and a 1 in 3 chance of one smoke puff. Not hot: a 1 in 4 chance of one
            // flame and always 2 smoke puffs, so a cooler fire smokes more.
            int flames = hot ? 2 : random.nextInt(4) == 0 ? 1 : 0;
            int smokes = hot ? random.nextInt(3) == 0 ? 1 : 0 : 2;
            for (int i = 0; i < flames; i++) {
                // Particles are spread up to 0.1 block either way horizontally around the centre
                // and drift upward.
                level.addParticle(ParticleTypes.FLAME,
                        x + (random.nextDouble() - 0.5) * 0.2, y,
                        z + (random.nextDouble() - 0.5) * 0.2, 0, 0.03, 0);
            }
            for (int i = 0; i < smokes; i++) {
                // Each smoke puff is large with a 1 in 3 chance.
                level.addParticle(random.nextInt(3) == 0 ? ParticleTypes.LARGE_SMOKE
                                : ParticleTypes.SMOKE,
                        x + (random.nextDouble() - 0.5) * 0.2, y + 0.05,
                        z + (random.nextDouble() - 0.5) * 0.2, 0, 0.04, 0);
            }
        } else if (random.nextInt(3) == 0) {
            // A finished bloom keeps smoking lightly.
            level.addParticle(ParticleTypes.SMOKE,
                    x + (random.nextDouble() - 0.5) * 0.2, y + 0.05,
                    z + (random.nextDouble() - 0.5) * 0.2, 0, 0.03, 0);
        }
    }
}

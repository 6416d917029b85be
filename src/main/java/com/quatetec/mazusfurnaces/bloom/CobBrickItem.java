/*
 * Starts a clay bloomery build: when used on the top face of a sturdy block, a cob brick places
 * both halves of the build block, facing the player with a count of 1, and spends one brick. It
 * refuses the placement when the support, the target space or the space above cannot take it.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Plants the foot of the two-block-tall clay bloomery placeholder.
 */
public class CobBrickItem extends Item {

    public CobBrickItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only a click on a top face can start a build, and any other face passes the click on.
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        BlockPos below = context.getClickedPos();
        // The place context resolves where the lower half would go and whether that spot can be
        // replaced.
        BlockPlaceContext place = new BlockPlaceContext(context);
        BlockPos pos = place.getClickedPos();
        // The clicked block must be sturdy on top, the lower spot must take a placement, the lower
        // spot must sit below the maximum height so the upper half fits, and the block above must
        // be replaceable.
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                || !place.canPlace() || pos.getY() >= level.getMaxY()
                || !level.getBlockState(pos.above()).canBeReplaced(place)) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            // The front faces the player, pointing opposite the direction the player is looking
            // horizontally.
            Direction facing = context.getHorizontalDirection().getOpposite();
            BlockState lower = ModRegistries.CLAY_BLOOMERY_BUILD.get().defaultBlockState()
                    .setValue(ClayBloomeryBuildBlock.FACING, facing);
            // The lower half goes in first, so when the upper half is placed its partner check
            // finds a lower half below it.
            level.setBlock(pos, lower, Block.UPDATE_ALL);
            level.setBlock(pos.above(),
                    lower.setValue(ClayBloomeryBuildBlock.HALF, DoubleBlockHalf.UPPER),
                    Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.MUD_BRICKS_PLACE, SoundSource.BLOCKS, 1.0F, 0.9F);

            Player player = context.getPlayer();
            context.getItemInHand().consume(1, player);
        }
        // Both sides report success, while only the server places the blocks and spends the brick.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        // The tooltip is one grey translatable line, whatever the stack or flag.
        tooltip.accept(Component.translatable("tooltip.mazusfurnaces.cob_brick").withStyle(ChatFormatting.GRAY));
    }
}

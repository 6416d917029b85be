package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.ModAdvancements;
import com.quatetec.mazusfurnaces.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Lines a pit in natural ground: the only way to make a pit kiln. */
public class EarthLiningItem extends Item {

    public EarthLiningItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!naturalGround(level.getBlockState(pos))) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            // The clicked ground becomes the pit, its front toward the player.
            level.setBlock(pos, ModRegistries.PIT_KILN.get().defaultBlockState()
                    .setValue(PitKilnBlock.FACING, context.getHorizontalDirection().getOpposite()), Block.UPDATE_ALL);
            context.getItemInHand().consume(1, context.getPlayer());
            if (context.getPlayer() instanceof ServerPlayer player && level instanceof ServerLevel server) {
                ModAdvancements.checkAllKilns(server, pos, player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Natural terrain a pit can be dug in; the same blocks the kiln screen draws the pit's ground from. */
    private static boolean naturalGround(BlockState s) {
        return s.is(BlockTags.DIRT) || s.is(BlockTags.BASE_STONE_OVERWORLD)
                || s.is(BlockTags.BASE_STONE_NETHER) || s.is(BlockTags.SAND)
                || s.is(BlockTags.TERRACOTTA) || s.is(Blocks.GRAVEL) || s.is(Blocks.CLAY)
                || s.is(Blocks.SANDSTONE) || s.is(Blocks.RED_SANDSTONE)
                || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.PACKED_MUD)
                || s.is(Blocks.END_STONE) || s.is(Blocks.CALCITE) || s.is(Blocks.DRIPSTONE_BLOCK);
    }
}

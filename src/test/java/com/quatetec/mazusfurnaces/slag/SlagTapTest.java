/*
 * Tests a slag tap that draws sulfur slag from an iron charge furnace's byproduct slot.
 * FurnaceSite builds a hot furnace, tap() places the tap by using its item on the block below, and
 * TestGame.tick advances the world. One test covers the tap's block-state flags, its refusal of
 * inserted items, and emptying it through a hopper and an empty hand. The other covers the
 * temperature threshold and that only a tap facing the furnace draws.
 */
package com.quatetec.mazusfurnaces.slag;

import static com.quatetec.mazusfurnaces.FurnaceSite.LEVEL;
import static com.quatetec.mazusfurnaces.FurnaceSite.PLAYER;
import static com.quatetec.mazusfurnaces.TestGame.tick;
import static com.quatetec.mazusfurnaces.TestGame.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.FurnaceSite;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SlagTapTest {

    /**
     * A stack of the mod's sulfur slag, used both as furnace byproduct and as the item a hopper
     * tries to push into the tap.
     */
    private static ItemStack slag(int count) {
        return new ItemStack(ModRegistries.SULFUR_SLAG.get(), count);
    }

    /** The player, turned that way, places a tap at the position; it faces where the player looks. */
    private static SlagTapBlockEntity tap(BlockPos pos, float yRot) {
        // In Minecraft, yaw 0 looks south (+Z), 90 west and -90 east; the tap takes the player's
        // facing, which the first test checks as EAST for -90.
        PLAYER.setYRot(yRot);
        use(new ItemStack(ModRegistries.SLAG_TAP_ITEM.get()), pos.below());
        return (SlagTapBlockEntity) LEVEL.getBlockEntity(pos);
    }

    @Test
    void drawsSlagInBatchesForHoppersAndTheHand() {
        // The furnace cooks two raw iron on charcoal, with four sulfur slag each.
        ChargeFurnaceBlockEntity furnace = FurnaceSite.ironFurnace(8100, 1100);
        furnace.setItem(0, new ItemStack(Items.RAW_IRON, 2));
        furnace.setItem(8, new ItemStack(Items.CHARCOAL));
        // Cooking before the tap exists makes eight slag, four per raw iron; after the next 100
        // ticks the tap holds four, the furnace keeps four, and LEVEL reads 1.
        tick(300);
        BlockPos pos = new BlockPos(8099, 65, 0);
        SlagTapBlockEntity tap = tap(pos, -90);
        tick(100);
        BlockState state = LEVEL.getBlockState(pos);
        assertEquals(Direction.EAST, state.getValue(SlagTapBlock.FACING));
        assertTrue(state.getValue(SlagTapBlock.LIT) && state.getValue(SlagTapBlock.FLOWING));
        assertEquals(1, state.getValue(SlagTapBlock.LEVEL));
        assertEquals(4, tap.slag());
        assertEquals(4, furnace.getItem(ChargeFurnaceBlockEntity.SLOT_BYPRODUCT).getCount());
        // Nothing goes in; a hopper below pulls one slag out.
        assertEquals(3, HopperBlockEntity.addItem(null, tap, slag(3), Direction.UP).getCount());
        LEVEL.setBlock(pos.below(), Blocks.HOPPER.defaultBlockState(), 3);
        // One tick lets the new hopper pull a single slag, leaving three in the tap.
        tick(1);
        assertEquals(1, ((Container) LEVEL.getBlockEntity(pos.below())).getItem(0).getCount());
        // An empty hand takes the rest.
        PLAYER.getInventory().clearContent();
        use(ItemStack.EMPTY, pos);
        assertEquals(0, tap.slag());
        assertEquals(3, PLAYER.getInventory().getItem(0).getCount());
        assertEquals(0, LEVEL.getBlockState(pos).getValue(SlagTapBlock.LEVEL));
    }

    @Test
    void drawsOnlyFromAHotFurnaceItFaces() {
        ChargeFurnaceBlockEntity furnace = FurnaceSite.ironFurnace(8110, SlagTapBlockEntity.DEFAULT_MIN_TEMPERATURE - 1);
        furnace.setItem(ChargeFurnaceBlockEntity.SLOT_BYPRODUCT, slag(2));
        // Yaw 0 turns this tap south, toward z 0; the tap at x 8109 turns west with yaw 90, away
        // from x 8110.
        SlagTapBlockEntity facing = tap(new BlockPos(8110, 65, -1), 0);
        SlagTapBlockEntity away = tap(new BlockPos(8109, 65, 0), 90);
        // One degree below the threshold, the furnace gives nothing and the facing tap stays
        // unlit.
        tick(100);
        assertEquals(0, facing.slag());
        assertFalse(LEVEL.getBlockState(facing.getBlockPos()).getValue(SlagTapBlock.LIT));
        // Hot, the facing tap takes the two there are (less than a batch); the other takes none.
        FurnaceSite.heat(furnace, SlagTapBlockEntity.DEFAULT_MIN_TEMPERATURE + 100);
        tick(100);
        assertEquals(2, facing.slag());
        assertEquals(0, away.slag());
        assertTrue(furnace.getItem(ChargeFurnaceBlockEntity.SLOT_BYPRODUCT).isEmpty());
    }
}

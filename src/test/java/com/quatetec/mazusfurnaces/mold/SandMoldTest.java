package com.quatetec.mazusfurnaces.mold;

import static com.quatetec.mazusfurnaces.FurnaceSite.LEVEL;
import static com.quatetec.mazusfurnaces.FurnaceSite.PLAYER;
import static com.quatetec.mazusfurnaces.TestGame.tick;
import static com.quatetec.mazusfurnaces.TestGame.use;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.FurnaceSite;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SandMoldTest {

    /** A hot iron furnace with the bars in its output slot and a sand mold west of it, its menu open. */
    private static SandMoldBlockEntity mold(ChargeFurnaceBlockEntity furnace, ItemStack bars) {
        furnace.setItem(ChargeFurnaceBlockEntity.SLOT_RESULT, bars);
        BlockPos pos = furnace.getBlockPos().relative(Direction.WEST);
        use(new ItemStack(ModRegistries.SAND_MOLD_ITEM.get()), pos.below());
        use(ItemStack.EMPTY, pos);
        assertTrue(PLAYER.containerMenu instanceof SandMoldMenu);
        return (SandMoldBlockEntity) LEVEL.getBlockEntity(pos);
    }

    private static void click(int... buttons) {
        for (int button : buttons) PLAYER.handleContainerButtonClick(PLAYER.containerMenu.containerId, button);
    }

    private static List<Item> dropped(BlockPos pos) {
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                .map(entity -> entity.getItem().getItem()).toList();
    }

    @Test
    void shapesPoursCoolsAndDeliversTheCast() {
        ChargeFurnaceBlockEntity furnace = FurnaceSite.ironFurnace(8000, 1500);
        SandMoldBlockEntity mold = mold(furnace, new ItemStack(Items.IRON_INGOT, 7));
        BlockPos pos = mold.getBlockPos();
        // A shovel: one metal cell over two cells marked with a carried stick.
        click(SandMoldMenu.BUTTON_DIG_ALL);
        assertEquals(9, MoldRecipes.bars(mold.cells()));
        click(SandMoldMenu.BUTTON_FILL_ALL, 0);
        PLAYER.containerMenu.setCarried(new ItemStack(Items.STICK));
        click(3, 6);
        PLAYER.containerMenu.setCarried(ItemStack.EMPTY);
        assertTrue(mold.preview().is(Items.IRON_SHOVEL));
        click(SandMoldMenu.BUTTON_POUR);
        assertEquals(6, furnace.getItem(9).getCount());
        tick(SandMoldBlockEntity.HOT_TICKS);
        assertEquals(List.of(Items.STICK, Items.STICK), mold.needed());
        use(new ItemStack(Items.STICK, 5), pos);
        assertEquals(3, PLAYER.getMainHandItem().getCount());
        assertTrue(dropped(pos).contains(Items.IRON_SHOVEL));

        // Stamping a held bucket shapes its pattern; the cooled bucket goes to an empty hand.
        use(new ItemStack(Items.BUCKET), pos);
        assertArrayEquals(new String[] {"#", "", "#", "", "#", "", "", "", ""}, mold.cells());
        click(SandMoldMenu.BUTTON_POUR);
        tick(SandMoldBlockEntity.HOT_TICKS);
        use(ItemStack.EMPTY, pos);
        assertTrue(dropped(pos).contains(Items.BUCKET));
        // Auto-pour casts the next one into the hopper below.
        LEVEL.setBlock(pos.below(), Blocks.HOPPER.defaultBlockState(), 3);
        click(SandMoldMenu.BUTTON_AUTO_ON);
        tick(20 + SandMoldBlockEntity.HOT_TICKS);
        click(SandMoldMenu.BUTTON_AUTO_OFF);
        assertTrue(furnace.getItem(9).isEmpty());
        assertTrue(((Container) LEVEL.getBlockEntity(pos.below())).getItem(0).is(Items.BUCKET));
    }

    @Test
    void refusesWhatCannotPourAndRefundsABrokenCast() {
        ChargeFurnaceBlockEntity furnace = FurnaceSite.ironFurnace(8010, 1083);
        SandMoldBlockEntity mold = mold(furnace, new ItemStack(Items.COPPER_INGOT, 4));
        // Sand-mold recipes come first and the furnace's metal is preferred: one cell casts copper nuggets.
        use(new ItemStack(Items.GOLD_NUGGET), mold.getBlockPos());
        assertEquals(9, mold.preview().getCount());
        assertTrue(mold.preview().is(Items.COPPER_NUGGET));
        // Below copper's pour temperature (one degree of slack) nothing pours.
        click(SandMoldMenu.BUTTON_POUR);
        assertEquals(4, furnace.getItem(9).getCount());
        FurnaceSite.heat(furnace, 1084);
        // A pattern with no recipe, and a helmet needing five bars of the four, pour nothing.
        click(SandMoldMenu.BUTTON_FILL_ALL, 0, 4, SandMoldMenu.BUTTON_POUR);
        click(SandMoldMenu.BUTTON_FILL_ALL, 0, 1, 2, 3, 5);
        assertTrue(mold.preview().is(Items.COPPER_HELMET));
        click(SandMoldMenu.BUTTON_POUR);
        assertEquals(4, furnace.getItem(9).getCount());
        // The ingot-shaped cell pours; breaking the hot mold gives the bar back, not the cast.
        click(SandMoldMenu.BUTTON_FILL_ALL, 4, SandMoldMenu.BUTTON_POUR);
        assertEquals(3, furnace.getItem(9).getCount());
        PLAYER.gameMode.destroyBlock(mold.getBlockPos());
        List<Item> drops = dropped(mold.getBlockPos());
        assertTrue(drops.contains(Items.COPPER_INGOT) && drops.contains(ModRegistries.SAND_MOLD_ITEM.get()));
        assertFalse(drops.contains(Items.COPPER_NUGGET));
    }
}

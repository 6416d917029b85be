/*
 * Drives pit kilns and clay kilns with the shared test player. Each test builds a kiln with an
 * item, fills slots directly or by shift-click, and ticks the server. It then checks temperature,
 * output, wear, the lid animation and the drops. `player` moves the first player beside a spot and
 * empties its inventory, so inventory slot numbers in the tests count from empty. `pitKiln` and
 * `clayKiln` build a kiln and open its menu. KilnRecipeTest reuses these helpers.
 */
package com.quatetec.mazusfurnaces.kiln;

import static com.quatetec.mazusfurnaces.TestGame.tick;
import static com.quatetec.mazusfurnaces.TestGame.use;
import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class KilnTest {

    static ServerPlayer player(BlockPos near) {
        // Every caller gets this same player object, so tests share its position, inventory and
        // open menu.
        ServerPlayer player = TestGame.server().getPlayerList().getPlayers().get(0);
        player.setPos(near.getX() + 2.5, near.getY(), near.getZ() + 0.5);
        player.getInventory().clearContent();
        return player;
    }

    static Stream<ItemStack> drops(ServerLevel level, BlockPos pos, Item item) {
        // Counts item entities within two blocks of pos's block box that hold the given item.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(s -> s.is(item));
    }

    /** Lines a pit in dirt at pos and opens the pit kiln's menu. */
    static KilnMenu pitKiln(ServerPlayer player, BlockPos pos) {
        player.level().setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        // Earth lining used on dirt turns the block into a pit kiln, checked before the menu is
        // opened.
        use(new ItemStack(ModRegistries.EARTH_LINING.get()), pos);
        assertTrue(player.level().getBlockState(pos).is(ModRegistries.PIT_KILN.get()));
        use(ItemStack.EMPTY, pos);
        // The empty-hand use must have opened a KilnMenu. assertInstanceOf returns the menu
        // already cast.
        return assertInstanceOf(KilnMenu.class, player.containerMenu);
    }

    @Test
    void pitKilnFiresClayIntoBricksWithFuelUpTo700() {
        BlockPos pos = new BlockPos(4000, 64, 0);
        ServerLevel level = TestGame.server().overworld();
        ServerPlayer player = player(pos);
        KilnMenu menu = pitKiln(player, pos);
        // The pit kiln's fuel slot refuses coal but takes sticks.
        assertFalse(menu.getSlot(1).mayPlace(new ItemStack(Items.COAL)));
        assertTrue(menu.getSlot(1).mayPlace(new ItemStack(Items.STICK)));
        menu.getSlot(0).set(new ItemStack(Items.CLAY_BALL, 4));
        menu.getSlot(1).set(new ItemStack(Items.OAK_LOG, 8));
        // Given 1200 ticks, the kiln is lit and held at 700, the oak log's fuel maximum, with
        // bricks in the output.
        tick(1200);
        assertTrue(menu.isLit());
        assertEquals(700, menu.getTemperature());
        assertTrue(menu.getSlot(2).getItem().is(Items.BRICK));
        // The lid opens while the player looks inside, and closes after (the client's ticker).
        PitKilnBlockEntity kiln = (PitKilnBlockEntity) level.getBlockEntity(pos);
        // The client ticker is called by hand on the server's block entity. With the menu still
        // open, the lid starts to open.
        PitKilnBlockEntity.clientTick(level, pos, level.getBlockState(pos), kiln);
        assertTrue(kiln.getLidOpenness(1) > 0);
        player.closeContainer();
        tick(1);
        // After the close and a server tick, twenty client ticks bring the lid fully shut.
        for (int i = 0; i < 20; i++) PitKilnBlockEntity.clientTick(level, pos, level.getBlockState(pos), kiln);
        assertEquals(0, kiln.getLidOpenness(1));

        player.gameMode.destroyBlock(pos);
        assertTrue(level.getBlockState(pos).isAir());
        // Breaking the kiln leaves air and returns exactly one earth lining.
        assertEquals(1, drops(level, pos, ModRegistries.EARTH_LINING.get()).count());
    }

    /** Places a clay kiln from the stack on stone at pos and opens its menu from the upper half. */
    static KilnMenu clayKiln(ServerPlayer player, BlockPos pos, ItemStack kiln) {
        ServerLevel level = player.level();
        // The kiln item is used on the stone under pos. Its lower half stands at pos and its upper
        // half at pos.above(), where the menu is opened.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        use(kiln, pos.below());
        assertTrue(level.getBlockState(pos.above()).is(ModRegistries.CLAY_KILN.get()));
        use(ItemStack.EMPTY, pos.above());
        return assertInstanceOf(KilnMenu.class, player.containerMenu);
    }

    @Test
    void clayKilnWearsPastItsSafeHeatUnlessLinedAndCrumbles() {
        BlockPos pos = new BlockPos(4010, 64, 0);
        ServerLevel level = TestGame.server().overworld();
        ServerPlayer player = player(pos);
        KilnMenu menu = clayKiln(player, pos, new ItemStack(ModRegistries.CLAY_KILN_ITEM.get()));
        // Shift-clicks put clay into the input, lava into the fuel slot and the lining into its slot.
        player.getInventory().setItem(9, new ItemStack(Items.CLAY_BALL, 64));
        player.getInventory().setItem(10, new ItemStack(Items.LAVA_BUCKET));
        player.getInventory().setItem(11, new ItemStack(ModRegistries.OBSIDIAN_LINING.get()));
        // Menu slots 4 to 6 hold what inventory slots 9 to 11 hold. Each shift-click sends that
        // stack to its own kiln slot.
        for (int slot = 4; slot < 7; slot++) player.handleContainerClick(menu.containerId, slot, 0, ClickType.QUICK_MOVE);
        tick(1000);
        // The obsidian lining raises the maximum to 1800. Lava brings the kiln to 1600 in 1000
        // ticks, with no wear while lined.
        assertEquals(1800, menu.spec().maxTemperature());
        assertEquals(1600, menu.getTemperature());
        assertEquals(0, menu.getWear());
        assertTrue(menu.getSlot(1).getItem().is(Items.BUCKET));
        // The lining cannot be taken out while the kiln is lit.
        assertFalse(menu.getSlot(3).mayPickup(player));
        player.handleContainerClick(menu.containerId, 2, 0, ClickType.QUICK_MOVE);
        // Shift-clicking the output puts the bricks in inventory slot 8 and leaves experience orbs
        // near the kiln.
        assertTrue(player.getInventory().getItem(8).is(Items.BRICK));
        assertFalse(level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(4)).isEmpty());

        // Water puts the fire out, the lining comes out, and lava then wears the kiln.
        player.getInventory().setItem(10, new ItemStack(Items.WATER_BUCKET));
        // The empty bucket has to leave the fuel slot first, so the water bucket from inventory
        // slot 10 (menu slot 5) can go in.
        player.handleContainerClick(menu.containerId, 1, 0, ClickType.QUICK_MOVE); // the empty bucket out
        player.handleContainerClick(menu.containerId, 5, 0, ClickType.QUICK_MOVE);
        tick(1);
        assertFalse(menu.isLit());
        // With the fire out, the lining comes out, and the maximum falls back to 1200.
        player.handleContainerClick(menu.containerId, 3, 0, ClickType.QUICK_MOVE);
        assertEquals(1200, menu.spec().maxTemperature());
        menu.getSlot(1).set(new ItemStack(Items.LAVA_BUCKET));
        tick(500);
        assertTrue(menu.isLit());
        float wear = menu.getWear();
        // Unlined and fed lava, the kiln picks up wear within 500 ticks.
        assertTrue(wear > 0);

        // The broken kiln's item keeps the wear, and the kiln placed from it goes on to crumble.
        player.closeContainer();
        // Breaking the upper half removes both halves. Only the lower half drops the kiln item.
        player.gameMode.destroyBlock(pos.above());
        assertTrue(level.getBlockState(pos).isAir());
        List<ItemStack> items = drops(level, pos, ModRegistries.CLAY_KILN_ITEM.get()).toList();
        assertEquals(1, items.size()); // from the lower half only
        ItemStack item = items.get(0);
        BlockPos next = pos.offset(4, 0, 0);
        // The copy keeps the dropped item's wear, which the newly placed kiln shows at once.
        menu = clayKiln(player, next, item.copy());
        assertEquals(wear, menu.getWear());
        menu.getSlot(0).set(new ItemStack(Items.CLAY_BALL, 64));
        menu.getSlot(1).set(new ItemStack(Items.LAVA_BUCKET));
        // Over 7000 ticks on lava, the worn kiln crumbles: both halves turn to air, no kiln item
        // drops, and clay balls do.
        tick(7000);
        assertTrue(level.getBlockState(next).isAir() && level.getBlockState(next.above()).isAir());
        assertEquals(0, drops(level, next, ModRegistries.CLAY_KILN_ITEM.get()).count());
        assertTrue(drops(level, next, Items.CLAY_BALL).count() > 0);
    }
}

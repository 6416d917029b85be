/*
 * Takes charcoal mounds through their life with a separate server player made on the shared
 * overworld: placing, loading logs, lighting, sealing, cooling and raking, then breaking,
 * self-repair, overburning, opening early and the large mound's log limit. The system property set
 * before each test and cleared after it is in force only while these tests run, and rain is
 * switched off after each one. State is read from the blocks' PART, PHASE and SMOKE values and
 * from the mound block entity's counts.
 */
package com.quatetec.mazusfurnaces.charcoal;

import static com.quatetec.mazusfurnaces.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CharcoalMoundTest {
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        level = TestGame.server().overworld();
        player = new ServerPlayer(level, "i5");
        System.setProperty("mazusfurnaces.moundSpeed", "100");
    }

    @AfterEach
    void stop() {
        System.clearProperty("mazusfurnaces.moundSpeed");
        level.setRaining(false);
    }

    /**
     * The hit is the top centre of pos on its up face; sneak is set on every call, so a use
     * without sneak never inherits an earlier one.
     */
    private void use(BlockPos pos, ItemStack stack, boolean sneak) {
        player.setShiftKeyDown(sneak);
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false));
    }

    /**
     * For the small mound the tests treat the returned position as part 0; for the large mound
     * part 0 is one block south of it.
     */
    private BlockPos place(Item mound, int x) {
        BlockPos pos = new BlockPos(x, 64, 0);
        use(pos, new ItemStack(mound), false);
        return pos;
    }

    private CharcoalMoundBlockEntity mound(BlockPos pos) {
        return (CharcoalMoundBlockEntity) level.getBlockEntity(pos);
    }

    private BlockState state(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /**
     * Adds counts over every inventory slot, so output split across stacks is all counted.
     */
    private int held(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    private int dropped(BlockPos pos, Item item) {
        int n = 0;
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)))
            if (e.getItem().is(item)) n += e.getItem().getCount();
        return n;
    }

    @Test
    void moundRunsFromLoadingToRaking() {
        BlockPos pos = place(ModRegistries.CHARCOAL_MOUND_ITEM.get(), 5000);
        for (int p = 0; p < 4; p++)
            assertEquals(p, state(ModRegistries.CHARCOAL_MOUND.get().partPos(pos, Direction.NORTH, p))
                    .getValue(CharcoalMoundBlock.PART));
        ItemStack logs = new ItemStack(Items.OAK_LOG, 12);
        // Without sneaking, a use on a neighbouring part loads a single log.
        use(pos.relative(Direction.EAST), logs, false);
        assertEquals(1, mound(pos).logCount());
        // Sneaking loads the rest of the stack: 11 more, reaching 12.
        use(pos, logs, true);
        assertEquals(12, mound(pos).logCount());
        assertTrue(logs.isEmpty());
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        use(pos, flint, false);
        assertEquals(MoundPhase.LIT, state(pos).getValue(CharcoalMoundBlock.PHASE));
        assertEquals(1, flint.getDamageValue());
        int yellow = 0;
        // Ticks one at a time until smoke reaches 2, counting ticks at smoke 1 to prove that stage
        // is passed through, not skipped.
        while (state(pos).getValue(CharcoalMoundBlock.SMOKE) < 2) {
            tick(1);
            if (state(pos).getValue(CharcoalMoundBlock.SMOKE) == 1) yellow++;
        }
        assertTrue(yellow > 0);
        ItemStack shovel = new ItemStack(Items.IRON_SHOVEL);
        use(pos, shovel, false);
        assertEquals(MoundPhase.SEALED, state(pos).getValue(CharcoalMoundBlock.PHASE));
        assertEquals(12, mound(pos).charredLogs());
        // 84 burn ticks, 28 to cool: rain halves that
        level.setRaining(true);
        tick(14);
        assertEquals(0, state(pos).getValue(CharcoalMoundBlock.SMOKE));
        use(pos, shovel, false);
        assertEquals(MoundPhase.OPEN, state(pos).getValue(CharcoalMoundBlock.PHASE));
        for (int i = 0; i < 4; i++) use(pos, shovel, false);
        assertEquals(MoundPhase.EMPTY, state(pos).getValue(CharcoalMoundBlock.PHASE));
        // Twelve logs yield 48, with each charcoal block item counted as four, so the total holds
        // however the output was split.
        assertEquals(48, held(Items.CHARCOAL) + 4 * held(ModRegistries.CHARCOAL_BLOCK_ITEM.get()));
    }

    @Test
    void breakingSpillsOnceAndMasterRestoresParts() {
        CharcoalMoundBlock block = ModRegistries.CHARCOAL_MOUND.get();
        BlockPos pos = place(ModRegistries.CHARCOAL_MOUND_ITEM.get(), 5010);
        use(pos, new ItemStack(Items.OAK_LOG, 5), true);
        BlockPos part3 = block.partPos(pos, Direction.NORTH, 3);
        // Flag 2 removes part 3 without notifying neighbours; the 20 ticks after let the mound put
        // it back.
        level.setBlock(part3, Blocks.AIR.defaultBlockState(), 2);
        tick(20);
        assertEquals(3, state(part3).getValue(CharcoalMoundBlock.PART));
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // Breaking part 1 rather than part 0, with an empty hand, still clears all four parts.
        player.gameMode.destroyBlock(block.partPos(pos, Direction.NORTH, 1));
        for (int p = 0; p < 4; p++) assertTrue(state(block.partPos(pos, Direction.NORTH, p)).isAir());
        assertEquals(5, dropped(pos, Items.OAK_LOG));
        assertEquals(1, dropped(pos, ModRegistries.CHARCOAL_MOUND_ITEM.get()));
        // a blocked spot breaks the whole mound instead
        pos = place(ModRegistries.CHARCOAL_MOUND_ITEM.get(), 5020);
        // Stone in part 2's spot cannot be replaced, so within the ticks the whole mound goes and
        // only its item drops.
        level.setBlock(block.partPos(pos, Direction.NORTH, 2), Blocks.STONE.defaultBlockState(), 2);
        tick(20);
        assertTrue(state(pos).isAir());
        assertEquals(1, dropped(pos, ModRegistries.CHARCOAL_MOUND_ITEM.get()));
    }

    @Test
    void overburningLosesAllAndWarmEmbersBurnHalf() {
        BlockPos pos = place(ModRegistries.CHARCOAL_MOUND_ITEM.get(), 5030);
        use(pos, new ItemStack(Items.OAK_LOG, 1), false);
        ItemStack torch = new ItemStack(Items.TORCH);
        use(pos, torch, false);
        assertEquals(1, torch.getCount());
        tick(86); // 62 burn ticks: 140 % is tick 87
        assertEquals(3, state(pos).getValue(CharcoalMoundBlock.SMOKE));
        // This tick crosses the overburn point: the mound empties and its one log is lost.
        tick(1);
        assertEquals(MoundPhase.EMPTY, state(pos).getValue(CharcoalMoundBlock.PHASE));
        assertEquals(0, mound(pos).logCount());

        pos = place(ModRegistries.CHARCOAL_MOUND_ITEM.get(), 5040);
        use(pos, new ItemStack(Items.OAK_LOG, 8), true);
        ItemStack charge = new ItemStack(Items.FIRE_CHARGE, 2);
        use(pos, charge, false);
        assertEquals(1, charge.getCount());
        while (state(pos).getValue(CharcoalMoundBlock.SMOKE) < 1) tick(1);
        ItemStack shovel = new ItemStack(Items.IRON_SHOVEL);
        use(pos, shovel, false);
        // Opening as soon as smoke reaches 1 leaves both charcoal and unburnt wood.
        int charcoal = mound(pos).charcoalCount();
        assertTrue(charcoal > 0 && mound(pos).woodCount() > 0);
        use(pos, shovel, false); // still warm
        assertEquals(3, state(pos).getValue(CharcoalMoundBlock.SMOKE));
        tick(60);
        assertEquals(MoundPhase.OPEN, state(pos).getValue(CharcoalMoundBlock.PHASE));
        assertEquals(0, state(pos).getValue(CharcoalMoundBlock.SMOKE));
        // Integer division, so an odd count such as 7 leaves 3.
        assertEquals(charcoal / 2, mound(pos).charcoalCount());
        int wood = mound(pos).woodCount();
        for (int i = 0; i < 4; i++) use(pos, shovel, false);
        assertEquals(MoundPhase.EMPTY, state(pos).getValue(CharcoalMoundBlock.PHASE));
        assertEquals(charcoal / 2, held(Items.CHARCOAL));
        assertEquals(wood, held(Items.OAK_LOG));
    }

    @Test
    void largeMoundTakesLogsUpToItsCapacity() {
        BlockPos clicked = place(ModRegistries.LARGE_CHARCOAL_MOUND_ITEM.get(), 5050);
        BlockPos pos = clicked.relative(Direction.SOUTH);
        assertEquals(0, state(pos).getValue(CharcoalMoundBlock.PART));
        // The first full stack goes in through the west neighbour while sneaking.
        use(pos.relative(Direction.WEST), new ItemStack(Items.OAK_LOG, 64), true);
        ItemStack logs = new ItemStack(Items.OAK_LOG, 64);
        use(pos, logs, true);
        assertEquals(64, mound(pos).logCount());
        // Already at its 64-log capacity, the mound refuses the second stack whole.
        assertEquals(64, logs.getCount());
    }
}

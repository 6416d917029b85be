/*
 * Drives world behaviour through the shared server and its first player: vanilla furnaces refused
 * or replaced in new chunks, the crafting-grid advancement, straw from grass and wood chips from
 * logs. Each test works at its own x coordinates, so blocks and items from one test stay outside
 * the boxes another searches. Results are read from block states, chat messages, advancement
 * progress and item entities. Config values and the player's hand or menu are put back afterwards
 * so later tests start from the same state.
 */
package com.quatetec.mazusfurnaces;

import static com.quatetec.mazusfurnaces.TestGame.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.kiln.ClayKilnBlock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class WorldJobsTest {

    private final MinecraftServer server = TestGame.server();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = server.getPlayerList().getPlayers().get(0);

    /**
     * Static and package-visible so other tests can use it; getOrStartProgress gives a not-done
     * record, not null, for an advancement the player never touched.
     */
    static boolean done(ServerPlayer player, String name) {
        return player.getAdvancements().getOrStartProgress(
                player.level().getServer().getAdvancements().get(MazusFurnaces.id(name))).isDone();
    }

    /**
     * Sums stack counts, not entities, in a box one block wider than pos; around x 9040 and 9044
     * the boxes span 9039 to 9042 and 9043 to 9046, so they do not overlap.
     */
    private int dropped(BlockPos pos, Item item) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                .filter(entity -> entity.getItem().is(item)).mapToInt(entity -> entity.getItem().getCount()).sum();
    }

    /** J20: a furnace is refused unless ALLOWED; new chunks' furnaces are replaced; the stone ring. */
    @Test
    void vanillaFurnacesAreRefusedReplacedAndMissed() {
        BlockPos furnace = new BlockPos(9000, 64, 0);
        level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_CLIENTS);
        assertEquals(InteractionResult.FAIL, use(ItemStack.EMPTY, furnace));
        assertEquals(Component.translatable("gui.mazusfurnaces.vanilla_furnace"), player.messages().getLast().text());
        assertTrue(done(player, "vanilla_furnace"));
        // The current mode is kept so the finally block restores it even when the assertion fails.
        Object mode = CommonConfig.VANILLA_FURNACE.get();
        try {
            CommonConfig.set("vanillaFurnace", "ALLOWED");
            assertNotEquals(InteractionResult.FAIL, use(ItemStack.EMPTY, furnace));
        } finally {
            CommonConfig.set("vanillaFurnace", mode);
        }

        BlockPos kiln = new BlockPos(9024, 64, 4), bloomery = kiln.offset(2, 0, 0), bricks = kiln.offset(4, 0, 0);
        // 9024 >> 4 is chunk x 564, which covers x 9024 to 9039, so the kiln, bloomery and bricks
        // spots all fall in this chunk at chunk z 0.
        level.generateChunk(9024 >> 4, 0, Map.of(kiln, Blocks.FURNACE.defaultBlockState(),
                bloomery, Blocks.BLAST_FURNACE.defaultBlockState(),
                bricks, Blocks.FURNACE.defaultBlockState(), bricks.above(), Blocks.STONE.defaultBlockState()));
        // Stacked pairs, queued lower furnace first and upper first: each becomes one kiln.
        BlockPos lowerFirst = kiln.offset(0, 0, 16), upperFirst = lowerFirst.offset(2, 0, 0);
        // LinkedHashMap keeps insertion order, which sets the order the four furnaces are queued
        // in.
        Map<BlockPos, BlockState> stacked = new LinkedHashMap<>();
        for (BlockPos pos : List.of(lowerFirst, lowerFirst.above(), upperFirst.above(), upperFirst)) {
            stacked.put(pos, Blocks.FURNACE.defaultBlockState());
        }
        // The stacked pairs sit at z 20, inside chunk z 1, which covers z 16 to 31.
        level.generateChunk(9024 >> 4, 1, stacked);
        // One level tick lets the queued replacements run before the checks.
        level.tick();
        for (BlockPos pos : List.of(kiln, lowerFirst, upperFirst)) {
            assertEquals(ModRegistries.CLAY_KILN.get().defaultBlockState(), level.getBlockState(pos));
            assertEquals(DoubleBlockHalf.UPPER, level.getBlockState(pos.above()).getValue(ClayKilnBlock.HALF));
        }
        assertTrue(level.getBlockState(bloomery).is(ModRegistries.BLOOMERY.get()));
        assertTrue(level.getBlockState(bricks).is(Blocks.BRICKS));

        player.containerMenu = new CraftingMenu(1, player.getInventory());
        // Slots 1 to 9 are the 3×3 grid, with 0 the result, so leaving out slot 5 lays cobblestone
        // on every square but the middle.
        for (int slot : new int[] {1, 2, 3, 4, 6, 7, 8, 9}) {
            player.containerMenu.getSlot(slot).set(new ItemStack(Items.COBBLESTONE));
        }
        // The advancement is checked only after ten server ticks have run.
        for (int i = 0; i < 10; i++) server.tickServer();
        assertTrue(done(player, "missing_something"));
        // Closing the menu returns the player to the inventory menu for later tests.
        player.closeContainer();
    }

    /** J21: grass broken with a hoe drops straw; broken by hand it does not. */
    @Test
    void grassBrokenWithAHoeDropsStraw() {
        BlockPos hoed = new BlockPos(9040, 64, 0), plucked = new BlockPos(9044, 64, 0);
        level.setBlock(hoed, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(plucked, Blocks.FERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_HOE));
        player.gameMode.destroyBlock(hoed);
        // The hand is emptied before the fern is broken, so only the hoed grass can be credited
        // with straw.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.gameMode.destroyBlock(plucked);
        assertEquals(1, dropped(hoed, ModRegistries.STRAW.get()));
        assertEquals(0, dropped(plucked, ModRegistries.STRAW.get()));
    }

    /** J22: an axe on an oak log drops four wood chips and lets the use go on; a pickaxe drops none. */
    @Test
    void axeOnALogDropsWoodChips() {
        BlockPos chopped = new BlockPos(9050, 64, 0), picked = new BlockPos(9054, 64, 0);
        level.setBlock(chopped, Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(picked, Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);
        assertEquals(InteractionResult.PASS, use(new ItemStack(Items.IRON_AXE), chopped));
        use(new ItemStack(Items.IRON_PICKAXE), picked);
        assertEquals(4, dropped(chopped, ModRegistries.WOOD_CHIPS.get()));
        assertEquals(0, dropped(picked, ModRegistries.WOOD_CHIPS.get()));
        // Empties the hand that use left holding the pickaxe.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}

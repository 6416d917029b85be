/*
 * Works the clay bloomery and the stone bloomery end to end through the shared server's first
 * player: building from cob bricks, drying, smelting a charge into a bloom, rain, each bellows
 * tier, a clogging run, and a lower part with no room above. Each test builds on fresh stone at
 * its own x, so dropped items are counted only near that spot. A fixed fuel table and yaw are set
 * before each test; the table is cleared and the inventory emptied after it, and configs changed
 * inside a test are restored in finally blocks.
 */
package com.quatetec.mazusfurnaces.bloom;

import static com.quatetec.mazusfurnaces.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.RainFire;
import com.quatetec.mazusfurnaces.ServerConfig;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.api.ClayBloomeryBuiltEvent;
import com.quatetec.mazusfurnaces.client.SparkParticle;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceMenu;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J10-J13: the clay bloomery, the bellows and the stone bloomery, driven as a player drives them. */
class BloomeryJobsTest {
    private final ServerLevel level = TestGame.server().overworld();
    private final ServerPlayer player = TestGame.server().getPlayerList().getPlayers().get(0);

    @BeforeEach
    void fuels() {
        // The fuel table is issue 4's data; these two stand in for it, inside the bloomeries' window.
        KilnFuel.setTable(Map.of(Items.COAL, new KilnFuel(1600, 1150, 1f), Items.CHARCOAL, new KilnFuel(1600, 1150, 1f)));
        player.setYRot(0); // looking south, so what the player places faces north
    }

    @AfterEach
    void reset() {
        // Null clears the table set before the test, so no other test inherits these two fuels.
        KilnFuel.setTable(null);
        player.getInventory().clearContent();
    }

    private InteractionResult use(BlockPos pos, Direction face, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Each use is made from two and a half blocks south of the target, so every use comes from
        // the same side whatever block is aimed at.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** Places the item on stone at x and gives the lower half's position. */
    private BlockPos place(int x, Item item) {
        BlockPos ground = new BlockPos(x, 64, 0);
        // Flag 3 updates neighbours and clients, giving the placement a sturdy stone top to build
        // on.
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.SUCCESS, use(ground, Direction.UP, new ItemStack(item)));
        return ground.above();
    }

    private int dropped(BlockPos pos, Item item) {
        int count = 0;
        // A margin of 1.5 blocks from the lower half also reaches items dropped from the upper
        // half and in front of it.
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5))) {
            if (entity.getItem().is(item)) count += entity.getItem().getCount();
        }
        return count;
    }

    @Test
    void cobBricksBuildAClayBloomeryThatDries() {
        List<Player> built = new ArrayList<>();
        // The listener records each player the build event reports, so the later check proves it
        // fired once, for this player.
        ClayBloomeryBuiltEvent.EVENT.register(built::add);
        ItemStack bricks = new ItemStack(ModRegistries.COB_BRICK.get(), 12);
        BlockPos pos = place(6000, ModRegistries.COB_BRICK.get());
        // place already laid the first brick, so 11 of these 12 uses add one each to reach 12 and
        // the last is refused, leaving 1 in the stack.
        for (int i = 0; i < 12; i++) use(pos.above(), Direction.NORTH, bricks);
        assertEquals(12, level.getBlockState(pos).getValue(ClayBloomeryBuildBlock.BRICKS));
        assertEquals(1, bricks.getCount()); // the 13th is refused
        use(pos, Direction.NORTH, new ItemStack(ModRegistries.TUYERE.get()));
        assertFalse(level.getBlockState(pos.above()).getValue(ClayBloomeryBlock.DRY));
        assertEquals(List.of(player), built);
        // Exactly DRY_TICKS server ticks are enough for both halves to turn dry.
        tick(ClayBloomeryBlockEntity.DRY_TICKS);
        assertTrue(level.getBlockState(pos).getValue(ClayBloomeryBlock.DRY));
        assertTrue(level.getBlockState(pos.above()).getValue(ClayBloomeryBlock.DRY));

        // A build needs the sturdy top of a block, and a placeholder broken by either half gives
        // back every brick laid, once.
        BlockPos grass = new BlockPos(6006, 64, 0);
        level.setBlock(grass, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        // Short grass has no sturdy top, so the brick is refused and the stack keeps its one
        // brick.
        assertEquals(InteractionResult.FAIL, use(grass, Direction.UP, bricks));
        BlockPos other = place(6003, ModRegistries.COB_BRICK.get());
        use(other, Direction.NORTH, bricks);
        player.gameMode.destroyBlock(other.above());
        assertTrue(level.getBlockState(other).isAir());
        // Two bricks, the one from place and the one laid by hand, counted once although both
        // halves go.
        assertEquals(2, dropped(other, ModRegistries.COB_BRICK.get()));
    }

    @Test
    void clayBloomerySmeltsAnOreChargeIntoABloom() {
        BlockPos pos = place(6010, ModRegistries.CLAY_BLOOMERY_ITEM.get());
        use(pos, Direction.NORTH, new ItemStack(ModRegistries.TUYERE.get()));
        use(pos, Direction.NORTH, new ItemStack(Items.RAW_IRON));
        ItemStack coal = new ItemStack(Items.COAL, 6);
        for (int i = 0; i < 6; i++) use(pos, Direction.NORTH, coal);
        assertEquals(2, coal.getCount()); // four pieces wait at most
        ClayBloomeryBlockEntity bloomery = (ClayBloomeryBlockEntity) level.getBlockEntity(pos);
        // Ticks until the bloom is ready, capped at 4000, so a bloomery that never finishes fails
        // the assertion below instead of hanging.
        for (int i = 0; i < 4000 && !bloomery.isReady(); i++) level.tick();
        assertTrue(level.getBlockState(pos).getValue(ClayBloomeryBlock.READY));

        // Sparks are counted on the client before the break, so the comparison sees only the
        // twenty the bloom adds.
        long sparks = Minecraft.getInstance().particleEngine.particles().stream().filter(SparkParticle.class::isInstance).count();
        player.gameMode.destroyBlock(pos.above());
        assertEquals(sparks + 20, Minecraft.getInstance().particleEngine.particles().stream()
                .filter(SparkParticle.class::isInstance).count()); // the bloom's sparks fly on the client
        assertEquals(1, dropped(pos, Items.IRON_INGOT));
        assertEquals(ClayBloomeryBlockEntity.SLAG_WITH_COAL, dropped(pos, ModRegistries.SULFUR_SLAG.get()));
        assertEquals(1, dropped(pos, Items.COAL)); // the piece still waiting
        assertEquals(1, dropped(pos, ModRegistries.TUYERE.get()));
    }

    @Test
    void rainPutsTheClayBloomeryOutOnlyWhenConfigured() {
        // The configured rain setting is saved so the finally block can put it back.
        boolean configured = RainFire.enabled();
        BlockPos pos = place(6050, ModRegistries.CLAY_BLOOMERY_ITEM.get());
        use(pos, Direction.NORTH, new ItemStack(ModRegistries.TUYERE.get()));
        ItemStack charcoal = new ItemStack(Items.CHARCOAL, 2);
        use(pos, Direction.NORTH, charcoal);
        use(pos, Direction.NORTH, charcoal);
        ClayBloomeryBlockEntity bloomery = (ClayBloomeryBlockEntity) level.getBlockEntity(pos);
        try {
            level.setRaining(true);
            ServerConfig.set("rainPutsOutFires", false);
            int messages = player.messages().size();
            use(pos, Direction.NORTH, new ItemStack(Items.CHARCOAL));
            assertEquals(messages, player.messages().size()); // no rain warning while rain puts out nothing
            tick(2);
            assertTrue(bloomery.isBurning());
            ServerConfig.set("rainPutsOutFires", true);
            // Turning the setting on during the burn puts the fire out within two ticks.
            tick(2);
            assertFalse(bloomery.isBurning());
            assertEquals(2, bloomery.fuelCount()); // the waiting pieces do not catch in the rain
        } finally {
            level.setRaining(false);
            ServerConfig.set("rainPutsOutFires", configured);
        }
    }

    @Test
    void bellowsOfEachTierPumpTheBloomery() {
        BlockPos pos = place(6020, ModRegistries.CLAY_BLOOMERY_ITEM.get());
        ItemStack hand = new ItemStack(ModRegistries.HAND_BELLOWS.get());
        use(pos, Direction.NORTH, hand); // no tuyere yet: nothing is spent
        assertEquals(0, hand.getDamageValue());
        use(pos, Direction.NORTH, new ItemStack(ModRegistries.TUYERE.get()));
        for (int i = 0; i < 4; i++) use(pos, Direction.NORTH, new ItemStack(Items.CHARCOAL));
        ClayBloomeryBlockEntity bloomery = (ClayBloomeryBlockEntity) level.getBlockEntity(pos);
        // One tick after four charcoal are in, the unpumped ceiling reads 1100.
        tick(1);
        assertEquals(1100, bloomery.ceiling());

        use(pos.above(), Direction.NORTH, hand);
        use(pos.above(), Direction.NORTH, hand); // on cooldown
        // Only the first use costs durability; the second meets the cooldown the first set.
        assertEquals(1, hand.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(hand));
        assertEquals(1100 + BellowsTier.HAND.bonus(), bloomery.ceiling());

        // The bellows block goes on the side clockwise of the front and turns to face the tuyere.
        BlockPos side = pos.relative(Direction.EAST);
        level.setBlock(side.below(), Blocks.STONE.defaultBlockState(), 3);
        use(side.below(), Direction.UP, new ItemStack(ModRegistries.BELLOWS_ITEM.get()));
        // The front faces north, so clockwise is east, and from the east side the tuyere lies
        // west.
        assertEquals(Direction.WEST, level.getBlockState(side).getValue(BellowsBlock.FACING));
        use(side, Direction.UP, ItemStack.EMPTY);
        // The iron tier's bonus replaces the hand tier's rather than adding to it: 1100 plus the
        // iron bonus alone.
        assertEquals(1100 + BellowsTier.IRON.bonus(), bloomery.ceiling());

        level.setBlock(side, Blocks.AIR.defaultBlockState(), 3);
        // With the block gone, IRON.ticks() ticks let the last iron pumping run out.
        tick(BellowsTier.IRON.ticks());
        assertFalse(bloomery.isPumped());
        // The steam bellows is placed only after this check confirms the bloomery is already at
        // its start temperature.
        assertTrue(bloomery.temperature() >= SteamBellowsBlockEntity.startTemperature());
        use(side.below(), Direction.UP, new ItemStack(ModRegistries.STEAM_BELLOWS_ITEM.get()));
        tick(1);
        assertEquals(BellowsTier.STEAM, bloomery.pumpTier());
        assertEquals(1100 + BellowsTier.STEAM.bonus(), bloomery.ceiling());
    }

    @Test
    void stoneBloomeryRunsItsRecipesUntilSlagClogsIt() {
        BlockPos pos = place(6030, ModRegistries.BLOOMERY_ITEM.get());
        assertTrue(level.getBlockState(pos.above()).is(ModRegistries.BLOOMERY.get()));
        level.setBlock(pos.relative(Direction.EAST).below(), Blocks.STONE.defaultBlockState(), 3);
        use(pos.relative(Direction.EAST).below(), Direction.UP, new ItemStack(ModRegistries.BELLOWS_ITEM.get()));

        use(pos.above(), Direction.UP, ItemStack.EMPTY);
        // Using the upper half with an empty hand opened the charge furnace menu.
        ChargeFurnaceMenu menu = (ChargeFurnaceMenu) player.containerMenu;
        menu.setCarried(new ItemStack(Items.RAW_IRON, 20));
        player.handleContainerClick(menu.containerId, 0, 0, ClickType.PICKUP);
        menu.setCarried(new ItemStack(Items.CHARCOAL, 10));
        player.handleContainerClick(menu.containerId, 8, 0, ClickType.PICKUP);
        // An empty carried stack after both pickup clicks means slot 0 took all 20 raw iron and
        // slot 8 all 10 charcoal.
        assertTrue(menu.getCarried().isEmpty());

        ChargeFurnaceBlockEntity furnace = (ChargeFurnaceBlockEntity) level.getBlockEntity(pos);
        use(pos.relative(Direction.EAST), Direction.UP, ItemStack.EMPTY);
        assertTrue(menu.isPumping());
        for (int i = 0; i < 8000 && !level.getBlockState(pos).getValue(StoneBloomeryBlock.READY); i++) level.tick();
        assertTrue(menu.hasBellows());
        // Each raw iron gives an ingot and 4 slag; past 60 slag the tower is clogged and stops.
        assertEquals(64, furnace.slag());
        // 16 ingots × 4 slag = 64; after 15 the slag stood at 60, not past the limit, so the 16th
        // still ran and pushed it to 64.
        assertEquals(16, furnace.getItem(ChargeFurnaceBlockEntity.SLOT_RESULT).getCount());
        tick(600);
        // Six hundred more ticks change nothing: slot 0 still holds 20 − 16 = 4 raw iron.
        assertEquals(4, furnace.getItem(0).getCount());

        // A player with room for part of the slag takes that part; the rest drops in front of the mouth.
        for (int slot = 0; slot < 35; slot++) player.getInventory().setItem(slot, new ItemStack(Items.DIRT, 64));
        // Dirt fills main slots 0 to 34, so the only room is 64 − 24 = 40 in slot 35: of the 64
        // slag, 40 go to the player and 24 drop.
        player.getInventory().setItem(35, new ItemStack(ModRegistries.SULFUR_SLAG.get(), 24));
        use(pos, Direction.NORTH, new ItemStack(Items.DIRT, 64));
        assertEquals(64, player.getInventory().getItem(35).getCount());
        assertEquals(24, dropped(pos.relative(Direction.NORTH), ModRegistries.SULFUR_SLAG.get()));
        assertEquals(0, furnace.slag());

        // Breaking the upper half removes the lower too and gives back one bloomery item.
        player.gameMode.destroyBlock(pos.above());
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(1, dropped(pos, ModRegistries.BLOOMERY_ITEM.get()));
    }

    @Test
    void aLegacyBloomeryWithNoRoomAboveIsDroppedWhenUsed() {
        BlockPos pos = new BlockPos(6040, 65, 0);
        level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        // A lone lower part with stone right above has no room for an upper half, so using it
        // turns it into a dropped item.
        level.setBlock(pos, ModRegistries.BLOOMERY.get().defaultBlockState().setValue(StoneBloomeryBlock.PART, 0), 3);
        assertEquals(InteractionResult.CONSUME, use(pos, Direction.NORTH, ItemStack.EMPTY));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(1, dropped(pos, ModRegistries.BLOOMERY_ITEM.get()));
    }
}

/*
 * Drives the charge furnaces through the running test game: each test places a furnace as the
 * joined player, fills its slots, advances game ticks and checks results, drops, sounds and
 * experience. Every test works at its own x position, so furnaces from different tests never meet
 * in the shared overworld. Each test runs with its own fuel table, set before it and cleared
 * after, together with the player's menu and inventory. Tests that switch to the test recipe pack
 * raise a flag, so the teardown reloads the normal recipes. A test item that implements the
 * furnace-product interface shows how the furnace merges, slags and heats another mod's product.
 */
package com.quatetec.mazusfurnaces.charge;

import static com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity.SLOT_BYPRODUCT;
import static com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity.SLOT_RESULT;
import static com.quatetec.mazusfurnaces.TestGame.tick;
import static com.quatetec.mazusfurnaces.TestGame.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.api.FurnaceProduct;
import com.quatetec.mazusfurnaces.api.IronProduct;
import com.quatetec.mazusfurnaces.bloom.ClayBloomeryBlockEntity;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J14-J17: iron furnace, nether forge, recycling and furnace products (area x 7000-7999). */
class ChargeFurnaceTest {

    /** Another mod's furnace product: bars, slag and temperature in its custom data. */
    private static final Item PIECE;

    static {
        // Registered once, when the class loads, under a test namespace; the same id goes into
        // both the registry and the item's properties.
        Identifier id = Identifier.fromNamespaceAndPath("mazusfurnaces_test", "piece");
        PIECE = Registry.register(BuiltInRegistries.ITEM, id,
                new Piece(new Item.Properties().stacksTo(1).setId(ResourceKey.create(Registries.ITEM, id))));
    }

    private final MinecraftServer server = TestGame.server();
    private final Item IRON = ModRegistries.IRON_FURNACE_ITEM.get();
    private final ServerLevel level = server.overworld();
    /**
     * The first joined player of the test game acts for every placement and click; it is shared by
     * all tests, so reset clears its menu and inventory.
     */
    private final ServerPlayer player = server.getPlayerList().getPlayers().get(0);

    /**
     * The two fuels differ only in their second value, and that difference is what lets the fire
     * charge light the nether forge when charcoal does not.
     */
    @BeforeEach
    void fuels() {
        // A fuel table of their own keeps these tests apart from the shipped fuel values; restored after.
        KilnFuel.setTable(Map.of(Items.CHARCOAL, new KilnFuel(4000, 1200, 5f),
                Items.FIRE_CHARGE, new KilnFuel(4000, 1700, 5f)));
    }

    @AfterEach
    void reset() {
        KilnFuel.setTable(null);
        player.closeContainer();
        player.getInventory().clearContent();
        // Only a test that loaded the test pack triggers the reload, so the other tests skip its
        // cost and later tests see the shipped recipes again.
        if (TestGame.testRecipes) {
            TestGame.testRecipes = false;
            TestGame.reload();
        }
    }

    @Test
    void ironFurnacePlacesCooksFullLoadsOpensItsDoorAndTakesTheLining() {
        BlockPos pos = new BlockPos(7000, 64, 0);
        ChargeFurnaceBlockEntity furnace = place(IRON, pos);
        Direction facing = level.getBlockState(pos).getValue(ChargeFurnaceBlock.FACING);
        // Part 7 is found from the master's position and facing; opening the menu from it rather
        // than from the master shows that any part leads to the master's block entity.
        BlockPos top = ChargeFurnaceBlock.partPos(pos, facing, 7);
        assertEquals(7, level.getBlockState(top).getValue(ChargeFurnaceBlock.PART));

        // Any part opens the menu; the door opens with it.
        use(ItemStack.EMPTY, top);
        ChargeFurnaceMenu menu = assertInstanceOf(ChargeFurnaceMenu.class, player.containerMenu);
        assertTrue(menu.isFor(furnace));
        assertTrue(played(SoundEvents.IRON_DOOR_OPEN));
        tick(1);
        // The door's openness advances in the client ticker, so after one server tick that ticker
        // is called by hand on this block entity.
        ChargeFurnaceBlockEntity.clientTick(level, pos, level.getBlockState(pos), furnace);
        assertTrue(furnace.getDoorOpenness(1) > 0);
        // Shift-clicks: the lining into its slot, the fuel into its cell.
        assertEquals(KilnSpec.IRON_FURNACE, furnace.spec());
        quickMove(menu, new ItemStack(ModRegistries.OBSIDIAN_LINING.get()));
        assertEquals(KilnSpec.IRON_FURNACE_UPGRADED, furnace.spec());
        furnace.removeItem(ChargeFurnaceBlockEntity.SLOT_UPGRADE, 1);
        quickMove(menu, new ItemStack(Items.CHARCOAL));
        // Slots 0 to 7 hold the grid's first eight raw iron; the charcoal moved in by the
        // shift-click sits in the fuel cell.
        for (int slot = 0; slot < 8; slot++) furnace.setItem(slot, new ItemStack(Items.RAW_IRON));
        tick(1);
        assertTrue(furnace.isLit());
        // The spent fuel's cell takes a ninth raw iron: the full grid cooks in one go, once at 1100 °C.
        furnace.setItem(ChargeFurnaceBlockEntity.SLOT_PREFERRED_FUEL, new ItemStack(Items.RAW_IRON));
        // After 141 ticks the furnace is still below 1100 °C and nothing has come out, so items do
        // not cook one by one before the heat is reached; after 391 ticks all nine are done
        // together.
        tick(140);
        assertTrue(furnace.temperature() < 1100);
        assertTrue(furnace.getItem(SLOT_RESULT).isEmpty());
        tick(250);
        assertEquals(9, furnace.getItem(SLOT_RESULT).getCount());
        assertTrue(furnace.getItem(0).isEmpty());
        assertEquals(Items.IRON_INGOT, furnace.getItem(SLOT_RESULT).getItem());
        // Shift-clicking the result hands over 9 x 0.7 experience.
        player.handleContainerClick(menu.containerId, SLOT_RESULT, 0, ClickType.QUICK_MOVE);
        // The nine ingots go to player inventory slot 8.
        assertEquals(9, player.getInventory().getItem(8).getCount());
        // 9 × 0.7 = 6.3 experience; orbs carry whole points, so the check only asks for at least 6
        // within five blocks.
        assertTrue(level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(5)).stream()
                .mapToInt(ExperienceOrb::getValue).sum() >= 6);

        player.closeContainer();
        assertTrue(played(SoundEvents.IRON_DOOR_CLOSE));
        // Breaking any part removes all eight and drops one furnace.
        player.gameMode.destroyBlock(top);
        for (int part = 0; part < 8; part++) {
            assertTrue(level.getBlockState(ChargeFurnaceBlock.partPos(pos, facing, part)).isAir());
        }
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3));
        // Exactly one furnace item among the drops, although eight blocks were removed.
        assertEquals(1, drops.stream().filter(e -> e.getItem().is(IRON)).count());
    }

    @Test
    void netherForgeBurnsOnlyHotFuelsAndMakesNetherite() {
        ChargeFurnaceBlockEntity forge = place(ModRegistries.NETHER_FORGE_ITEM.get(), new BlockPos(7010, 64, 0));
        forge.setItem(0, new ItemStack(Items.NETHERITE_SCRAP, 4));
        forge.setItem(1, new ItemStack(Items.GOLD_INGOT, 4));
        // Charcoal alone in slot 8 leaves the forge unlit after a tick.
        forge.setItem(8, new ItemStack(Items.CHARCOAL));
        tick(1);
        assertFalse(forge.isLit());
        // The fire charge goes into grid slot 7; after 800 ticks the charcoal in slot 8 still
        // counts 1, so only the fire charge burned.
        forge.setItem(7, new ItemStack(Items.FIRE_CHARGE));
        tick(800);
        assertEquals(Items.NETHERITE_INGOT, forge.getItem(SLOT_RESULT).getItem());
        assertTrue(forge.getItem(0).isEmpty() && forge.getItem(1).isEmpty());
        assertEquals(1, forge.getItem(8).getCount());
    }

    @Test
    void wornIronPiecesRecycleByTheirDurability() {
        ChargeFurnaceBlockEntity furnace = place(IRON, new BlockPos(7020, 64, 0));
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        // Damage 150 on the iron pickaxe's 250 leaves 100 durability, which is 40% of the whole.
        pickaxe.setDamageValue(150);
        furnace.setItem(0, pickaxe);
        furnace.setItem(1, new ItemStack(Items.CHAINMAIL_HELMET));
        furnace.setItem(8, new ItemStack(Items.CHARCOAL));
        // Waits up to 1000 level ticks; if the result never appears, the assertions below fail
        // instead of the loop hanging.
        tickUntil(() -> !furnace.getItem(SLOT_RESULT).isEmpty());
        // 27 units at 100 of 250 durability: 10 units, one ingot and one nugget.
        assertEquals(Items.IRON_INGOT, furnace.getItem(SLOT_RESULT).getItem());
        assertEquals(1, furnace.getItem(SLOT_RESULT).getCount());
        // The leftover below nine units lands in the byproduct slot as nuggets: 10 units give one
        // ingot and one nugget.
        assertEquals(1, furnace.getItem(SLOT_BYPRODUCT).getCount());
        tickUntil(() -> furnace.getItem(1).isEmpty());
        // The whole chainmail helmet: 15 units, one more ingot and six more nuggets.
        assertEquals(2, furnace.getItem(SLOT_RESULT).getCount());
        assertEquals(7, furnace.getItem(SLOT_BYPRODUCT).getCount());
    }

    @Test
    void furnaceProductsMergeTakeSlagHeatAndReplaceTheBloomeryIron() throws ReflectiveOperationException {
        // The test pack supplies the nugget recipe whose output is the test Piece.
        loadTestRecipes();
        ChargeFurnaceBlockEntity furnace = place(IRON, new BlockPos(7030, 64, 0));
        furnace.setItem(0, new ItemStack(Items.IRON_NUGGET, 2));
        furnace.setItem(8, new ItemStack(Items.CHARCOAL));
        tick(600);
        // Two crafts merged into one piece; the sulfur slag went into it, not into the byproduct slot.
        ItemStack piece = furnace.getItem(SLOT_RESULT);
        // A fresh piece counts one bar, so merging two crafts gives 2.
        assertEquals(2, Piece.get(piece, "bars"));
        assertEquals(4, Piece.get(piece, "slag"));
        assertTrue(furnace.getItem(SLOT_BYPRODUCT).isEmpty());
        // heat() in Piece stores the target it is given, so the stored value must be within 20 of
        // the furnace's current temperature.
        assertEquals(Math.round(furnace.temperature()), Piece.get(piece, "temperature"), 20);

        // The bloomery's iron: a ready clay bloomery gives the replacement.
        BlockPos bloomery = new BlockPos(7035, 64, 0);
        level.setBlock(bloomery, ModRegistries.CLAY_BLOOMERY.get().defaultBlockState(), 3);
        ClayBloomeryBlockEntity entity = (ClayBloomeryBlockEntity) level.getBlockEntity(bloomery);
        try {
            // From here on, bloomery iron is taken from this supplier, so the ready bloomery below
            // drops a Piece.
            IronProduct.replace(() -> PIECE);
            CompoundTag saved = entity.saveWithoutMetadata(server.registryAccess());
            // Ready is forced through a save and load of the block entity's tag instead of running
            // a whole smelt.
            saved.putBoolean("Ready", true);
            entity.loadWithComponents(TagValueInput.create(server.registryAccess(), saved));
            assertTrue(entity.isReady());
            assertEquals(PIECE, entity.takeDrops(level).get(0).getItem());
        } finally {
            IronProduct.replace(() -> Items.IRON_INGOT);
            var replaced = IronProduct.class.getDeclaredField("replaced");
            replaced.setAccessible(true);
            replaced.setBoolean(null, false);
        }
    }

    @Test
    void recipeRulesPinnedFuelSeparateSlotsAndSameProduct() {
        loadTestRecipes();
        // Gold with charcoal burning: the recipe pinned to charcoal wins over the unpinned one.
        ChargeFurnaceBlockEntity pinned = place(IRON, new BlockPos(7040, 64, 0));
        pinned.setItem(0, new ItemStack(Items.GOLD_INGOT));
        pinned.setItem(8, new ItemStack(Items.CHARCOAL));
        // Separate slots: two copper in one slot is one unit short; one each in two slots cooks.
        ChargeFurnaceBlockEntity separate = place(IRON, new BlockPos(7050, 64, 0));
        separate.setItem(0, new ItemStack(Items.COPPER_INGOT, 2));
        separate.setItem(8, new ItemStack(Items.CHARCOAL, 2));
        // The output holds another product: raw iron waits.
        ChargeFurnaceBlockEntity full = place(IRON, new BlockPos(7060, 64, 0));
        full.setItem(0, new ItemStack(Items.RAW_IRON));
        full.setItem(8, new ItemStack(Items.CHARCOAL));
        full.setItem(SLOT_RESULT, new ItemStack(Items.GOLD_INGOT));
        // Two ingredients that both take iron ingots: one ingot can't count for both.
        ChargeFurnaceBlockEntity doubled = place(IRON, new BlockPos(7070, 64, 0));
        doubled.setItem(0, new ItemStack(Items.IRON_INGOT));
        doubled.setItem(8, new ItemStack(Items.CHARCOAL));
        // One run of 600 ticks advances all four furnaces at once, since they sit in the same
        // level.
        tick(600);
        assertTrue(doubled.getItem(SLOT_RESULT).isEmpty());
        assertEquals(1, doubled.getItem(0).getCount());
        assertEquals(Items.COPPER_INGOT, pinned.getItem(SLOT_RESULT).getItem());
        // With no recipe it can cook, the furnace never lit, so its charcoal is not spent.
        assertFalse(separate.isLit());
        assertTrue(separate.getItem(SLOT_RESULT).isEmpty());
        assertEquals(1, full.getItem(0).getCount());

        // One copper moves to slot 1, leaving one in each slot, which the separate-slot rule asks
        // for.
        separate.setItem(1, separate.removeItem(0, 1));
        // With an iron ingot already in the output, the raw iron's ingot can stack onto it: 1 + 1
        // gives 2.
        full.setItem(SLOT_RESULT, new ItemStack(Items.IRON_INGOT));
        tick(600);
        assertEquals(Items.GOLD_INGOT, separate.getItem(SLOT_RESULT).getItem());
        assertTrue(separate.getItem(0).isEmpty() && separate.getItem(1).isEmpty());
        assertEquals(2, full.getItem(SLOT_RESULT).getCount());
    }

    /** Loads the test pack's recipes (src/test/resources) only while a test here needs them. */
    private void loadTestRecipes() {
        TestGame.testRecipes = true;
        TestGame.reload();
        // The fuel table is set again after the reload, so the test fuel values stay in force.
        fuels();
    }

    /** Places the furnace's item on stone as the player, facing north; returns the master's block entity. */
    private ChargeFurnaceBlockEntity place(Item item, BlockPos pos) {
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // The player stands three and a half blocks south of the spot; yaw 180 turns them to face
        // north.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
        player.setYRot(180);
        use(new ItemStack(item), pos.below());
        // Returns the block entity at the placed position, which is the master for a multi-block
        // furnace.
        return (ChargeFurnaceBlockEntity) level.getBlockEntity(pos);
    }

    /** Shift-clicks the stack from the player's first inventory row into the open furnace menu. */
    private void quickMove(ChargeFurnaceMenu menu, ItemStack stack) {
        player.getInventory().setItem(9, stack);
        // Relies on the menu's player slots starting right after the container's slots with the
        // first inventory row, so index containerSize() is player inventory slot 9.
        player.handleContainerClick(menu.containerId, menu.kind().containerSize(), 0, ClickType.QUICK_MOVE);
    }

    private void tickUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) level.tick();
    }

    private boolean played(Object sound) {
        // Compares sound events by identity against every sound the level has recorded.
        return level.playedSounds().stream().anyMatch(s -> s.sound() == sound);
    }

    /** Another mod's furnace product for J17. */
    private static final class Piece extends Item implements FurnaceProduct {
        Piece(Item.Properties properties) {
            super(properties);
        }

        /**
         * A missing key reads as 0, except "bars", which reads as 1, so an untouched piece counts
         * as one bar.
         */
        static int get(ItemStack stack, String key) {
            return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(key, key.equals("bars") ? 1 : 0);
        }

        private static void set(ItemStack stack, String key, int value) {
            // The stored tag is copied, changed and written back as new custom data, so every key
            // already on the stack is kept.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putInt(key, value);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        public int bars(ItemStack stack) { return get(stack, "bars"); }
        public int maxBars() { return 4; }
        /**
         * An empty output always accepts; otherwise the target must be a Piece and the bars
         * together may not pass 4, so 2 + 2 merges and 3 + 2 does not.
         */
        public boolean canMerge(ItemStack stack, ItemStack other) { return stack.isEmpty() || stack.is(this) && bars(stack) + bars(other) <= 4; }
        public ItemStack merge(ItemStack stack, ItemStack other, float temperature, Level level) {
            // Into an empty output the incoming piece is copied unchanged; onto an existing one
            // only the bar count is summed, and the existing piece's other keys stay.
            ItemStack merged = stack.isEmpty() ? other.copy() : stack.copy();
            if (!stack.isEmpty()) set(merged, "bars", bars(stack) + bars(other));
            return merged;
        }
        public void addSlag(ItemStack stack, int amount) { set(stack, "slag", slag(stack) + amount); }
        public int slag(ItemStack stack) { return get(stack, "slag"); }
        /**
         * Jumps straight to the target whatever the elapsed ticks, and always reports true.
         */
        public boolean heat(ItemStack stack, float target, int elapsedTicks, long now) { setTemperature(stack, target, now); return true; }
        public void setTemperature(ItemStack stack, float celsius, long now) { set(stack, "temperature", Math.round(celsius)); }
    }
}

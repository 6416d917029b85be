/*
 * Checks the client's screens, HUD, tooltips and config formatting on the client joined to the
 * test game. Each test opens a screen or aims at a block, extracts the render state into a
 * GuiGraphicsExtractor, and compares the recorded "text", "item", "blit", "fill" and "button"
 * lines with expected positions and colours. Server ticks are run so that synced values such as
 * temperature, recipes and drying progress reach the client menu. Panel corners are computed as
 * (480 − width) / 2 and (270 − height) / 2 with integer division, matching a centred panel. Each
 * test uses its own coordinates, and the client screen is cleared after every test.
 */
package com.quatetec.mazusfurnaces.client;

import static com.quatetec.mazusfurnaces.TestGame.use;
import static org.junit.jupiter.api.Assertions.*;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.TestGame;
import com.quatetec.mazusfurnaces.bloom.ClayBloomeryBlock;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceMenu;
import com.quatetec.mazusfurnaces.kiln.KilnMenu;
import com.quatetec.mazusfurnaces.mold.SandMoldBlockEntity;
import com.quatetec.mazusfurnaces.mold.SandMoldMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client's screens, HUD and tooltips, drawn into the recorder on a client synced from the server. */
class ClientScreensTest {
    private final MinecraftServer server = TestGame.server();
    private final Minecraft mc = Minecraft.getInstance();

    /** The joined player, the JVM's client, stands near the position with an empty inventory. */
    private ServerPlayer client(BlockPos near) {
        // Moves the player two and a half blocks east of the position and empties the inventory,
        // so slot contents and drawn items start from a known state.
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        player.setPos(near.getX() + 2.5, near.getY(), near.getZ() + 0.5);
        player.getInventory().clearContent();
        return player;
    }

    @AfterEach
    void leave() {
        // Clears the open screen, so the next test starts with none.
        mc.setScreen(null);
    }

    private static List<String> draw(Screen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        // The screen ticks once before drawing, so state read in tick is current for the frame.
        screen.tick();
        screen.extractRenderState(g, mouseX, mouseY, 0);
        // When anything was hovered, only the tooltip lines come back, so a hover check can
        // compare the whole list.
        return g.tooltip().isEmpty() ? g.lines() : g.tooltip();
    }

    private static void click(Screen screen, int x, int y, boolean shift) {
        // Button 0 is the left mouse button; the shift flag selects the shift-click paths.
        screen.mouseClicked(new MouseButtonEvent(x, y, 0, shift), false);
    }

    /** J28, J7, J34: a clay kiln opened on the server: synced readout, lining slot at (188, 7), recipe clicks, heat rate. */
    @Test
    void kilnScreenShowsSyncedHeatAndPlacesRecipes() {
        BlockPos pos = new BlockPos(10000, 64, 0);
        ServerPlayer player = client(pos);
        player.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(ModRegistries.CLAY_KILN_ITEM.get()), pos.below());
        // The kiln opens from the block above the placed one.
        use(ItemStack.EMPTY, pos.above());
        KilnMenu served = (KilnMenu) player.containerMenu;
        served.getSlot(1).set(new ItemStack(Items.COAL, 4));
        player.getInventory().setItem(9, new ItemStack(Items.CLAY_BALL, 8));
        // Forty server ticks let the coal heat the kiln and let the menu sync to the client.
        for (int i = 0; i < 40; i++) server.tickServer();
        KilnMenu menu = assertInstanceOf(KilnMenu.class, mc.player.containerMenu);
        KilnScreen screen = new KilnScreen(menu, mc.player.getInventory(), Component.literal("Clay Kiln"));
        mc.setScreen(screen);
        // 212 × 178 panel: left = 134, top = 46.
        int left = (480 - 212) / 2, top = (270 - 178) / 2;
        List<String> lines = draw(screen, 0, 0);
        assertTrue(served.getTemperature() > 0);
        assertTrue(lines.contains("text '" + ClientConfig.format(served.getTemperature()) + "' "
                + (left + 141) + "," + (top + menu.inputY() + 3) + " #ffe8e2d8"), lines::toString);
        assertTrue(lines.contains("item minecraft:clay_ball x8 " + (left + 19) + "," + (top + 96)));
        // Hovering two pixels inside the lining slot at (188, 7) returns just its tooltip.
        assertEquals(List.of("Lining: raises the maximum temperature"), draw(screen, left + 190, top + 9));

        // The recipe tab lists the synced recipes; a click puts one clay in the input, shift the rest.
        click(screen, left - 20, top + 40, false);
        // The prefix "item minecraft:brick x1 " is 24 characters long, so substring(24) leaves
        // "x,y" of the drawn brick.
        String[] brick = draw(screen, 0, 0).stream().filter(l -> l.startsWith("item minecraft:brick x1 ")).findFirst()
                .orElseThrow().substring(24).split(",");
        int x = Integer.parseInt(brick[0]), y = Integer.parseInt(brick[1]);
        click(screen, x, y, false);
        assertEquals(1, served.getSlot(0).getItem().getCount());
        click(screen, x, y, true);
        // A shift-click moves all eight clay balls from the player's inventory into the input.
        assertEquals(8, served.getSlot(0).getItem().getCount());
        click(screen, 221 - 20, top + 40, false);
        // Hot enough for the clay, the heat tab draws the Speed value in the panel's text colour.
        for (int i = 0; i < 400; i++) server.tickServer();
        click(screen, left - 20, top + 10, false);
        assertTrue(draw(screen, 0, 0).stream().anyMatch(l -> l.matches("text '\\d\\.\\d\\dx' .* #ffe8e2d8")));
        click(screen, 221 - 20, top + 10, false);

        // Coal's rate comes from the fuel table in force; clay is not a fuel, so there is no
        // tooltip line at all.
        assertEquals("Heat rate: 1.5", TabbedKilnScreen.heatRateTooltip(new ItemStack(Items.COAL)).getString());
        assertNull(TabbedKilnScreen.heatRateTooltip(new ItemStack(Items.CLAY_BALL)));
        player.closeContainer();
    }

    /** J29: the bloomery draws the tower with its readouts; the iron furnace its arrow and big output slot. */
    @Test
    void chargeFurnaceScreenDrawsTowerAndGridLayouts() {
        client(new BlockPos(10100, 64, 0));
        // The menu is built on the client alone with container id 1, so no server block is needed.
        ChargeFurnaceMenu tower = ModRegistries.BLOOMERY_MENU.get().create(1, mc.player.getInventory());
        // Data slot 4 feeds the temperature readout, drawn as "1150 °C" at (left + 135, top + 46).
        tower.setData(4, 1150);
        mc.setScreen(new ChargeFurnaceScreen(tower, mc.player.getInventory(), Component.literal("Bloomery")));
        List<String> lines = draw(mc.gui.screen(), 0, 0);
        assertTrue(lines.contains("text '1150 °C' " + (134 + 135) + "," + (46 + 46) + " #ffe8e2d8"), lines::toString);
        assertTrue(lines.stream().noneMatch(l -> l.contains("art_arrow_empty")));

        ChargeFurnaceMenu grid = ModRegistries.IRON_FURNACE_MENU.get().create(2, mc.player.getInventory());
        mc.setScreen(new ChargeFurnaceScreen(grid, mc.player.getInventory(), Component.literal("Iron Furnace")));
        // 174 pixels tall: top = 48.
        int left = (480 - ChargeFurnaceScreen.WIDTH) / 2, top = (270 - 174) / 2;
        lines = draw(mc.gui.screen(), 0, 0);
        assertTrue(lines.contains("blit mazusfurnaces:textures/gui/art_arrow_empty.png " + (left + 105) + "," + (top + 37) + " 24x16 uv 0,0"));
        // The big output slot is a 26 × 26 fill from (133, 32) to (159, 58).
        assertTrue(lines.contains("fill " + (left + 133) + "," + (top + 32) + " " + (left + 159) + "," + (top + 58) + " #ff1c1c20"));
        assertTrue(lines.stream().noneMatch(l -> l.contains("bloomery_dome")));
    }

    /** J30: the sand mold screen's cells and tools send their ids to the server's mold. */
    @Test
    void sandMoldScreenSendsCellsAndTools() {
        BlockPos pos = new BlockPos(10400, 64, 0);
        ServerPlayer player = client(pos);
        player.level().setBlock(pos, ModRegistries.SAND_MOLD.get().defaultBlockState(), 3);
        player.getInventory().setItem(9, new ItemStack(Items.STICK));
        use(ItemStack.EMPTY, pos);
        // One server tick carries the opened menu to the client.
        server.tickServer();
        SandMoldBlockEntity mold = (SandMoldBlockEntity) player.level().getBlockEntity(pos);
        SandMoldMenu menu = assertInstanceOf(SandMoldMenu.class, mc.player.containerMenu);
        assertEquals(pos, menu.pos());
        Screen screen = assertInstanceOf(SandMoldScreen.class, mc.gui.screen());
        // 240 × 185 panel: left = 120, top = 42 after integer division.
        int left = (480 - 240) / 2, top = (270 - 185) / 2;
        List<String> lines = draw(screen, 0, 0);
        assertTrue(lines.contains("button 'Pour' " + (left + 82) + "," + (top + 35) + " 68x16 inactive"));
        assertTrue(lines.contains("button 'Dig all' " + (left + 82) + "," + (top + 52) + " 68x16"));

        // This click lands one cell right and one down from cell 0's click and marks index 4 with
        // "#".
        click(screen, left + 37, top + 45, false);
        assertEquals("#", mold.cells()[4]);
        server.tickServer();
        // After a tick the dug cell is drawn as an 18-pixel fill in the dug colour.
        assertTrue(draw(screen, 0, 0).contains("fill " + (left + 32) + "," + (top + 40) + " " + (left + 50) + "," + (top + 58) + " #ff3d3120"));
        // The click falls inside the "Dig all" button, which clears the cell again.
        click(screen, left + 90, top + 55, false);
        assertEquals("", mold.cells()[4]);
        // With dig off an empty-handed click sends nothing, one carrying a stick marks the cell; the checkbox turns
        // auto-pour on.
        click(screen, left + 90, top + 20, false);
        click(screen, left + 17, top + 25, false);
        assertEquals("", mold.cells()[0]);
        // Clicking the first inventory slot picks up the stick, so the next cell click carries it.
        click(screen, left + SandMoldMenu.INV_X + 1, top + SandMoldMenu.INV_Y + 1, false);
        click(screen, left + 17, top + 25, false);
        assertEquals("minecraft:stick", mold.cells()[0]);
        click(screen, left + 84, top + 72, false);
        // A tick syncs the auto-pour flag back to the client menu.
        server.tickServer();
        assertTrue(mold.autoPour() && menu.autoPour());
        player.closeContainer();
    }

    /** J33: looking at a drying clay bloomery's upper half shows its synced progress; nothing once dry. */
    @Test
    void hudShowsDryingOfAWetBloomery() {
        BlockPos pos = new BlockPos(10200, 64, 0);
        client(pos);
        ServerLevel level = server.overworld();
        BlockState lower = ModRegistries.CLAY_BLOOMERY.get().defaultBlockState().setValue(ClayBloomeryBlock.DRY, false);
        BlockState upper = lower.setValue(ClayBloomeryBlock.HALF, DoubleBlockHalf.UPPER);
        level.setBlock(pos, lower, 3);
        level.setBlock(pos.above(), upper, 3);
        // 301 ticks give 25% drying; the 900 further ticks below dry the bloomery, and the HUD
        // line disappears.
        for (int i = 0; i < 301; i++) server.tickServer();
        // The hit result is set by hand, aiming at the upper half as if the player looked at it.
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos.above()), Direction.NORTH, pos.above(), false);
        // A new extractor for each frame keeps the lines of the earlier frame out of the
        // comparison.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(480, 270);
        mc.gui.extractRenderState(g, 0);
        assertEquals(List.of("text 'Drying 25%' 210,147 #ffd8c8b0"), g.lines());
        for (int i = 0; i < 900; i++) server.tickServer();
        g = new GuiGraphicsExtractor(480, 270);
        mc.gui.extractRenderState(g, 0);
        assertEquals(List.of(), g.lines());
    }

    /** J34: the clay kiln item's wear shows as cracks in its tooltip. */
    @Test
    void clayKilnItemTooltipShowsCracks() {
        client(new BlockPos(10300, 64, 0));
        ItemStack kiln = new ItemStack(ModRegistries.CLAY_KILN_ITEM.get());
        // An unworn kiln shows only its name line.
        assertEquals(1, Screen.getTooltipFromItem(mc, kiln).size());
        CompoundTag wear = new CompoundTag();
        // Wear is stored under the custom-data key the tooltip reads; 6000 reads as "Cracks 25%".
        wear.putFloat("mazusfurnaces_wear", 6000);
        kiln.set(DataComponents.CUSTOM_DATA, CustomData.of(wear));
        assertEquals("Cracks 25%", Screen.getTooltipFromItem(mc, kiln).get(1).getString());
    }

    /** J35: temperatures follow the client's unit; the smoke height is clamped, a typo reads as the default. */
    @Test
    void clientConfigFormatsInTheChosenUnit() {
        try {
            assertEquals("1500 °C", ClientConfig.format(1500));
            ClientConfig.set("temperatureUnit", ClientConfig.TemperatureUnit.FAHRENHEIT);
            // 1500 × 9 / 5 + 32 = 2732; the short form drops the space, so 0 °C reads "32°F".
            assertEquals("2732 °F", ClientConfig.format(1500));
            assertEquals("32°F", ClientConfig.formatShort(0));
            ClientConfig.set("smokeHeight", 100);
            // 100 is clamped to 48, and a value that is not a number falls back to the default.
            assertEquals(48, ClientConfig.SMOKE_HEIGHT.get());
            ClientConfig.set("smokeHeight", "tall");
            assertEquals(ClientConfig.DEFAULT_SMOKE_HEIGHT, ClientConfig.SMOKE_HEIGHT.get());
        } finally {
            // The finally block puts both settings back, even after a failed assertion, so other
            // tests format in Celsius with the default smoke height.
            ClientConfig.set("temperatureUnit", ClientConfig.TemperatureUnit.CELSIUS);
            ClientConfig.set("smokeHeight", ClientConfig.DEFAULT_SMOKE_HEIGHT);
        }
    }
}

/*
 * Draws the charge-furnace screen in one of two layouts, chosen by whether the menu's kind is a
 * tower. The tower gets a tiled furnace body, a melt gauge, a slag/bars meter, animated bellows
 * and temperature readouts, while the other kinds get a flame and a cook arrow. Every value is
 * read from the menu on each frame, and the fixed slot indices are shared throughout: 8 is fuel, 9
 * the output, 10 the byproduct or slag buffer and 11 the upgrade. Tooltips in extractRenderState
 * reuse the drawing coordinates and conditions, so hover boxes line up with what is drawn. The
 * recipe list is built from the kind's recipe type, leaving out recycling recipes and fuel-less
 * twins.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.api.FurnaceProduct;
import com.quatetec.mazusfurnaces.api.IronProduct;
import com.quatetec.mazusfurnaces.bloom.BellowsTier;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceMenu;
import com.quatetec.mazusfurnaces.charge.ChargeRecipe;
import com.quatetec.mazusfurnaces.charge.RecyclingRecipe;
import com.quatetec.mazusfurnaces.charge.SizedIngredient;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Screen of the charge furnaces: the bloomery tower, the iron furnace and the nether forge.
 */
public class ChargeFurnaceScreen extends TabbedKilnScreen<ChargeFurnaceMenu> {

    public static final int WIDTH = 194;

    private static final Identifier FUEL_SLOT =
            MazusFurnaces.id("textures/gui/fuel_slot.png");

    private static final int METER = 16;

    public ChargeFurnaceScreen(ChargeFurnaceMenu menu, Inventory inventory, Component title) {
        // The tower layout is 212 by 178 pixels, and the other kinds use WIDTH by 174.
        super(menu, inventory, title, menu.kind().isTower() ? 212 : WIDTH, menu.kind().isTower() ? 178 : 174);
        this.inventoryLabelX = menu.kind().isTower() ? 19 : 17;
        // Places the inventory label 94 pixels above the bottom edge, which is y 80 for the
        // furnace layout and y 84 for the tower.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // The tower's title sits further left than the default.
        if (menu.kind().isTower()) this.titleLabelX = 8;
    }

    // Slag is measured unless iron is replaced or the output slot already holds a furnace product.
    private boolean showsSlag() {
        // Slot 9 is the output slot, so a furnace product already sitting there switches the meter
        // from slag to bars.
        return !IronProduct.replaced() && !FurnaceProduct.is(menu.getSlot(ChargeFurnaceBlockEntity.SLOT_RESULT).getItem());
    }

    private int slag() {
        // Slot 10 counts as slag only while slag is shown and the stack is sulfur slag; anything
        // else, including an empty slot, reads as 0.
        ItemStack buffered = menu.getSlot(ChargeFurnaceBlockEntity.SLOT_BYPRODUCT).getItem();
        return showsSlag() && buffered.is(ModRegistries.SULFUR_SLAG.get()) ? buffered.getCount() : 0;
    }

    // Only the tower can clog.
    private boolean clogged() {
        // Whether that slag count clogs is decided by ChargeFurnaceBlockEntity.clogs, so the
        // screen and the block entity use the same threshold.
        return menu.kind().isTower() && ChargeFurnaceBlockEntity.clogs(slag());
    }

    @Override
    protected ScreenArt.Theme theme() {
        // The switch expression has no default, so adding a kind to the enum fails to compile
        // until a theme is given here.
        return switch (menu.kind()) {
            case IRON_FURNACE -> ScreenArt.IRON_FURNACE;
            case NETHER_FORGE -> ScreenArt.NETHER_FORGE;
            case BLOOMERY -> ScreenArt.BLOOMERY;
        };
    }

    @Override
    protected boolean isBigSlot(Slot slot) {
        // The instanceof check keeps player-inventory slot 9 from matching, since container slot
        // indices restart in each container; the tower never has a big slot.
        return !menu.kind().isTower()
                && !(slot.container instanceof Inventory) && slot.getContainerSlot() == ChargeFurnaceBlockEntity.SLOT_RESULT;
    }

    @Override
    protected boolean isUpgradeSlot(Slot slot) {
        // Only the furnace's own slot 11 counts as the upgrade slot, not the player inventory's
        // slot 11.
        return !(slot.container instanceof Inventory) && slot.getContainerSlot() == ChargeFurnaceBlockEntity.SLOT_UPGRADE;
    }

    @Override
    protected int barX() {
        return menu.kind().isTower() ? 28 : 19;
    }

    @Override
    protected int barY() {
        return menu.kind().isTower() ? 25 : 20;
    }

    @Override
    protected KilnSpec spec() {
        return menu.spec();
    }

    @Override
    protected int temperature() {
        return menu.getTemperature();
    }

    @Override
    protected int recipeMinTemperature() {
        return menu.getRecipeMinTemperature();
    }

    @Override
    protected int heatCeiling() {
        return menu.getHeatCeiling();
    }

    // Textures tiled to draw the tower and its bellows.
    private static final Identifier DOME = MazusFurnaces.id("textures/block/bloomery_dome.png");
    private static final Identifier BAND = MazusFurnaces.id("textures/block/bloomery_band.png");
    private static final Identifier BASE = MazusFurnaces.id("textures/block/bloomery_base.png");
    private static final Identifier PLANKS =
            Identifier.withDefaultNamespace("textures/block/oak_planks.png");
    private static final Identifier NOZZLE =
            Identifier.withDefaultNamespace("textures/block/iron_block.png");
    private static final Identifier LEATHER = MazusFurnaces.id("textures/block/iron_furnace_leather.png");
    /**
     * recipeArea reuses the tower flame position, so the clickable recipe area covers the flame
     * drawn there.
     */
    private static final int TOWER_FLAME_X = 99, TOWER_FLAME_Y = 6;

    // The melt gauge under the tower.
    private static final int DRIP_X = 105, DRIP_Y = 59, DRIP_LENGTH = 6;

    // The three temperature readouts: maximum, current and required.
    private static final int READ_X = 135, READ_MAX_Y = 26, READ_NOW_Y = 46, READ_NEED_Y = 70;

    // The output / slag bar.
    private static final int BARS_X = 89, BARS_Y = 85;

    /**
     * These match the warning drawn in renderTower at READ_X + 42 = 177 and READ_NEED_Y - 1 = 69,
     * and extractRenderState uses them for the hover box.
     */
    public static final int WARNING_X = 177, WARNING_Y = 69;
    static final int WARNING_W = 11, WARNING_H = 10;

    @Override
    protected void renderBackdrop(GuiGraphicsExtractor graphics, int x, int y) {
        // Only the tower draws a furnace body behind its slots.
        if (!menu.kind().isTower()) return;

        // Dome, in two tapering courses.
        ScreenArt.tile(graphics, DOME, x + 92, y + 20, 28, 20, 0.9f, 32);
        // The lower course starts 5 pixels further left and is 10 wider than the upper one (87 to
        // 125 against 92 to 120), giving a stepped taper.
        ScreenArt.tile(graphics, DOME, x + 87, y + 40, 38, 20, 0.9f, 32);

        // Band and base.
        ScreenArt.tile(graphics, BAND,  x + 83, y + 60, 46,  3, 0.9f, 32);
        // The base spans x + 84 to x + 128, just inside the 46-pixel band above it.
        ScreenArt.tile(graphics, BASE,  x + 84, y + 63, 44, 30, 1.0f, 32);

        // Light edges on the top of each course.
        graphics.fill(x + 92, y + 20, x + 92 + 28, y + 20 + 1, 0x4DFFFFFF);
        // On the lower course only the two 5-pixel shoulders are lit, 87 to 92 and 120 to 125,
        // because the middle lies under the upper course.
        graphics.fill(x + 87, y + 40, x + 87 + 5, y + 40 + 1, 0x4DFFFFFF);
        graphics.fill(x + 87 + 33, y + 40, x + 87 + 38, y + 40 + 1, 0x4DFFFFFF);

        // The opening the nozzle goes into.
        ScreenArt.tile(graphics, DOME,  x + 76, y + 70, 8, 4, 0.75f, 32);
    }

    private void renderTower(GuiGraphicsExtractor graphics, int x, int y) {
        drawEmptyFlame(graphics, x + TOWER_FLAME_X, y + TOWER_FLAME_Y);
        // The flame height runs from 1 to 14 pixels; for example, a lit progress of 0.5 gives
        // ceil(6.5) + 1 = 8.
        if (menu.isLit()) drawFlame(graphics, x + TOWER_FLAME_X, y + TOWER_FLAME_Y, Mth.ceil(menu.getLitProgress() * 13.0F) + 1);

        // Glow in the opening while lit.
        graphics.fill(x + 76, y + 71, x + 77, y + 73, menu.isLit() ? 0xFFFF9A3C : 0xFF1C1C20);

        // The melt gauge: frame, empty channel, then the molten fill.
        float cook = menu.getCookProgress();
        // The dark frame is one pixel wider on each side than the 2-pixel channel drawn next.
        graphics.fill(x + DRIP_X - 1, y + DRIP_Y, x + DRIP_X + 3, y + DRIP_Y + DRIP_LENGTH, 0xFF1C1C20);
        graphics.fill(x + DRIP_X, y + DRIP_Y, x + DRIP_X + 2, y + DRIP_Y + DRIP_LENGTH, 0xFF303036);
        // While lit with no progress, filled works out to 0 and the fill calls draw nothing.
        if (menu.isLit() || cook > 0) {
            // At least one pixel as soon as cooking has started.
            int filled = Math.max(cook > 0 ? 1 : 0, Math.round(cook * DRIP_LENGTH));
            graphics.fill(x + DRIP_X, y + DRIP_Y, x + DRIP_X + 2, y + DRIP_Y + filled, 0xFFFF8A2A);
            graphics.fill(x + DRIP_X, y + DRIP_Y, x + DRIP_X + 1, y + DRIP_Y + filled, 0xFFFFD27A);
            // A falling drop near the end of the batch.
            if (cook > 0.85f) {
                // The drop advances one pixel every 70 ms and repeats every 420 ms, falling in the
                // 6 pixels below the channel.
                int fall = (int) ((Util.getMillis() / 70L) % DRIP_LENGTH);
                graphics.fill(x + DRIP_X, y + DRIP_Y + DRIP_LENGTH + fall,
                        x + DRIP_X + 2, y + DRIP_Y + DRIP_LENGTH + fall + 2, 0xFFFFB43C);
            }
        }

        // Sixteen segments: the slag held against its limit, or the bars in the output.
        ItemStack result = menu.getSlot(ChargeFurnaceBlockEntity.SLOT_RESULT).getItem();
        FurnaceProduct piece = FurnaceProduct.of(result);
        int filled;
        int color;
        if (showsSlag()) {
            // The meter compares slag against a fixed 64; for example, 20 slag gives ceil(16 * 20
            // / 64) = 5 lit segments, drawn red when clogged.
            filled = Mth.ceil((float) METER * slag() / ChargeFurnaceBlockEntity.MAX_SLAG);
            color = clogged() ? 0xFFFF6E5E : 0xFFC9B458;
        } else {
            // An empty or non-product output lights nothing; for example, 3 bars of 8 gives
            // ceil(6.0) = 6 segments.
            filled = piece == null ? 0 : Mth.ceil((float) METER * piece.bars(result) / piece.maxBars());
            color = 0xFFFFB43C;
        }
        // The 34-pixel backing holds 16 one-pixel segments on a 2-pixel pitch, starting 1 pixel
        // in.
        graphics.fill(x + BARS_X, y + BARS_Y, x + BARS_X + 34, y + BARS_Y + 5, 0x73000000);
        for (int i = 0; i < METER; i++) {
            graphics.fill(x + BARS_X + 1 + i * 2, y + BARS_Y + 1,
                    x + BARS_X + 2 + i * 2, y + BARS_Y + 4,
                    i < filled ? color : 0x2EFFFFFF);
        }

        // The bellows, only while one is attached.
        if (menu.hasBellows()) {
            // The top board moves up and down while pumping.
            float squeeze = menu.isPumping()
                    ? 3 * Math.abs(Mth.sin(Util.getMillis() % 700L / 700f * (float) Math.PI))
                    : 0;
            // The squeeze follows |sin| over a 700 ms cycle, so the top board moves between y + 62
            // and y + 65.
            int top = y + 62 + Math.round(squeeze);

            ScreenArt.tile(graphics, NOZZLE,  x + 68, y + 70,  8,  3, 0.8f, 16);
            ScreenArt.tile(graphics, PLANKS,  x + 49, y + 79, 20,  2, 0.9f, 16);
            // The leather fills the gap between the top board and the bottom board at y + 79, so
            // it is 15 pixels tall at rest and 12 when fully squeezed.
            ScreenArt.tile(graphics, LEATHER, x + 51, top + 2, 17, (y + 79 - top) - 2, 0.9f, 16);
            ScreenArt.tile(graphics, PLANKS,  x + 49, top,     20,  2, 1.0f, 16);
            graphics.fill(x + 43, top, x + 43 + 6,  top + 1, 0xFF7A5A34);

            // Puffs of air from the nozzle, fading as they move away.
            if (menu.isPumping()) {
                for (int i = 0; i < 3; i++) {
                    // The three puffs are staggered by 4 steps of 60 ms and cycle through offsets
                    // 0 to 8 pixels.
                    int off = (int) ((Util.getMillis() / 60L + i * 4) % 9L);
                    // The alpha is (0.75 - off / 14) * 255, clamped at 0 and shifted into the top
                    // byte: 191 at offset 0 and about 45 at offset 8.
                    graphics.fill(x + 70 + off, y + 66 + i * 3,
                            x + 74 + off, y + 67 + i * 3,
                            Math.max(0, (int) ((0.75f - off / 14f) * 0xFF)) << 24 | 0xEBF0F5);
                }
            }
        }

        // A ceiling of 0 hides the maximum readout, just as a required temperature of 0 hides the
        // required one below.
        if (menu.getHeatCeiling() > 0) {
            graphics.text(font, maxText(), x + READ_X, y + READ_MAX_Y, ScreenArt.TEXT, true);
        }
        graphics.text(font, nowText(), x + READ_X, y + READ_NOW_Y, nowColor(), true);
        if (recipeMinTemperature() > 0) {
            graphics.text(font, needText(), x + READ_X, y + READ_NEED_Y, ScreenArt.TEXT, true);
        }
        // Too cold, or blocked by slag.
        if (tooCold() || clogged()) {
            // The same tooCold() or clogged() test gates the tooltip in extractRenderState.
            warning(graphics, x + READ_X + 42, y + READ_NEED_Y - 1);
        }

        if (ClientConfig.SHOW_OUTPUT_PREVIEW.get()) {
            // The tower previews only the output, because slot 10 holds the slag buffer there.
            ghost(graphics, menu.previewResult(), menu.getSlot(ChargeFurnaceBlockEntity.SLOT_RESULT), x, y);
        }
    }

    public Rect2i recipeArea() {
        // The rectangle is relative to the screen's left and top. The furnace layout covers the 24
        // by 16 arrow at 105, 37, where renderProgress draws it.
        return menu.kind().isTower() ? new Rect2i(TOWER_FLAME_X, TOWER_FLAME_Y, 14, 14)
                : new Rect2i(105, 37, 24, 16);
    }

    @Override
    protected void renderProgress(GuiGraphicsExtractor graphics, int x, int y) {
        // The tower returns after drawing its own parts, so the flame and arrow below are never
        // drawn for it.
        if (menu.kind().isTower()) {
            Slot fuelSlot = menu.getSlot(ChargeFurnaceBlockEntity.SLOT_PREFERRED_FUEL);
            // The fuel-slot outline is drawn only while the slot is empty, so it never covers a
            // real item.
            if (!fuelSlot.hasItem())
                graphics.blit(RenderPipelines.GUI_TEXTURED, FUEL_SLOT, x + fuelSlot.x, y + fuelSlot.y, 0, 0, 16, 16, 16, 16);
            renderTower(graphics, x, y);
            return;
        }

        Slot fuelSlot = menu.getSlot(ChargeFurnaceBlockEntity.SLOT_PREFERRED_FUEL);
        if (!fuelSlot.hasItem())
            graphics.blit(RenderPipelines.GUI_TEXTURED, FUEL_SLOT, x + fuelSlot.x, y + fuelSlot.y, 0, 0, 16, 16, 16, 16);

        if (ClientConfig.SHOW_OUTPUT_PREVIEW.get()) {
            ghost(graphics, menu.previewResult(), menu.getSlot(ChargeFurnaceBlockEntity.SLOT_RESULT), x, y);
            ghost(graphics, menu.previewByproduct(), menu.getSlot(ChargeFurnaceBlockEntity.SLOT_BYPRODUCT), x, y);
        }

        renderEmptyProgress(graphics, 110, 56, 105, 37);
        if (menu.isLit()) {
            int flame = Mth.ceil(menu.getLitProgress() * 13.0F) + 1;
            drawFlame(graphics, x + 110, y + 56, flame);
        }

        // The arrow length is in pixels out of 24; for example, cook 0.5 gives 12.
        int arrow = Mth.ceil(menu.getCookProgress() * 24.0F);
        drawArrow(graphics, x + 105, y + 37, arrow);
    }

    /**
     * The "ghost": what this batch gives, drawn faded in a slot that is still empty.
     */
    private void ghost(GuiGraphicsExtractor graphics, ItemStack stack, Slot slot, int x, int y) {
        // Nothing is drawn when there is no preview or the slot is occupied, so a real item is
        // never overlaid.
        if (stack.isEmpty() || slot.hasItem()) return;
        int sx = x + slot.x, sy = y + slot.y;
        graphics.fakeItem(stack, sx, sy);
        // Draws the stack's decorations, such as its count, so the preview also shows how many
        // items it gives.
        graphics.itemDecorations(font, stack, sx, sy);
        // Translucent overlay that fades the item.
        graphics.fill(sx, sy, sx + 16, sy + 16, 0x998B8B8B);
    }

    @Override
    protected float scaleMax() {
        // The scale has to reach the highest temperature the furnace can get to.
        return Math.max(super.scaleMax(), reachableMax());
    }

    private String maxText() {
        return ClientConfig.format(menu.getHeatCeiling());
    }

    private String nowText() {
        return ClientConfig.format(menu.getTemperature());
    }

    private String needText() {
        return ClientConfig.format(menu.getRecipeMinTemperature());
    }

    // Green once hot enough, red when the recipe is out of reach, amber otherwise.
    private int nowColor() {
        int min = menu.getRecipeMinTemperature();
        // Without a required temperature the readout uses the neutral label color.
        if (min <= 0) return ScreenArt.TEXT;
        if (menu.getTemperature() >= min) return ScreenArt.OK;
        // When the ceiling is below the requirement but a pumping bellows could close the gap, the
        // readout stays amber rather than red.
        return heatCeiling() < min && !needsBellows() ? ScreenArt.BAD : ScreenArt.WARN;
    }

    /**
     * Draws a small warning triangle with an exclamation mark at the given position.
     */
    static void warning(GuiGraphicsExtractor graphics, int x, int y) {
        // Each row is 2 * half + 1 pixels wide with half = row / 2 + 1, growing from 3 pixels at
        // row 0 to 11 at row 9, which fills WARNING_W.
        for (int row = 0; row < WARNING_H; row++) {
            int half = row / 2 + 1;
            graphics.fill(x + WARNING_W / 2 - half, y + row,
                    x + WARNING_W / 2 + half + 1, y + row + 1, 0xFF3A2C00);
            // The yellow fill skips the top two rows and the bottom row and is inset one pixel,
            // leaving a dark outline.
            if (row > 1 && row < WARNING_H - 1)
                graphics.fill(x + WARNING_W / 2 - half + 1, y + row,
                        x + WARNING_W / 2 + half, y + row + 1, 0xFFF2D020);
        }
        // The stem covers rows 3 to 6 and the dot row 8, in the center column.
        graphics.fill(x + WARNING_W / 2, y + 3, x + WARNING_W / 2 + 1, y + 3 + 4, 0xFF3A2C00);
        graphics.fill(x + WARNING_W / 2, y + WARNING_H - 2, x + WARNING_W / 2 + 1, y + WARNING_H - 1, 0xFF3A2C00);
    }

    private boolean needsBellows() {
        // This is true only for a tower that is not pumping and whose ceiling plus the largest
        // bellows bonus reaches the requirement. It does not itself check that the ceiling falls
        // short.
        return menu.kind().isTower() && !menu.isPumping()
                && menu.getHeatCeiling() + BellowsTier.maxBonus() >= recipeMinTemperature();
    }

    @Override
    protected Component coldHint() {
        // The tower could reach the recipe's temperature with a pumping bellows.
        if (needsBellows()) return Component.translatable(
                "gui.mazusfurnaces.too_cold.bellows",
                ClientConfig.format(menu.getHeatCeiling()),
                ClientConfig.format(menu.getRecipeMinTemperature()));
        return super.coldHint();
    }

    @Override
    protected int reachableMax() {
        // A tower can go past its spec by the largest bellows bonus; other kinds use the maximum
        // of menu.kind().spec(true).
        return menu.kind().isTower()
                ? menu.spec().maxTemperature() + BellowsTier.maxBonus()
                : menu.kind().spec(true).maxTemperature();
    }

    @Override
    protected int fuelBonus() {
        return menu.kind().fuelBonus();
    }

    @Override
    protected boolean isRecipeSource(Slot slot) {
        // Only the player inventory and furnace slots 0 to 8 (inputs and fuel) feed the recipe
        // lookup; the output, byproduct and upgrade slots are excluded.
        return slot.container instanceof Inventory || slot.getContainerSlot() < ChargeFurnaceBlockEntity.CHARGE_SLOTS;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The upgrade hint appears only while slot 11 is empty and the cursor carries nothing.
        if (menu.kind().hasUpgradeSlot() && isHovering(170, 7, 16, 16, mouseX, mouseY)
                && !menu.getSlot(ChargeFurnaceBlockEntity.SLOT_UPGRADE).hasItem() && menu.getCarried().isEmpty())
            graphics.setTooltipForNextFrame(font, Component.translatable("gui.mazusfurnaces.upgrade_slot"), mouseX, mouseY);
        // The tower's warning: too cold for the recipe, or clogged with slag.
        if (menu.kind().isTower() && (tooCold() || clogged())
                && isHovering(WARNING_X, WARNING_Y, WARNING_W, WARNING_H, mouseX, mouseY))
            graphics.setTooltipForNextFrame(font,
                    font.split(clogged()
                            ? Component.translatable("gui.mazusfurnaces.tower.clogged") : coldHint(), 170),
                    mouseX, mouseY);
        // Tooltips for the tower's readouts and bar.
        if (menu.kind().isTower() && menu.getCarried().isEmpty()) {
            String key = null;
            // Each hover box is as wide as the drawn text and starts one pixel above it. It uses
            // the same show conditions as the drawing, and the first match in the chain wins.
            if (menu.getHeatCeiling() > 0
                    && isHovering(READ_X, READ_MAX_Y - 1, font.width(maxText()), 10, mouseX, mouseY))
                key = "gui.mazusfurnaces.tower.max_temperature";
            else if (isHovering(READ_X, READ_NOW_Y - 1, font.width(nowText()), 10, mouseX, mouseY))
                key = "gui.mazusfurnaces.tower.current_temperature";
            else if (recipeMinTemperature() > 0
                    && isHovering(READ_X, READ_NEED_Y - 1, font.width(needText()), 10, mouseX, mouseY))
                key = "gui.mazusfurnaces.tower.required_temperature";
            if (key != null) {
                graphics.setTooltipForNextFrame(font, Component.translatable(key), mouseX, mouseY);
            } else if (showsSlag() && isHovering(BARS_X, BARS_Y, 34, 5, mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(font,
                        font.split(Component.translatable("gui.mazusfurnaces.tower.slag",
                                slag(), ChargeFurnaceBlockEntity.MAX_SLAG), 170), mouseX, mouseY);
            } else if (isHovering(BARS_X, BARS_Y, 34, 5, mouseX, mouseY)) {
                // How many bars the output holds, out of the most it can.
                ItemStack result = menu.getSlot(ChargeFurnaceBlockEntity.SLOT_RESULT).getItem();
                FurnaceProduct piece = FurnaceProduct.of(result);
                // An output that is not a furnace product gets no tooltip.
                if (piece != null) graphics.setTooltipForNextFrame(font,
                        Component.translatable("gui.mazusfurnaces.tower.bars",
                                piece.bars(result), piece.maxBars()), mouseX, mouseY);
            }
        }
        Slot fuelSlot = menu.getSlot(ChargeFurnaceBlockEntity.SLOT_PREFERRED_FUEL);
        // The fuel hint covers both layouts, with a separate text key for the tower.
        if (isHovering(fuelSlot.x, fuelSlot.y, 16, 16, mouseX, mouseY) && !fuelSlot.hasItem() && menu.getCarried().isEmpty())
            graphics.setTooltipForNextFrame(font, Component.translatable(menu.kind().isTower()
                    ? "gui.mazusfurnaces.tower_fuel_slot" : "gui.mazusfurnaces.fuel_slot"), mouseX, mouseY);
    }

    @Override
    protected TabbedKilnScreen.HeatLine extraHeatLine() {
        // A non-positive ores-per-fuel value shows a dash in gray instead of a number.
        int perFuel = menu.getOresPerFuel();
        return new TabbedKilnScreen.HeatLine(
                "gui.mazusfurnaces.heat.ores_per_fuel",
                perFuel > 0 ? Integer.toString(perFuel) : "—",
                perFuel > 0 ? TEXT : MUTED);
    }

    @Override
    protected List<TabbedKilnScreen.RecipeEntry> loadRecipes(Level level) {
        return hideChargeTwins(ModRecipes.byType(level, menu.kind().recipeType()).stream()
                // Recycling recipes are not listed.
                .filter(holder -> !(holder.value() instanceof RecyclingRecipe))
                .map(holder -> {
                    // After recycling recipes are filtered out, each remaining holder is cast to
                    // ChargeRecipe. Its sized ingredients are split into two parallel lists, so
                    // the ingredient and count at the same index belong together.
                    ChargeRecipe recipe = (ChargeRecipe) holder.value();
                    return new RecipeEntry(holder.id(), "", recipe.minTemperature(), recipe.cookingTime(),
                            recipe.ingredients().stream().map(SizedIngredient::ingredient).toList(),
                            recipe.ingredients().stream().map(SizedIngredient::count).toList(),
                            recipe.fuel(), recipe.result(), recipe.byproduct(), 1f);
                }).toList());
    }

    /**
     * Hides a recipe without fuel when a recipe with fuel has one ingredient fewer and the same
     * result and byproduct.
     */
    private static List<RecipeEntry> hideChargeTwins(List<RecipeEntry> entries) {
        // Recipes with fuel are always kept. A fuel-less recipe is dropped when any fueled recipe
        // has exactly one input fewer and a matching result and byproduct: for example, a
        // fuel-less recipe with two inputs is hidden behind a fueled one with one input. Every
        // entry is compared against the whole list.
        return entries.stream()
                .filter(entry -> entry.fuel().isPresent()
                        || entries.stream().noneMatch(other -> other.fuel().isPresent()
                                && other.inputs().size() + 1 == entry.inputs().size()
                                && ItemStack.matches(other.result(), entry.result())
                                && ItemStack.matches(other.byproduct(), entry.byproduct())))
                .toList();
    }
}

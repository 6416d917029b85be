/*
 * Draws and drives the client side of the sand mold workbench. Every frame and every tick it reads
 * the mold block entity at the menu's position to get the grid cells, the busy and hot state and
 * the matched recipe. It then draws the 3x3 grid, the 64 px preview of the cast and the player
 * inventory. Player actions go to the server only as small integer ids through the menu button
 * channel. Cells 0 to 8 use their own index, and the tools use ids 100 to 104. The auto-pour
 * checkbox is rebuilt from the menu's synced state whenever the two disagree, except in a short
 * grace period after a local toggle.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.mold.MoldRecipes;
import com.quatetec.mazusfurnaces.mold.SandMoldBlockEntity;
import com.quatetec.mazusfurnaces.mold.SandMoldMenu;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The sand mold workbench: a 3x3 mark grid, a preview of the cast, buttons to
 * toggle digging, pour, and fill or dig all cells, and an auto-pour checkbox.
 * Clicking a cell sends its index to the server when digging is armed or an item
 * is carried. <i>Pour</i> stays inactive until an attached furnace holds the
 * matching metal, enough bars and a high enough temperature.
 */
public class SandMoldScreen extends AbstractContainerScreen<SandMoldMenu> {

    /** The workbench frame: a spruce wood panel; slots get a packed mud pit. */
    private static final ScreenArt.Theme THEME = new ScreenArt.Theme(
            Identifier.withDefaultNamespace("textures/block/spruce_planks.png"), 0.85f,
            Identifier.withDefaultNamespace("textures/block/packed_mud.png"), 0.5f,
            0xFFFFE2C8, 0xFFE0CDB0, 0xFF6E5236, 16, 16);

    /** Packed mud - the sand the form is pressed into, inside the grid and the view. */
    private static final Identifier SAND = Identifier.withDefaultNamespace("textures/block/packed_mud.png");

    /** The wash drawn over a hovered grid cell. */
    private static final int HOVER = 0x30FFFFFF;

    /**
     * Prefix for every translation key on this screen, for example KEY + "pour".
     */
    private static final String KEY = "gui.mazusfurnaces.sand_mold.";

    // Layout - every number is a pixel of the 240x185 frame.
    /** Left edge of the 3x3 grid. */
    private static final int GX = 12;
    /** Top edge of the 3x3 grid. */
    private static final int GY = 20;
    /** One grid cell, pitch. */
    private static final int CELL = 20;
    /** Left edge of the tool column. */
    private static final int BX = 82;
    /** Left edge of the preview well. */
    private static final int VX = 164;
    /** Top edge of the preview well and the tool column. */
    private static final int VY = 18;

    /** The glow of hot metal. */
    private static final int MOLTEN = 0xFFFFB03A;
    /** The form's interior. */
    private static final int HOLE = 0xFF3D3120;

    /** True while the dig tool is armed; on by default. */
    private boolean dig = true;

    private Button digButton;
    private Button pour;
    private Button all;
    private Checkbox auto;
    /** Ticks to wait after toggling auto-pour before the box is resynced with the menu. */
    private int autoWait;

    /** The recipe the current grid matches, refreshed every tick and frame. */
    @Nullable
    private MoldRecipes.Match match;

    /**
     * The frame is 240x185 px. The label positions match the layout below, where the inventory
     * label sits just above the slot grid that starts at y 104.
     */
    public SandMoldScreen(SandMoldMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 240, 185);
        this.inventoryLabelX = SandMoldMenu.INV_X;
        this.inventoryLabelY = 93;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        super.init();

        // Cleared first so that addAutoBox below does not try to remove a checkbox left from an
        // earlier layout.
        this.auto = null;
        // The dig toggle changes only client state and is never sent; it only decides whether
        // mouseClicked forwards clicks on empty-handed cells.
        this.digButton = addRenderableWidget(Button.builder(digLabel(), b -> {
            this.dig = !this.dig;
            b.setMessage(digLabel());
        }).bounds(this.leftPos + BX, this.topPos + VY, 68, 16).build());
        this.pour = addRenderableWidget(Button.builder(
                Component.translatable(KEY + "pour"), b -> send(SandMoldMenu.BUTTON_POUR))
                .bounds(this.leftPos + BX, this.topPos + VY + 17, 68, 16).build());
        // The label and the id are both chosen from the grid at that moment: an empty grid sends
        // 104 (dig all), and any other grid sends 101 (fill all). This matches allLabel.
        this.all = addRenderableWidget(Button.builder(allLabel(),
                b -> send(MoldRecipes.isEmpty(cells()) ? SandMoldMenu.BUTTON_DIG_ALL : SandMoldMenu.BUTTON_FILL_ALL))
                .bounds(this.leftPos + BX, this.topPos + VY + 34, 68, 16).build());
        addAutoBox(this.menu.autoPour());
    }

    /**
     * Checkbox has no setter used here, so a state change from the server is applied by replacing
     * the widget. The old one is removed first, so only one box is ever registered.
     */
    private void addAutoBox(boolean selected) {
        if (this.auto != null) {
            removeWidget(this.auto);
        }
        this.auto = addRenderableWidget(Checkbox.builder(
                        Component.translatable(KEY + "autopour"), this.font)
                .pos(this.leftPos + BX, this.topPos + VY + 52)
                .selected(selected)
                .onValueChange((box, on) -> {
                    // Starts a 20-tick grace period, so containerTick does not revert the box
                    // before the server echoes the new state into the menu.
                    this.autoWait = 20;
                    send(on ? SandMoldMenu.BUTTON_AUTO_ON : SandMoldMenu.BUTTON_AUTO_OFF);
                })
                .build());
    }

    private Component allLabel() {
        return Component.translatable(KEY + (MoldRecipes.isEmpty(cells()) ? "dig_all" : "fill_all"));
    }

    private Component digLabel() {
        // Prefixes a right-pointing triangle while digging is armed, so the label doubles as the
        // toggle's indicator.
        return Component.literal(this.dig ? "\u25B6 " : "").append(Component.translatable(KEY + "tool.dig"));
    }

    /**
     * Sends the id to the server as an inventory button click on this menu's container. Without a
     * game mode it does nothing.
     */
    private void send(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    @Nullable
    private SandMoldBlockEntity mold() {
        // Looks up the block entity at the menu's position in the client level. It returns null
        // when there is no level or the block there is not a sand mold.
        return this.minecraft != null && this.minecraft.level != null
                && this.minecraft.level.getBlockEntity(this.menu.pos()) instanceof SandMoldBlockEntity m ? m : null;
    }

    private String[] cells() {
        SandMoldBlockEntity m = mold();
        // Falls back to MoldRecipes.empty() so that drawing and hit-testing can still index cells
        // 0..8 when the mold is missing.
        return m == null ? MoldRecipes.empty() : m.cells();
    }

    private void refresh() {
        SandMoldBlockEntity m = mold();
        this.match = m == null ? null : m.previewMatch();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        refresh();

        SandMoldBlockEntity m = mold();
        // Every tool is disabled while the mold is missing or casting. Pour also needs canPour.
        boolean free = m != null && !m.busy();
        this.digButton.active = free;
        this.pour.active = free && canPour();
        this.all.active = free;
        this.all.setMessage(allLabel());

        // The grace period counts down first. Only after it ends can a mismatch with the menu
        // rebuild the box.
        if (this.autoWait > 0) {
            this.autoWait--;
        } else if (this.auto.selected() != this.menu.autoPour()) {
            // The menu mirrors the server's auto-pour state; rebuild the box to match it.
            addAutoBox(this.menu.autoPour());
        }
    }

    /** Whether the attached furnace can pour the matched recipe right now. */
    private boolean canPour() {
        // Every condition must hold: the furnace metal equals the matched metal, a furnace is
        // attached, it has at least the recipe's bars, and its temperature is at least one below
        // the pour temperature. For example, with a pour temperature of 1000, a reading of 999
        // passes and 998 does not.
        MoldRecipes.Metal metal = this.menu.furnaceMetal();
        return this.match != null && metal != null && this.match.metal() == metal
                && this.menu.hasFurnace() && this.menu.furnaceBars() >= this.match.bars()
                && this.menu.furnaceTemperature() >= metal.pourTemperature - 1;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Refreshes the match before drawing, so the background, the Pour state and the tooltips
        // all use this frame's grid rather than last tick's.
        refresh();
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Tooltips are skipped while an item is carried, so they don't cover the carried stack.
        if (!this.menu.getCarried().isEmpty()) {
            return;
        }

        int cell = cellAt(mouseX, mouseY);
        if (cell >= 0) {
            Item marked = MoldRecipes.item(cells()[cell]);
            if (marked != null) {
                g.setTooltipForNextFrame(this.font, new ItemStack(marked), mouseX, mouseY);
            }
        } else if (mouseX >= this.leftPos + VX && mouseX < this.leftPos + VX + CELL * 16 / 5
                && mouseY >= this.topPos + VY && mouseY < this.topPos + VY + CELL * 16 / 5) {
            ItemStack piece = piece();
            if (!piece.isEmpty()) {
                SandMoldBlockEntity m = mold();
                // The bar count line appears only for a live match while idle. While casting, the
                // preview shows the pending item without a cost.
                int bars = this.match != null && m != null && !m.busy() ? this.match.bars() : 0;
                g.setTooltipForNextFrame(this.font, bars > 0
                        ? List.of(piece.getHoverName(), Component.translatable(KEY + "bars", bars).withColor(ScreenArt.MUTED))
                        : List.of(piece.getHoverName()), Optional.empty(), mouseX, mouseY);
            }
        }
    }

    /** What the preview shows - the pending cast while busy, otherwise the matched result. */
    private ItemStack piece() {
        // While busy the mold's pending stack wins, even if the grid now matches something else.
        SandMoldBlockEntity m = mold();
        if (m != null && m.busy()) {
            return m.pending();
        }
        return this.match == null ? ItemStack.EMPTY : this.match.result();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);

        int x = this.leftPos;
        int y = this.topPos;
        // Order matters: panel, then the wells, then the slots and the grid and preview, so later
        // layers paint over earlier ones.
        ScreenArt.panel(g, THEME, x, y, this.imageWidth, this.imageHeight);

        // The grid and the cast each sit in a dark pit.
        ScreenArt.well(g, THEME, x + GX - 4, y + GY - 4, 3 * CELL + 8, 3 * CELL + 8);
        // The wells extend 4 px past their content on every side. The grid well is 68 px (3 * 20 +
        // 8) and the preview well is 72 px (64 + 8).
        ScreenArt.well(g, THEME, x + VX - 4, y + VY - 4, 16 * CELL / 5 + 8, 16 * CELL / 5 + 8);

        // Player inventory slots; the hotbar row sits 4 px below the other three.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                int gapped = row == 3 ? 4 : 0;
                // Slot frames are 18 px and start 1 px up and left of the 16 px item position at
                // (39 + 18 * col, 104 + 18 * row). The hotbar frames sit at y 161 instead of 157.
                ScreenArt.slot(g, THEME, x + SandMoldMenu.INV_X - 1 + col * 18, y + SandMoldMenu.INV_Y - 1 + row * 18 + gapped, 18);
            }
        }

        drawGrid(g, x + GX, y + GY, mouseX, mouseY);
        drawView(g, x + VX, y + VY);
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(this.font, this.title, this.titleLabelX, this.titleLabelY, THEME.title(), true);
        g.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, THEME.label(), true);
    }

    /** The metal's solid block sprite. */
    private static TextureAtlasSprite solid(MoldRecipes.Metal metal) {
        // Maps the metal to a vanilla block sprite in the block atlas. GOLD and COPPER have their
        // own sprites, and every other metal uses iron's.
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        String path = switch (metal) {
            case GOLD -> "block/gold_block";
            case COPPER -> "block/copper_block";
            default -> "block/iron_block";
        };
        return atlas.getSprite(Identifier.withDefaultNamespace(path));
    }

    /** The 3x3 mark grid. */
    private void drawGrid(GuiGraphicsExtractor g, int ox, int oy, int mouseX, int mouseY) {
        String[] cells = cells();
        SandMoldBlockEntity m = mold();
        boolean busy = m != null && m.busy();
        boolean hot = m != null && m.hot() > 0;
        // The list of items still needed is read once per frame and used only to shade marked
        // cells while casting.
        List<Item> needed = m == null ? List.of() : m.needed();

        for (int i = 0; i < 9; i++) {
            // Cells are laid out row-major: index 4 is column 1, row 1. Each cell is drawn at 18
            // px (CELL - 2), which leaves a 2 px gap that cellAt also treats as outside.
            int cx = ox + (i % 3) * CELL;
            int cy = oy + (i / 3) * CELL;
            String c = cells[i];

            if (c.isEmpty()) {
                // Fresh sand - packed mud, slightly dimmed.
                g.blit(RenderPipelines.GUI_TEXTURED, SAND, cx, cy, 0f, 0f, CELL - 2, CELL - 2, 16, 16, 16, 16,
                        ARGB.scaleRGB(-1, 0.95f));
            } else if (MoldRecipes.METAL.equals(c)) {
                // A dug hole: molten while hot, the metal's block while casting, otherwise a shaded pit.
                if (hot) {
                    // Heat takes priority over casting, so a hot mold shows molten holes even
                    // while it is busy.
                    g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, MOLTEN);
                } else if (busy && m.metal() != null) {
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, solid(m.metal()), cx, cy, CELL - 2, CELL - 2);
                } else {
                    g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, HOLE);
                    g.fill(cx, cy, cx + CELL - 2, cy + 3, 0x66000000);
                    g.fill(cx, cy, cx + 3, cy + CELL - 2, 0x66000000);
                }
            } else {
                // A marked cell: the item over a dark sand square.
                g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, 0xFF4A3B27);
                Item marked = MoldRecipes.item(c);
                if (marked != null) {
                    // The 16 px item is inset 1 px inside the 18 px square.
                    g.item(new ItemStack(marked), cx + 1, cy + 1);
                    // While casting, items still needed are shaded over.
                    if (busy && needed.contains(marked)) {
                        g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, 0x884A3B27);
                    }
                }
            }

            // The hover wash is drawn last, over whatever the cell shows, and it covers exactly
            // the area cellAt accepts.
            if (mouseX >= cx && mouseX < cx + CELL - 2 && mouseY >= cy && mouseY < cy + CELL - 2) {
                g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, HOVER);
            }
        }
    }

    /** The preview: the cast's mask drawn in 4 px voxels over the sand, plus the pour channel when a furnace is attached. */
    private void drawView(GuiGraphicsExtractor g, int ox, int oy) {
        // Sand background of the well.
        for (int dy = 0; dy < 16 * CELL / 5; dy += 32) {
            // Two 32 px sand tiles per axis cover the 64 px well.
            for (int dx = 0; dx < 16 * CELL / 5; dx += 32) {
                g.blit(RenderPipelines.GUI_TEXTURED, SAND, ox + dx, oy + dy, 0f, 0f, 32, 32, 32, 32,
                        ARGB.scaleRGB(-1, 0.95f));
            }
        }

        String[] cells = cells();
        SandMoldBlockEntity m = mold();
        boolean busy = m != null && m.busy();
        boolean hot = m != null && m.hot() > 0;
        ItemStack piece = piece();
        MoldMask mask = piece.isEmpty() ? null : MoldMask.of(piece);

        if (mask == null) {
            // No cast to preview: draw the grid's holes and marks as plain blocks.
            for (int i = 0; i < 9; i++) {
                // Without a mask, each cell becomes a 20 px block offset 2 px inside the well, so
                // the grid spans pixels 2 to 62.
                int px = ox + 2 + (i % 3) * CELL;
                int py = oy + 2 + (i / 3) * CELL;
                String c = cells[i];
                if (MoldRecipes.METAL.equals(c)) {
                    g.fill(px, py, px + CELL, py + CELL, hot ? MOLTEN : HOLE);
                } else if (!c.isEmpty()) {
                    g.fill(px, py, px + CELL, py + CELL, 0xFF4A3B27);
                }
            }
            return;
        }

        // 16 * 20 / 5 = 64, then 64 / 16 = 4. The integer division order keeps this exact.
        int px = 16 * CELL / 5 / 16; // voxel size: 16 voxels across the 64 px well
        // The 'S' voxels brighten only while casting and when fewer items remain needed than
        // MoldRecipes.extras reports for the grid.
        boolean extras = busy && m.needed().size() < MoldRecipes.extras(cells).size();
        for (int vy = 0; vy < 16; vy++) {
            for (int vx = 0; vx < 16; vx++) {
                char v = mask.at(vx, vy);
                // '.' is empty and is left as sand.
                if (v == '.') {
                    continue;
                }
                int color = switch (v) {
                    case 'C' -> hot ? MOLTEN : 0xFF5D4D33;
                    case 'S' -> extras ? 0xFF9C7340 : 0xFF4A3B27;
                    // Any other mask character is the metal body: molten while hot, the mask's own
                    // per-voxel colour while casting, and the hole colour otherwise.
                    default -> hot ? MOLTEN : busy ? mask.colors()[vy * 16 + vx] : HOLE;
                };
                int x0 = ox + vx * px;
                int y0 = oy + vy * px;
                g.fill(x0, y0, x0 + px, y0 + px, color);
                // Shade the top and left edges that border empty space.
                if (v != 'M' || !busy) {
                    if (mask.at(vx, vy - 1) == '.') {
                        g.fill(x0, y0, x0 + px, y0 + 1, 0x66000000);
                    }
                    if (mask.at(vx - 1, vy) == '.') {
                        g.fill(x0, y0, x0 + 1, y0 + px, 0x66000000);
                    }
                }
            }
        }

        // The pour channel on the well's left edge, spanning the mask's pour rows.
        if (this.menu.hasFurnace()) {
            // The two pour rows may come in either order, so they are sorted. For example, rows 7
            // and 5 give lo 5 and hi 7, which means cy = oy + 20 and ch = 12 px.
            int lo = Math.min(mask.rows()[0], mask.rows()[1]);
            int hi = Math.max(mask.rows()[0], mask.rows()[1]);
            int cy = oy + lo * px;
            int ch = (hi - lo + 1) * px;
            // The outer fill is a rim 2 px taller at each end. The inner fill covers it except for
            // those ends and shows molten while the mold is hot.
            g.fill(ox - 4, cy - 2, ox + 2, cy + ch + 2, 0xFFB0603F);
            g.fill(ox - 4, cy, ox + 2, cy + ch, hot ? MOLTEN : 0xFF6E3A26);
        }
    }

    /** Which cell a screen point is over, or -1 - the gaps between cells are not part of any cell. */
    private int cellAt(double mouseX, double mouseY) {
        // floor rather than a cast, so points left of or above the grid land in cell -1 instead of
        // rounding to 0.
        int cx = (int) Math.floor((mouseX - this.leftPos - GX) / CELL);
        int cy = (int) Math.floor((mouseY - this.topPos - GY) / CELL);
        double inX = mouseX - this.leftPos - GX - cx * CELL;
        double inY = mouseY - this.topPos - GY - cy * CELL;
        // The remainder check drops the 2 px gap. For example, an x offset of 37 gives column 1
        // with inX 17, which is inside. An offset of 38 gives inX 18, which is outside.
        if (cx < 0 || cx >= 3 || cy < 0 || cy >= 3 || inX >= CELL - 2 || inY >= CELL - 2) {
            return -1;
        }
        // Same row-major index as drawGrid, so 0..8 is also the id sent for the cell.
        return cy * 3 + cx;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int cell = cellAt(event.x(), event.y());
        // Any left click on a cell is consumed, even when nothing is sent. This keeps it away from
        // the container's slot handling.
        if (event.button() == 0 && cell >= 0) {
            SandMoldBlockEntity m = mold();
            // A click is forwarded only while idle, and only when digging is armed or an item is
            // carried. Otherwise it is swallowed silently.
            if (m != null && !m.busy() && (this.dig || !this.menu.getCarried().isEmpty())) {
                // Only the cell index is sent; the server resolves what happens to it.
                send(cell);
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releases over a cell are consumed so they never reach the slot handling.
        if (cellAt(event.x(), event.y()) >= 0) {
            return true;
        }
        return super.mouseReleased(event);
    }
}

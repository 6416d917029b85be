/*
 * Draws the kiln container screen for two kilns that share one menu type: the clay kiln and the
 * open pit kiln, chosen by the menu's kiln name. The backdrop picture, the temperature readout and
 * its tooltips, the progress flame and arrow, and the speed and wear heat lines all read live
 * values from the menu each frame. For the pit kiln, the ground texture is picked once per screen
 * from the natural blocks around the pit kiln the player is looking at. The recipe list is
 * filtered by kiln name and by unlocks, and it is reloaded whenever the menu's unlock mask
 * changes.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.RecipeUnlocks;
import com.quatetec.mazusfurnaces.kiln.AbstractKilnBlockEntity;
import com.quatetec.mazusfurnaces.kiln.KilnMenu;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Kiln screen built on the shared tabbed recipe screen ({@link TabbedKilnScreen}):
 * it draws either the clay kiln or the open pit kiln as backdrop, a temperature
 * readout beside it, and a speed line in the heat panel.
 */
public class KilnScreen extends TabbedKilnScreen<KilnMenu> {

    public KilnScreen(KilnMenu menu, Inventory playerInventory, Component title) {
        // The 212 by 178 panel size goes to the superclass, and the inventory label is placed
        // relative to the height. With a height of 178 it sits at row 84.
        super(menu, playerInventory, title, 212, 178);
        this.inventoryLabelX = 19;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    // Clay kiln textures: dome, front face, side band, interior and lit embers.
    private static final Identifier KILN_DOME = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/clay_kiln_dome.png");
    private static final Identifier KILN_FRONT = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/clay_kiln_front.png");
    private static final Identifier KILN_SIDE = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/clay_kiln_side.png");
    private static final Identifier KILN_INNER = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/clay_kiln_inner.png");
    private static final Identifier KILN_EMBERS = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/clay_kiln_inner_lit.png");
    private static final Identifier KILN_CHIMNEY_TOP = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/clay_kiln_chimney_top.png");
    // Pit kiln textures: the default ground, the grass rim, the pit's walls,
    // floor, lit floor and lid.
    private static final Identifier DIRT = Identifier.withDefaultNamespace("textures/block/dirt.png");
    private static final Identifier GRASS_SIDE = Identifier.withDefaultNamespace("textures/block/grass_block_side.png");
    private static final Identifier PIT_WALL = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/pit_kiln_wall.png");
    private static final Identifier PIT_FLOOR = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/pit_kiln_floor.png");
    private static final Identifier PIT_EMBERS = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/pit_kiln_floor_lit.png");
    private static final Identifier PIT_LID_SIDE = Identifier.fromNamespaceAndPath("mazusfurnaces", "textures/block/pit_kiln_lid_side.png");

    /**
     * The x column of all three readout numbers. extractRenderState uses the same column for their
     * hover boxes, so both places move together.
     */
    private static final int READ_X = 141;

    // Compact 9px right-pointing arrow: # fill, . transparent.
    private static final String[] ARROW = {
            "....#....",
            "....##...",
            "#########",
            "....##...",
            "....#....",
    };

    // The pit's ground starts at this row; its texture is taken from the
    // natural ground around the pit kiln the player is looking at.
    private static final int GROUND_Y = 28;
    /**
     * Until pickGround finds something better, the ground is dirt with a grass rim.
     */
    private Identifier ground = DIRT;
    private boolean grassTop = true;
    /**
     * Set at the very start of pickGround, so the lookup runs once per screen even when it returns
     * early and leaves the defaults in place.
     */
    private boolean groundPicked;

    private void pickGround() {
        this.groundPicked = true;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.hitResult instanceof BlockHitResult hit)) return;
        BlockPos pos = hit.getBlockPos();
        if (!mc.level.getBlockState(pos).is(ModRegistries.PIT_KILN.get())) return;

        // The insertion-ordered map makes ties predictable. The four horizontal neighbours are
        // counted first and the block below last.
        Map<BlockState, Integer> counts = new LinkedHashMap<>();
        List<BlockPos> around = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) around.add(pos.relative(d));
        around.add(pos.below());
        // Count the solid natural ground beside and below the pit, each block
        // collapsed to its default state.
        for (BlockPos p : around) {
            BlockState s = mc.level.getBlockState(p);
            // Only blocks that are both natural ground and fully solid are counted. Torches and
            // slabs beside the pit are skipped.
            if (naturalGround(s) && s.isSolidRender())
                counts.merge(s.getBlock().defaultBlockState(), 1, Integer::sum);
        }
        BlockState best = null;
        for (Map.Entry<BlockState, Integer> e : counts.entrySet())
            if (best == null || e.getValue() > counts.get(best)) best = e.getKey();
        if (best == null) return;

        // This is set before the texture checks below. A grass block whose sprite is rejected
        // still gets the rim, but over the default dirt.
        this.grassTop = best.is(Blocks.GRASS_BLOCK); // only grass earns a grass rim
        TextureAtlasSprite sprite = mc.getModelManager().getBlockStateModelSet()
                .getParticleMaterial(best).sprite();
        SpriteContents contents = sprite.contents();
        // tiled() assumes a static 16x16 image, so larger or animated sprites keep the previous
        // ground.
        if (contents.width() != 16 || contents.height() != 16
                || contents.getUniqueFrames().size() > 1) return; // 16x16 static textures only
        Identifier name = contents.name();
        // The sprite name is turned into a texture path. For example, minecraft:block/stone
        // becomes minecraft:textures/block/stone.png.
        this.ground = Identifier.fromNamespaceAndPath(name.getNamespace(),
                "textures/" + name.getPath() + ".png");
    }

    // Natural terrain blocks the pit may borrow its ground texture from.
    private static boolean naturalGround(BlockState s) {
        return s.is(BlockTags.DIRT) || s.is(BlockTags.BASE_STONE_OVERWORLD)
                || s.is(BlockTags.BASE_STONE_NETHER) || s.is(BlockTags.SAND)
                || s.is(BlockTags.TERRACOTTA) || s.is(Blocks.GRAVEL) || s.is(Blocks.CLAY)
                || s.is(Blocks.SANDSTONE) || s.is(Blocks.RED_SANDSTONE)
                || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.PACKED_MUD)
                || s.is(Blocks.END_STONE) || s.is(Blocks.CALCITE) || s.is(Blocks.DRIPSTONE_BLOCK);
    }

    /** True for the open pit kiln, false for the clay kiln. */
    private boolean pit() {
        // Any other kiln name is treated as the clay kiln. theme() makes the same string
        // comparison separately.
        return "pit_kiln".equals(menu.kilnName());
    }

    @Override
    protected void init() {
        super.init();
        this.titleLabelX = 8;
    }

    // Rows of the unlabelled temperature readout; each line has a hover tooltip.
    private int readNowY() { return menu.inputY() + 3; }

    private int readNeedY() { return readNowY() + 11; }

    private int readMaxY() { return menu.fuelY() + 5; }

    @Override
    protected void renderBackdrop(GuiGraphicsExtractor graphics, int x, int y) {
        if (pit()) {
            renderPit(graphics, x, y);
        } else {
            renderClayKiln(graphics, x, y);
        }

        // Temperature readout: now / needed / max, one number per line.
        graphics.text(this.font, ClientConfig.format(temperature()), x + READ_X, y + readNowY(), nowColor(), true);
        // The needed and max lines are drawn only for positive values. The tooltip checks use the
        // same conditions, so hidden lines have no hover box.
        if (recipeMinTemperature() > 0) {
            graphics.text(this.font, ClientConfig.format(recipeMinTemperature()), x + READ_X, y + readNeedY(), ScreenArt.TEXT, true);
        }
        if (heatCeiling() > 0) {
            graphics.text(this.font, ClientConfig.format(heatCeiling()), x + READ_X, y + readMaxY(), ScreenArt.TEXT, true);
        }
    }

    @Override
    protected void renderProgress(GuiGraphicsExtractor graphics, int x, int y) {
        drawEmptyFlame(graphics, x + 110, y + menu.flameY());
        if (menu.isLit()) {
            drawFlame(graphics, x + 110, y + menu.flameY(),
                    Mth.ceil(menu.getLitProgress() * 13.0F) + 1);
        }
        drawSmallArrow(graphics, x + 102, y + menu.arrowY(), menu.getCookProgress());
    }

    // The clay kiln: a stepped dome with its chimney top, the front face with
    // the firing chamber and the ash pit below it, then the side band.
    private void renderClayKiln(GuiGraphicsExtractor graphics, int x, int y) {
        final boolean lit = menu.isLit();

        // The dome, widening row by row.
        tiled(graphics, KILN_DOME, x + 102, y + 12, 8, 4, 1.1F);
        // Each dome row is centred on x + 106. For example, 98 + 16/2 and 83 + 46/2 both give 106.
        // The front face, chamber and pit use the same centre, so widths must change
        // symmetrically.
        tiled(graphics, KILN_DOME, x + 98, y + 16, 16, 4, 1.1F);
        tiled(graphics, KILN_DOME, x + 93, y + 20, 26, 4, 1.1F);
        tiled(graphics, KILN_DOME, x + 88, y + 24, 36, 4, 1.1F);
        tiled(graphics, KILN_DOME, x + 83, y + 28, 46, 4, 1.1F);
        // The chimney opening on the dome's top row.
        graphics.blit(RenderPipelines.GUI_TEXTURED, KILN_CHIMNEY_TOP, x + 102, y + 12, 4, 0, 8, 1, 16, 16);

        // The front face, then the firing chamber (brighter when lit) and the
        // ash pit below it.
        tiled(graphics, KILN_FRONT, x + 81, y + 32, 50, 3, 1.1F);
        tiled(graphics, KILN_FRONT, x + 77, y + 35, 58, 58, 1.1F);
        // Only the firing chamber brightens when lit. The ash pit below stays at 0.62 either way.
        float blaze = lit ? 0.8F : 0.62F;
        tiled(graphics, KILN_INNER, x + 82, y + 37, 48, 1, blaze);
        tiled(graphics, KILN_INNER, x + 81, y + 38, 50, 21, blaze);
        tiled(graphics, KILN_INNER, x + 86, y + 67, 40, 1, 0.62F);
        tiled(graphics, KILN_INNER, x + 85, y + 68, 42, 25, 0.62F);
        if (lit) {
            // Warm glow over the chamber and embers in the ash pit.
            graphics.fill(x + 81, y + 37, x + 131, y + 59, 0x22FF8A2A);
            // Three blits of widths 16, 16 and 10 cover the 42 px ash pit. The texture size is
            // given as 16x96, so only its top 16x16 region is sampled.
            for (int dx = 0; dx < 42; dx += 16)
                graphics.blit(RenderPipelines.GUI_TEXTURED, KILN_EMBERS, x + 85 + dx, y + 77,
                        0, 0, Math.min(16, 42 - dx), 16, 16, 96);
        }

        // The side band between chamber and ash pit.
        tiled(graphics, KILN_SIDE, x + 75, y + 59, 62, 3, 1.3F);

        if (lit) {
            // Smoke rising from the chimney.
            smoke(graphics, x + 104, y + 9, 0);
        }
    }

    private static void smoke(GuiGraphicsExtractor graphics, int ox, int oy, int phase) {
        for (int i = 0; i < 3; i++) {
            // The offset steps once every 110 ms and wraps at 9. The i * 3 and phase terms stagger
            // the puffs so they are never at the same height.
            int off = (int) ((Util.getMillis() / 110L + i * 3 + phase) % 9L); // 0..8 px out
            // Opacity falls as a puff rises. An offset of 0 gives alpha 165 and an offset of 8
            // gives 20. The puff also narrows from 4 px to 2 px as off / 4 grows.
            int alpha = Math.max(0, (int) ((0.65F - off / 14.0F) * 255.0F));
            graphics.fill(ox + (i % 2), oy - off,
                    ox + 4 + (i % 2) - off / 4, oy + 2 - off, (alpha << 24) | 0xD0CAC4);
        }
    }

    /** Repeats a 16x16 texture over an area, aligned to a 16px grid and tinted by {@code light}. */
    private static void tiled(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int w, int h,
            float light) {
        // Starts from opaque white (-1) and scales its RGB by light. The result is the tint
        // multiplied into every blit.
        int color = ARGB.scaleRGB(-1, light);
        // floorMod ties texture coordinates to screen position. Neighbouring tiled areas then
        // continue one pattern without seams, even at negative positions.
        int ox = Math.floorMod(x, 16);
        int oy = Math.floorMod(y, 16);
        for (int dy = 0; dy < h; ) {
            int v = (oy + dy) % 16;
            // Each piece runs to the next 16 px boundary or the area's end. For example, x = 77
            // gives ox = 13, so the first column is 3 px wide (u = 13), followed by full 16 px
            // columns.
            int ph = Math.min(16 - v, h - dy);
            for (int dx = 0; dx < w; ) {
                int u = (ox + dx) % 16;
                int pw = Math.min(16 - u, w - dx);
                graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x + dx, y + dy, u, v, pw, ph, 16, 16, color);
                dx += pw;
            }
            dy += ph;
        }
    }

    // The pit: the picked ground fills the panel, with a grass rim on grass,
    // an inset shadow, the stepped pit walls, its floor and the lid on top.
    private void renderPit(GuiGraphicsExtractor graphics, int x, int y) {
        final boolean lit = menu.isLit();
        final int top = 32, left = 79;
        // The ground fills the panel inset by 5 px on the left, right and bottom. With a 178
        // height it is 145 px tall from row 28.
        final int gx = x + 5, gw = imageWidth - 10, gb = y + imageHeight - 5;

        if (!groundPicked) pickGround();
        tiled(graphics, ground, gx, y + GROUND_Y, gw, gb - (y + GROUND_Y), 0.9F);
        if (grassTop) {
            // Only the top 4 rows of the grass side texture are used, laid as a strip along the
            // ground's top edge.
            for (int dx = 0; dx < gw; dx += 16)
                graphics.blit(RenderPipelines.GUI_TEXTURED, GRASS_SIDE, gx + dx, y + GROUND_Y,
                        0, 0, Math.min(16, gw - dx), 4, 16, 16);
        }
        // The inset: a dark left edge fading inwards, light bottom and right edges.
        graphics.fill(gx, y + GROUND_Y, gx + 2, gb, 0xC0101012);
        graphics.fill(gx + 2, gb - 1, gx + gw, gb, 0x50FFFFFF);
        graphics.fill(gx + gw - 1, y + GROUND_Y, gx + gw, gb - 1, 0x50FFFFFF);
        // Three 1 px columns next to the dark edge, with black alpha 80, 56 and then 32, soften
        // the shadow inwards.
        for (int i = 0; i < 3; i++)
            graphics.fill(gx + 2 + i, y + GROUND_Y, gx + 3 + i, gb - 1,
                    ((80 - i * 24) << 24));

        // The pit walls, narrowing downwards; the inner, darker set forms the cavity.
        tiled(graphics, PIT_WALL, x + left, y + top, 54, 25, 1.0F);
        tiled(graphics, PIT_WALL, x + left + 3, y + top + 25, 48, 5, 1.0F);
        tiled(graphics, PIT_WALL, x + left + 6, y + top + 30, 42, 89 - top - 30, 1.0F);
        tiled(graphics, PIT_WALL, x + left + 2, y + top, 50, 23, 0.5F);
        tiled(graphics, PIT_WALL, x + left + 5, y + top + 23, 44, 5, 0.5F);
        tiled(graphics, PIT_WALL, x + left + 8, y + top + 28, 38, 87 - top - 28, 0.5F);

        // The floor, glowing with embers while lit.
        for (int dx = 0; dx < 38; dx += 16)
            graphics.blit(RenderPipelines.GUI_TEXTURED, lit ? PIT_EMBERS : PIT_FLOOR,
                    x + left + 8 + dx, y + top + 51,
                    0, 0, Math.min(16, 38 - dx), 4, 16, lit ? 16 * 4 : 16);

        if (lit) { // warm glow over the upper cavity
            graphics.fill(x + left + 2, y + top, x + left + 52, y + top + 23, 0x1EFF8A2A);
        }

        // The lid over the pit.
        tiled(graphics, PIT_LID_SIDE, x + left + 7, y + GROUND_Y - 8, 40, 2, 1.15F);
        // Both lid strips are centred on the pit: 7 + 40/2 and -5 + 64/2 both equal 27. The wider
        // lower strip ends at the ground line.
        tiled(graphics, PIT_LID_SIDE, x + left - 5, y + GROUND_Y - 6, 64, 6, 1.15F);

        if (lit) { // smoke rising from three spots along the lid
            // The three smoke columns are 11 px apart. Their phases 0, 3 and 6 offset them against
            // each other.
            int mouth = x + left + 14, smokeY = y + GROUND_Y - 10;
            smoke(graphics, mouth, smokeY, 0);
            smoke(graphics, mouth + 11, smokeY, 3);
            smoke(graphics, mouth + 22, smokeY, 6);
        }
    }

    // Colour of the current temperature: neutral without a recipe, green when
    // hot enough, amber when the ceiling allows reaching it, red otherwise.
    private int nowColor() {
        int min = recipeMinTemperature();
        if (min <= 0) return ScreenArt.TEXT;
        if (temperature() >= min) return ScreenArt.OK;
        // For example, with 900 needed, 850 now and a ceiling of 1000, the readout is amber. With
        // a ceiling of 880 it turns red.
        return heatCeiling() >= min ? ScreenArt.WARN : ScreenArt.BAD;

    }

    /** A pixel-art right-pointing arrow, one character = one pixel; columns fill bar-style with progress. */
    private void drawSmallArrow(GuiGraphicsExtractor graphics, int x, int y, float progress) {
        final int WIDTH = ARROW[0].length();
        // Lights whole columns from the left. For example, progress 0.5 gives round(4.5) = 5 warm
        // columns, and 1.0 lights all 9.
        int px = Math.round(progress * WIDTH);
        final int cWarm = 0xFFF2F0EA;
        final int cCool = 0xFF8A7468;

        for (int r = 0; r < ARROW.length; r++) {
            String row = ARROW[r];
            for (int c = 0; c < WIDTH; c++) {
                if (row.charAt(c) != '#') continue;
                graphics.fill(x + c, y + r, x + c + 1, y + r + 1,
                        c < px ? cWarm : cCool);
            }
        }
    }

    public Rect2i recipeArea() {
        // The 11x11 box at x 101 frames the 9x5 arrow drawn at x 102, leaving 1 px on each side
        // and 3 px above and below it.
        return new Rect2i(101, menu.arrowY() - 3, 11, 11); // the arrow's cell
    }

    @Override
    protected ScreenArt.Theme theme() {
        return "pit_kiln".equals(menu.kilnName()) ? ScreenArt.PIT_KILN : ScreenArt.CLAY_KILN;
    }

    @Override
    protected boolean isBigSlot(Slot slot) {
        return false;
    }

    @Override
    protected boolean isUpgradeSlot(Slot slot) {
        // Container slot 3 of any non-player container counts as the upgrade slot.
        return !(slot.container instanceof Inventory) && slot.getContainerSlot() == AbstractKilnBlockEntity.SLOT_UPGRADE;
    }

    @Override
    protected boolean canOverheat() {
        // Overheating is tied to the upgrade slot, as is the wear line.
        return menu.hasUpgradeSlot();
    }

    @Override
    @Nullable
    protected HeatLine wearLine() {
        // Only a kiln with an upgrade slot has wear to show.
        if (!menu.hasUpgradeSlot()) return null;
        float wear = menu.getWear();
        // Wear is shown as a rounded percentage, for example 0.376 as "38%". It turns red as soon
        // as it is above zero.
        return new HeatLine("gui.mazusfurnaces.heat.wear", Math.round(wear * 100) + "%",
                wear > 0.0F ? BAD : MUTED);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // The empty upgrade slot explains itself on hover; otherwise each
        // readout line gets its own tooltip.
        if (menu.hasUpgradeSlot() && isHovering(188, 7, 16, 16, mouseX, mouseY)
                && !menu.getSlot(AbstractKilnBlockEntity.SLOT_UPGRADE).hasItem() && menu.getCarried().isEmpty()) {
            graphics.setTooltipForNextFrame(this.font,
                    Component.translatable("gui.mazusfurnaces.upgrade_slot"), mouseX, mouseY);
        } else if (menu.getCarried().isEmpty()) {
            String hint = null;
            // Each hover box is as wide as its formatted number and 10 px tall. It starts 1 px
            // above the text row drawn in renderBackdrop.
            if (isHovering(READ_X, readNowY() - 1, this.font.width(ClientConfig.format(temperature())), 10, mouseX, mouseY)) {
                hint = "gui.mazusfurnaces.tower.current_temperature";
            } else if (recipeMinTemperature() > 0 && isHovering(READ_X, readNeedY() - 1,
                    this.font.width(ClientConfig.format(recipeMinTemperature())), 10, mouseX, mouseY)) {
                hint = "gui.mazusfurnaces.tower.required_temperature";
            } else if (heatCeiling() > 0 && isHovering(READ_X, readMaxY() - 1,
                    this.font.width(ClientConfig.format(heatCeiling())), 10, mouseX, mouseY)) {
                hint = "gui.mazusfurnaces.tower.max_temperature";
            }
            if (hint != null) {
                graphics.setTooltipForNextFrame(this.font, Component.translatable(hint), mouseX, mouseY);
            }
        }
    }

    @Override
    protected int barX() {
        return 37;
    }

    @Override
    protected int barY() {
        // The heat bar sits 5 px lower on the pit kiln's screen.
        return pit() ? 30 : 25;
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

    @Override
    protected boolean isRecipeSource(Slot slot) {
        // The player's inventory and the kiln's input slot.
        return slot.container instanceof Inventory || slot.getContainerSlot() == AbstractKilnBlockEntity.SLOT_INPUT;
    }

    @Override
    protected HeatLine extraHeatLine() {
        int temperature = temperature();
        int min = recipeMinTemperature();
        // A speed is shown only when a recipe requires heat and that heat is reached. For example,
        // 850 against 900 shows a grey dash.
        boolean cooking = min > 0 && temperature >= min;
        return new HeatLine("gui.mazusfurnaces.heat.speed",
                cooking ? String.format(Locale.ROOT, "%.2fx", menu.spec().speedMultiplier(temperature, min)) : "\u2014",
                cooking ? TEXT : MUTED);
    }

    @Override
    protected List<RecipeEntry> loadRecipes(Level level) {
        return ModRecipes.byType(level, ModRegistries.KILN_RECIPE.get()).stream()
                .filter(holder -> holder.value().isFor(menu.kilnName()))
                // Gated recipes only show once this kiln has unlocked them.
                .filter(holder -> !RecipeUnlocks.GATED_KILN.contains(holder.id().identifier())
                        || menu.unlocked(holder.id().identifier()))
                .map(holder -> {
                    KilnRecipe recipe = holder.value();
                    // Each kiln recipe becomes an entry with a single input that needs a count of
                    // 1.
                    return new RecipeEntry(holder.id(), recipe.group(), recipe.getMinTemperature(),
                            recipe.getCookingTime(), List.of(recipe.input()), List.of(1), Optional.empty(),
                            recipe.resultStack(), ItemStack.EMPTY, recipe.getChance());
                }).toList();
    }

    /**
     * Starts at 0, so a non-zero mask causes one reload on the first tick after opening.
     */
    private int seenUnlocked;

    @Override
    protected void containerTick() {
        super.containerTick();
        // Comparing the whole mask reloads the recipe list once per change, rather than on every
        // tick.
        if (seenUnlocked != menu.unlockedMask()) {
            seenUnlocked = menu.unlockedMask();
            reloadRecipes();
        }
    }
}

/*
 * Turns an item's GUI icon texture into a 16x16 grid of classified cells, plus the sampled ARGB
 * color of each cell, and keeps one result per Item until clearCache is called. of() calls
 * build(), which resolves the icon sprite, reads its PNG and samples one pixel per cell. It marks
 * brown pixels that also match a sibling-material icon, then hands the grid to connect().
 * connect() rewrites some transparent cells in place as connectors and returns the two anchor
 * rows, so cells and rows always come from the same pass.
 */
package com.quatetec.mazusfurnaces.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A 16x16 cell mask derived from an item's icon: '.' = transparent,
 * 'M' = mask pixel, 'S' = brown pixel identical in the sibling material's
 * icon, 'C' = connector cells added so every mask pixel is joined to the
 * anchor rows.
 */
public record MoldMask(char[] cells, int[] colors, int[] rows) {

    /**
     * Keyed by Item rather than by stack, so all stacks of one item share a mask.
     */
    private static final Map<Item, MoldMask> CACHE = new HashMap<>();

    /** Drops the cached masks so the next call re-reads the item models. */
    public static void clearCache() {
        CACHE.clear();
    }

    /** Cell at (x, y); out-of-bounds reads as transparent. */
    public char at(int x, int y) {
        // Cells are row-major: (3, 2) reads index 2 * 16 + 3 = 35.
        return x < 0 || y < 0 || x > 15 || y > 15 ? '.' : cells[y * 16 + x];
    }

    /** @return the item's mask (cached), or null for an empty stack or when its icon can't be read. */
    @Nullable
    public static MoldMask of(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // computeIfAbsent stores nothing when build returns null, so an unreadable icon is rebuilt
        // on every call.
        return CACHE.computeIfAbsent(stack.getItem(), item -> build(stack));
    }

    @Nullable
    private static MoldMask build(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        ItemStackRenderState render = new ItemStackRenderState();
        // Resolves the stack's GUI-context model, so the sprite read here is the one the inventory
        // icon uses.
        mc.getItemModelResolver().updateForTopItem(render, stack, ItemDisplayContext.GUI, mc.level, null, 0);
        // A fixed seed keeps the pick deterministic when the model has several particle materials.
        Material.Baked material = render.pickParticleMaterial(RandomSource.create(0));
        if (material == null) {
            return null;
        }
        Identifier sprite = material.sprite().contents().name();
        String path = sprite.getPath();
        // The sprite name maps to "textures/<path>.png" in the same namespace.
        NativeImage image = read(sprite.getNamespace(), path);
        if (image == null) {
            return null;
        }
        // Sibling icon of another material (iron / golden / copper) to compare against.
        String other = path.contains("iron_") ? path.replace("iron_", "golden_")
                : path.contains("golden_") ? path.replace("golden_", "iron_")
                : path.contains("copper_") ? path.replace("copper_", "iron_") : null;
        // otherImage stays null when the path has none of the three material prefixes or when the
        // sibling texture is missing.
        NativeImage otherImage = other == null ? null : read(sprite.getNamespace(), other);
        char[] cells = new char[256];
        int[] rgb = new int[256];
        int width = image.getWidth();
        int height = image.getHeight();
        for (int c = 0; c < 256; c++) {
            // Nearest-neighbor sample — the icon may be higher-resolution art.
            int px = c % 16 * width / 16;
            // For a 32x32 icon, cell 17 (x 1, y 1) samples pixel (1 * 32 / 16, 1 * 32 / 16) = (2,
            // 2).
            int py = c / 16 * height / 16;
            int argb = image.getPixel(px, py);
            // Green is ignored. r = 120, b = 100 gives a difference of 20, which counts as brown.
            int r = argb >> 16 & 0xFF, b = argb & 0xFF;
            // Brown pixels identical in the sibling icon are marked shared.
            boolean brown = r - b > 15;
            // The sibling counts only when its size matches; otherwise the same (px, py) would not
            // be the same spot in the art.
            boolean shared = otherImage != null && otherImage.getWidth() == width
                    && otherImage.getHeight() == height && otherImage.getPixel(px, py) == argb;
            // Alpha 0 gives '.'. A brown pixel where shared is true gives 'S', and anything else
            // gives 'M'.
            cells[c] = argb >>> 24 == 0 ? '.' : brown && shared ? 'S' : 'M';
            rgb[c] = argb;
        }
        // Both images are closed here because NativeImage holds native memory. rgb keeps the
        // sampled colors, so connectors added later still carry the original transparent values.
        image.close();
        if (otherImage != null) {
            otherImage.close();
        }
        int[] rows = connect(cells);
        return new MoldMask(cells, rgb, rows);
    }

    /**
     * Returns null for a missing resource and also swallows IOException from a broken file.
     */
    private static @Nullable NativeImage read(String namespace, String path) {
        Identifier file = Identifier.fromNamespaceAndPath(namespace, "textures/" + path + ".png");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) {
            return null;
        }
        try (InputStream stream = resource.get().open()) {
            return NativeImage.read(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Picks an anchor row and a neighbouring one, fills their left margins with
     * connector cells, then repeatedly joins every unreached mask region to the
     * reached area by the shortest path of transparent cells.
     * @return {primaryRow, secondaryRow}; {7, 8} when no row starts with a mask pixel.
     */
    static int[] connect(char[] cells) {
        // Primary: the row whose first painted pixel is a mask pixel furthest to the left.
        int[] opening = new int[16];
        // opening[y] is the x of the row's first painted cell when that cell is 'M'. It is 99 when
        // the row is empty or starts with 'S'.
        int primary = 0;
        for (int y = 0; y < 16; y++) {
            opening[y] = 99;
            for (int x = 0; x < 16; x++) {
                if (cells[y * 16 + x] != '.') {
                    opening[y] = cells[y * 16 + x] == 'M' ? x : 99;
                    break;
                }
            }
            // Because the test is strict, the topmost row wins ties. With openings {99, 3, 3,
            // ...}, row 1 becomes primary.
            if (opening[y] < opening[primary]) {
                primary = y;
            }
        }
        if (opening[primary] == 99) {
            return new int[]{7, 8};
        }
        // Secondary: an adjacent row that also starts with a mask pixel, the one below first.
        int secondary;
        // If neither neighbour starts with a mask pixel, secondary equals primary and both anchors
        // name the same row.
        if (primary < 15 && opening[primary + 1] < 99) {
            secondary = primary + 1;
        } else if (primary > 0 && opening[primary - 1] < 99) {
            secondary = primary - 1;
        } else {
            secondary = primary;
        }
        for (int row : new int[]{primary, secondary}) {
            // An opening of 3 turns cells 0 to 2 of that row into 'C'. An opening of 0 adds
            // nothing, which is why the seed below also accepts an 'M' in column 0 of an anchor
            // row.
            for (int x = 0; x < Math.min(16, opening[row]); x++) {
                cells[row * 16 + x] = 'C';
            }
        }
        // Each pass either returns or converts at least one transparent cell. That brings a new
        // mask pixel into reach, so the count of unreached 'M' cells keeps falling.
        while (true) {
            boolean[] reached = new boolean[256];
            Deque<Integer> queue = new ArrayDeque<>();
            for (int c = 0; c < 256; c++) {
                // Only connector cells and column-0 mask pixels on the anchor rows seed the flood.
                if (cells[c] == 'C' || cells[c] == 'M' && c % 16 == 0 && (c / 16 == primary || c / 16 == secondary)) {
                    reached[c] = true;
                    queue.add(c);
                }
            }
            while (!queue.isEmpty()) {
                int c = queue.poll(), x = c % 16, y = c / 16;
                // d runs over the 3x3 block around the cell. The centre, d = 4, is already reached
                // and is skipped.
                for (int d = 0; d < 9; d++) { // 8-connected
                    int nx = x + d % 3 - 1, ny = y + d / 3 - 1;
                    int n = ny * 16 + nx;
                    // The flood crosses 'M' and 'C' cells, including diagonal contacts. 'S' and
                    // '.' cells block it.
                    if (nx >= 0 && ny >= 0 && nx < 16 && ny < 16 && !reached[n] && (cells[n] == 'M' || cells[n] == 'C')) {
                        reached[n] = true;
                        queue.add(n);
                    }
                }
            }
            boolean closed = true;
            // Every reached cell is a root of the path search that follows, and the queue is
            // reused to seed it.
            int[] parent = new int[256]; // -1 root, -2 unseen
            for (int c = 0; c < 256; c++) {
                // 'S' cells never need reaching; closed tracks only 'M' cells.
                closed &= cells[c] != 'M' || reached[c];
                parent[c] = reached[c] ? -1 : -2;
                if (reached[c]) {
                    queue.add(c);
                }
            }
            if (closed) {
                return new int[]{primary, secondary};
            }
            // Breadth-first search through transparent cells from the reached
            // area to the nearest unreached mask pixel.
            int hit = -1;
            // The path search uses only the four orthogonal steps, so new connector chains join
            // edge to edge.
            int[][] steps = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
            while (!queue.isEmpty() && hit < 0) {
                int c = queue.poll(), x = c % 16, y = c / 16;
                for (int[] s : steps) {
                    int nx = x + s[0], ny = y + s[1], n = ny * 16 + nx;
                    // 'S' cells are neither entered nor treated as targets, so paths route around
                    // them.
                    if (nx < 0 || ny < 0 || nx > 15 || ny > 15 || parent[n] != -2) {
                        continue;
                    }
                    if (cells[n] == 'M') {
                        // hit is always a transparent cell, because any mask pixel touching a
                        // reached cell was already taken by the 8-connected flood.
                        hit = c;
                        break;
                    }
                    if (cells[n] == '.') {
                        parent[n] = c;
                        queue.add(n);
                    }
                }
            }
            // No transparent route is left, for example when a mask region is walled in by 'S'
            // cells. Those 'M' cells stay unconnected.
            if (hit < 0) {
                return new int[]{primary, secondary};
            }
            // Turn the found transparent path into connector cells.
            for (int c = hit; c >= 0 && cells[c] == '.'; c = parent[c]) {
                // The walk stops at the first non-transparent cell, which is the reached cell
                // where the path began.
                cells[c] = 'C';
            }
        }
    }
}

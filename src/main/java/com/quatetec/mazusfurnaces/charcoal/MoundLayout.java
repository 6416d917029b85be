/*
 * Builds a voxel mask of a stepped, chamfered dome topped by a collar, then packs axis-aligned
 * logs into it and ranks them into a fill order. The constructor does all the work. Layers and the
 * collar mark the mask, fits tests each candidate slice against it, and runs along z are split
 * into logs that each carry a jittered threshold. Afterwards only fillOrder and capacity are read.
 */
package com.quatetec.mazusfurnaces.charcoal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class MoundLayout {

    /**
     * Bounds are half-open, already shifted by offset, with z mirrored; row is the layer index j,
     * and ring is the column's distance from centre in tenths.
     */
    public record Log(int x0, int y0, int z0, int x1, int y1, int z1, int row, int ring, double thr) {}

    public final List<Log> fillOrder;

    MoundLayout(int w, int[][] layers, int chamfer, int[] collar, int[] hole,
                int cell, int seg, int offset, int maxLogs) {
        int h = collar[1];
        // The mask is indexed (x*h+y)*w+z and its height is the collar top, so layer y ranges must
        // stay below collar[1].
        boolean[] dome = new boolean[w * h * w];
        for (int[] l : layers) {
            int s = l[2];
            // Two crossed boxes inset by s, each cut back by chamfer on one axis, give an
            // octagonal footprint.
            int[][] boxes = {
                    {s, s + chamfer, w - s, w - s - chamfer},
                    {s + chamfer, s, w - s - chamfer, w - s},
            };
            for (int[] b : boxes)
                for (int x = b[0]; x < b[2]; x++)
                    for (int y = l[0]; y < l[1]; y++)
                        for (int z = b[1]; z < b[3]; z++)
                            dome[(x * h + y) * w + z] = true;
        }
        for (int x = collar[2]; x < collar[3]; x++)
            for (int y = collar[0]; y < collar[1]; y++)
                for (int z = collar[2]; z < collar[3]; z++)
                    dome[(x * h + y) * w + z] = true;

        int h0 = hole[0], h1 = hole[1];
        int cut = w / 2;

        List<Integer> cols = new ArrayList<>();
        // Columns step outward by cell from h0 in both directions; e.g. h0=7, cell=2, w=16 gives
        // 5,3,1, then 7,9,11,13.
        for (int x = h0; x - cell >= 1; x -= cell) cols.add(x - cell);
        for (int x = h0; x + cell <= w - 1; x += cell) cols.add(x);

        // deterministic Lehmer generator for per-log jitter
        long[] seed = {9};
        List<Log> logs = new ArrayList<>();
        for (int x0 : cols) {
            int x1 = x0 + cell;
            int j = 0;
            for (int y0 = 1; y0 + cell <= h; y0 += cell, j++) {
                int y1 = y0 + cell;
                for (int z = 0; z < w; ) {
                    if (!fits(dome, w, h, x0, x1, y0, y1, z, h0, h1)) { z++; continue; }
                    int e = z + 1;
                    while (e < w && fits(dome, w, h, x0, x1, y0, y1, e, h0, h1) && e != cut) e++;
                    int len = e - z;
                    // The run is split into about seg-long pieces; e.g. len=7, seg=3 gives n=2 and
                    // pieces [z,z+4) and [z+4,z+7).
                    int n = Math.max(1, (int) Math.round((double) len / seg));
                    for (int k = 0; k < n; k++) {
                        int a = z + (int) Math.round((double) len * k / n);
                        int b = z + (int) Math.round((double) len * (k + 1) / n);
                        double ring = Math.abs((x0 + x1) / 2.0 - w / 2.0) / (w / 2.0);
                        double low = 1.0 - j / 4.0;
                        // The seed is advanced in generation order, so the same arguments always
                        // give the same thresholds.
                        seed[0] = seed[0] * 16807L % 2147483647L;
                        double rnd = seed[0] / 2147483647.0;
                        // z is mirrored here: piece [a,b) becomes [w-b, w-a) before offset is
                        // applied.
                        logs.add(new Log(x0 - offset, y0, w - b - offset,
                                x1 - offset, y1, w - a - offset, j,
                                (int) Math.round(ring * 10), 0.04 + 0.80 * Math.min(1.0,
                                ring * 0.65 + low * 0.25 + rnd * 0.10)));
                    }
                    z = e;
                }
            }
        }
        List<Log> order = new ArrayList<>(logs);
        // Order is bottom row first, then inner rings outward, then higher z1 first, then x0.
        order.sort(Comparator.comparingInt(Log::row)
                .thenComparingInt(Log::ring)
                .thenComparingInt(l -> -l.z1)
                .thenComparingInt(Log::x0));
        fillOrder = List.copyOf(order.subList(0, Math.min(maxLogs, order.size())));
    }

    private static boolean dome(boolean[] d, int w, int h, int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < w && y < h && z < w && d[(x * h + y) * w + z];
    }

    private static boolean fits(boolean[] d, int w, int h,
                                int x0, int x1, int y0, int y1, int z, int h0, int h1) {
        // Both x faces two voxels out, at the log's bottom and top rows and at z±2, must lie
        // inside the mask. The layer just above must also be covered at z±1. Out-of-range cells
        // count as outside.
        for (int xx : new int[]{x0 - 2, x1 + 1})
            for (int yy : new int[]{y0, y1 - 1})
                for (int zz : new int[]{z - 2, z + 2})
                    if (!dome(d, w, h, xx, yy, zz)) return false;
        for (int xx : new int[]{x0, x1 - 1})
            for (int zz : new int[]{z - 1, z + 1})
                if (!dome(d, w, h, xx, y1, zz)) return false;
        // Rejects a slice whose column overlaps [h0,h1) in x while z also falls inside [h0,h1).
        return x0 >= h1 || x1 <= h0 || z < h0 || z >= h1;
    }

    public int capacity() {
        return fillOrder.size();
    }
}

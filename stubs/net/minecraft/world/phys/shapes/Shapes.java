// Stand-in for Minecraft (not served by any registry): builds and compares block shapes made of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final double EPSILON = 1.0E-7;
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    /** The full block cell. */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** One box in block units; a box without volume gives the empty shape. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        if (maxX - minX < EPSILON || maxY - minY < EPSILON || maxZ - minZ < EPSILON) {
            return EMPTY;
        }
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /** The union of the shapes. */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return boxes.isEmpty() ? EMPTY : new VoxelShape(boxes);
    }

    /**
     * Whether combining the two shapes with op leaves anything: the space is cut along every box
     * edge of both shapes and op is asked for each cell.
     */
    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        all.addAll(second.toAabbs());
        if (all.isEmpty()) {
            return op.apply(false, false);
        }
        double[] xs = cuts(all, 0), ys = cuts(all, 1), zs = cuts(all, 2);
        for (int i = 0; i + 1 < xs.length; i++) {
            double x = (xs[i] + xs[i + 1]) / 2;
            for (int j = 0; j + 1 < ys.length; j++) {
                double y = (ys[j] + ys[j + 1]) / 2;
                for (int k = 0; k + 1 < zs.length; k++) {
                    double z = (zs[k] + zs[k + 1]) / 2;
                    if (op.apply(contains(first, x, y, z), contains(second, x, y, z))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static double[] cuts(List<AABB> boxes, int axis) {
        TreeSet<Double> cuts = new TreeSet<>();
        for (AABB box : boxes) {
            cuts.add(axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
            cuts.add(axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ);
        }
        // Cuts closer than EPSILON are one cut, so rounding in pixel arithmetic leaves no sliver cells.
        List<Double> merged = new ArrayList<>();
        for (double cut : cuts) {
            if (merged.isEmpty() || cut - merged.get(merged.size() - 1) >= EPSILON) {
                merged.add(cut);
            }
        }
        return merged.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static boolean contains(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.toAabbs()) {
            if (x > box.minX && x < box.maxX && y > box.minY && y < box.maxY && z > box.minZ && z < box.maxZ) {
                return true;
            }
        }
        return false;
    }
}

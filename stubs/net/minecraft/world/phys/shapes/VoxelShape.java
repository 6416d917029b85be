// Stand-in for Minecraft (not served by any registry): a block shape as a list of boxes in block units (0..1).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The boxes making up the shape, in block units. */
    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The same shape without boxes that lie wholly inside another box. */
    public VoxelShape optimize() {
        List<AABB> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB box = boxes.get(i);
            boolean covered = false;
            for (int j = 0; j < boxes.size() && !covered; j++) {
                AABB other = boxes.get(j);
                // Of two identical boxes the first one is kept.
                covered = j != i && inside(box, other) && (!inside(other, box) || j < i);
            }
            if (!covered) {
                kept.add(box);
            }
        }
        return kept.size() == boxes.size() ? this : new VoxelShape(kept);
    }

    private static boolean inside(AABB a, AABB b) {
        return a.minX >= b.minX && a.minY >= b.minY && a.minZ >= b.minZ
                && a.maxX <= b.maxX && a.maxY <= b.maxY && a.maxZ <= b.maxZ;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}

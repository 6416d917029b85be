// Stand-in for Minecraft (not served by any registry): how two shapes are combined cell by cell.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    BooleanOp ONLY_FIRST = (first, second) -> first && !second;
    BooleanOp NOT_SAME = (first, second) -> first != second;

    boolean apply(boolean first, boolean second);
}

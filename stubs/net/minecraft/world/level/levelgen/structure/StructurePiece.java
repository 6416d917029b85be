// Stand-in for Minecraft (not served by any registry): one generated piece of a structure, with its box.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
    private final BoundingBox boundingBox;

    protected StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}

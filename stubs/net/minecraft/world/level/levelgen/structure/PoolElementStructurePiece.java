// Stand-in for Minecraft (not served by any registry): a structure piece placed from a jigsaw pool element (village houses).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructurePoolElement element;

    public PoolElementStructurePiece(StructurePoolElement element, BoundingBox boundingBox) {
        super(boundingBox);
        this.element = element;
    }

    public StructurePoolElement getElement() {
        return element;
    }
}

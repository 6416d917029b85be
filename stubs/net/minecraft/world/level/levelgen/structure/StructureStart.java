// Stand-in for Minecraft (not served by any registry): one generated structure and its pieces; the invalid start has none.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(List.of());

    private final List<StructurePiece> pieces;

    public StructureStart(List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }
}

// Stand-in for Minecraft (not served by any registry): one generated structure: its kind and its pieces; the invalid start has none.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Set;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(new Structure(Set.of()), List.of());

    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }
}

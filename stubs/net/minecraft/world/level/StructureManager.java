// Stand-in for Minecraft (not served by any registry): the structures generated in a level and which of their pieces cover a position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** The first structure in the tag with a piece covering the position, else the invalid start. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        for (StructureStart start : starts) {
            if (start.getStructure().is(tag)) {
                for (StructurePiece piece : start.getPieces()) {
                    if (piece.getBoundingBox().isInside(pos)) {
                        return start;
                    }
                }
            }
        }
        return StructureStart.INVALID_START;
    }
}

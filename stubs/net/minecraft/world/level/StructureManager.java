// Stand-in for Minecraft (not served by any registry): the structures generated in a level; no world generation runs here, so there are none.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /** The structure in the tag with a piece covering the position: none is generated here, so the invalid start. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        return StructureStart.INVALID_START;
    }
}

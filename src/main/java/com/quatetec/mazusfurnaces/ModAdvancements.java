/*
 * Grants this mod's advancements from game code. award looks up an advancement by its path in the
 * mod namespace and completes one criterion, and awardNearby does the same for each server player
 * in a box around a position. checkAllKilns scans loaded chunks near a position for a pit kiln, a
 * clay kiln and a charge furnace of each type. The string constants are the advancement paths that
 * callers pass as name.
 */
package com.quatetec.mazusfurnaces;

import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.kiln.ClayKilnBlockEntity;
import com.quatetec.mazusfurnaces.kiln.PitKilnBlockEntity;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/** Advancements of this mod, awarded from code. */
public final class ModAdvancements {

    /**
     * award completes only this criterion, so each advancement awarded here must define its
     * criterion under this name.
     */
    public static final String CRITERION = "done";

    public static final String WRONG_HOLE = "wrong_hole";

    public static final String PIT_KILN = "pit_kiln";
    public static final String CRUMBLED = "crumbled";
    public static final String FIREFIGHTER = "firefighter";
    public static final String REPAIRED = "repaired";
    public static final String LINED = "lined";

    public static final String HOT_SURFACE = "hot_surface";
    public static final String PRECIOUS = "precious";

    public static final String ALL_KILNS = "all_kilns";
    public static final String VANILLA_FURNACE = "vanilla_furnace";

    public static final String MISSING_SOMETHING = "missing_something";

    private ModAdvancements() {}

    public static void award(ServerPlayer player, String name) {
        AdvancementHolder advancement = player.level().getServer()
                .getAdvancements()
                .get(MazusFurnaces.id(name));
        // An id with no loaded advancement is skipped silently.
        if (advancement != null) {
            player.getAdvancements().award(advancement, CRITERION);
        }
    }

    public static void awardNearby(ServerLevel level, BlockPos pos, double radius, String name) {
        // The area is a cube around the block, with side 2 * radius + 1, not a sphere, so its
        // corners reach farther than radius.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(radius))) {
            award(player, name);
        }
    }

    /** Radius (in blocks) searched by checkAllKilns. */
    private static final int ALL_KILNS_RADIUS = 32;

    /**
     * Awards ALL_KILNS when a pit kiln, a clay kiln and a charge furnace of each
     * type are within the radius, in loaded chunks.
     */
    public static void checkAllKilns(ServerLevel level, BlockPos pos, ServerPlayer player) {
        boolean pit = false;
        boolean clay = false;
        Set<ChargeFurnaceType> charge = EnumSet.noneOf(ChargeFurnaceType.class);
        // Chunk bounds cover the whole square around pos: for x = 100, the edges 68 and 132 give
        // chunk columns 4 to 8.
        int minChunkX = SectionPos.blockToSectionCoord(pos.getX() - ALL_KILNS_RADIUS);
        int maxChunkX = SectionPos.blockToSectionCoord(pos.getX() + ALL_KILNS_RADIUS);
        int minChunkZ = SectionPos.blockToSectionCoord(pos.getZ() - ALL_KILNS_RADIUS);
        int maxChunkZ = SectionPos.blockToSectionCoord(pos.getZ() + ALL_KILNS_RADIUS);
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // getChunkNow returns null for chunks that are not loaded, so the scan never loads
                // chunks, and kilns in unloaded chunks don't count.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    // Narrows the chunk square to block entities closer than 32 blocks to pos.
                    if (!blockEntity.getBlockPos().closerThan(pos, ALL_KILNS_RADIUS)) {
                        continue;
                    }
                    if (blockEntity instanceof PitKilnBlockEntity) {
                        pit = true;
                    } else if (blockEntity instanceof ClayKilnBlockEntity) {
                        clay = true;
                    } else if (blockEntity instanceof ChargeFurnaceBlockEntity furnace) {
                        // A set, so several furnaces of one type count only once.
                        charge.add(furnace.kind());
                    }
                }
            }
        }
        // Compares against the enum's size, so every type in ChargeFurnaceType must be present.
        if (pit && clay && charge.size() == ChargeFurnaceType.values().length) {
            award(player, ALL_KILNS);
        }
    }
}

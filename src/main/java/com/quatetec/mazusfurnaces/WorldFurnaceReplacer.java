/*
 * Finds worldgen furnaces and blast furnaces as chunks generate and swaps them for mod blocks on a
 * later level tick, through a queue shared between the chunk event and the tick handlers. Chunk
 * generation only records dimension and position. Each level tick handles its own entries and
 * leaves other dimensions' entries for their own level's tick. Separately, the class blocks use of
 * leftover vanilla furnaces and awards advancements from server ticks, once register has hooked
 * the handlers.
 */
package com.quatetec.mazusfurnaces;

import com.quatetec.mazusfurnaces.bloom.StoneBloomeryBlock;
import com.quatetec.mazusfurnaces.kiln.ClayKilnBlock;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Replaces the vanilla furnaces and blast furnaces that worldgen places, unless {@code vanillaFurnace} is {@code ALLOWED}.
 *
 * <p>Furnaces found in a newly generated chunk are queued and replaced later in the level tick, once their
 * position is loaded. Blast furnaces and furnaces in village smith houses become bloomeries; other furnaces become
 * clay kilns, or bricks when there is no room above.</p>
 *
 * <p>Right-clicking a remaining vanilla furnace shows a message instead of opening it.</p>
 */
public final class WorldFurnaceReplacer {
    /** A furnace waiting to be replaced, remembered by where it was when the chunk came in. */
    private record Pending(ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * Filled by chunk generation and drained by every level's end tick. A concurrent queue lets
     * both add and poll without extra locking. Entries carry their dimension because all levels
     * share this one queue.
     */
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();

    private WorldFurnaceReplacer() {}

    /**
     * Without this call nothing is queued, replaced or intercepted.
     */
    static void register() {
        ServerChunkEvents.CHUNK_GENERATE.register(WorldFurnaceReplacer::onChunkGenerate);
        // Right-click notice for vanilla furnaces that no longer work; also the wood chips.
        UseBlockCallback.EVENT.register(WorldFurnaceReplacer::onUseBlock);
        // Checks open crafting grids for the advancement.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                onPlayerTick(player);
            }
        });

        ServerTickEvents.END_LEVEL_TICK.register(WorldFurnaceReplacer::onLevelTick);
    }

    private static void onChunkGenerate(ServerLevel level, LevelChunk chunk) {
        // Vanilla furnaces are meant to keep working, so leave those alone.
        if (CommonConfig.vanillaFurnaceWorks()) {
            return;
        }

        // Only block-entity positions are scanned, which reaches furnaces without walking every
        // block in the chunk.
        for (BlockPos pos : chunk.getBlockEntitiesPos()) {
            BlockState state = chunk.getBlockState(pos);

            // Both furnaces and blast furnaces are queued for replacement.
            if (state.is(Blocks.FURNACE) || state.is(Blocks.BLAST_FURNACE)) {
                // An immutable copy is stored because the entry outlives this loop and is read on
                // later ticks.
                PENDING.add(new Pending(level.dimension(), pos.immutable()));
            }
        }
    }

    private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // An axe on a burnable log drops wood chips; the PASS below lets the log strip as before.
        WoodChips.strip(new UseOnContext(player, hand, hit));
        BlockState state = level.getBlockState(hit.getBlockPos());
        if ((!state.is(Blocks.FURNACE) && !state.is(Blocks.BLAST_FURNACE)) || CommonConfig.vanillaFurnaceWorks()) {
            return InteractionResult.PASS;
        }
        // Sneak-placing a block against a furnace is the builder's path — this interception must not eat the place.
        if (player.isShiftKeyDown() && !player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;
        }

        // Message and advancement are sent from the server side only.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(Component.translatable("gui.mazusfurnaces.vanilla_furnace"));
            ModAdvancements.award(serverPlayer, "vanilla_furnace");
        }
        // FAIL is returned on both client and server so the furnace menu never opens, while only
        // the server side sends the message.
        return InteractionResult.FAIL;
    }

    private static void onPlayerTick(ServerPlayer player) {
        // Runs the grid check every tenth tick per player; for example ticks 0, 10 and 20 check,
        // while tick 15 returns at once.
        if (player.tickCount % 10 != 0) return;

        // Furnace recipe laid out in the crafting grid (stone ring, empty centre) with no result, while furnaces are
        // configured gone = out of options.
        if (player.containerMenu instanceof CraftingMenu menu) {
            if (CommonConfig.VANILLA_FURNACE.get() != CommonConfig.VanillaFurnace.GONE) return;
            // Slot 0 is the result and slot 5 the grid centre; either one holding an item ends the
            // check.
            if (menu.getSlot(0).hasItem() || menu.getSlot(5).hasItem()) return;

            // Slots 1 to 9 form the 3x3 grid, and all eight around the centre must hold stone
            // crafting materials. For example, a ring of cobblestone with an empty centre and an
            // empty result earns the award.
            for (int i = 1; i <= 9; i++) {
                if (i == 5) continue;
                if (!menu.getSlot(i).getItem().is(ItemTags.STONE_CRAFTING_MATERIALS)) return;
            }

            ModAdvancements.award(player, "missing_something");
        }
    }

    private static void onLevelTick(ServerLevel level) {
        if (PENDING.isEmpty()) return;

        // One pass over the current elements: entries from another dimension are put back, entries whose position is
        // not loaded are dropped. Entries put back are not checked twice in the same pass.
        int size = PENDING.size();
        for (int i = 0; i < size; i++) {
            Pending pending = PENDING.poll();
            // Guards against the queue holding fewer entries than size counted.
            if (pending == null) break;

            // For example, an overworld entry polled during a nether tick goes to the back and
            // waits for the overworld's own tick.
            if (pending.dimension() != level.dimension()) {
                PENDING.add(pending);
            } else if (level.isLoaded(pending.pos())) {
                replace(level, pending.pos());
            }
        }
    }

    /**
     * Rereads the block at pos and returns without change unless a furnace or blast furnace still
     * stands there.
     */
    public static void replace(ServerLevel level, BlockPos pos) {
        BlockState furnace = level.getBlockState(pos);

        boolean blastFurnace = furnace.is(Blocks.BLAST_FURNACE);
        if (!furnace.is(Blocks.FURNACE) && !blastFurnace) {
            return;
        }

        // A furnace standing on another furnace is left alone.
        BlockState partner = level.getBlockState(pos.below());
        // For a stacked pair only the lower furnace is converted, and its two-block result may
        // take this upper position.
        if (partner.is(Blocks.FURNACE) || partner.is(Blocks.BLAST_FURNACE)) {
            return;
        }

        Direction facing = furnace.getValue(AbstractFurnaceBlock.FACING);
        BlockPos otherHalf = pos.above();

        // Blast furnaces and smith-house furnaces become bloomeries. Other furnaces become clay kilns when the
        // block above can be replaced or is a furnace, and bricks otherwise.
        if (blastFurnace || inSmithHouse(level, pos)) {
            BlockState lower = ModRegistries.BLOOMERY.get().defaultBlockState()
                    .setValue(StoneBloomeryBlock.FACING, facing);
            // Only UPDATE_CLIENTS is passed, so clients are told of the change but neighbours are
            // not notified.
            level.setBlock(pos, lower, Block.UPDATE_CLIENTS);
            // The upper half is written over whatever stands above, with no room check, unlike the
            // kiln path.
            level.setBlock(otherHalf, lower.setValue(StoneBloomeryBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
        } else {
            // Air, another replaceable block or the upper furnace of a stacked pair above gives a
            // kiln. Any other solid block above leaves no room for the upper half, so the furnace
            // becomes bricks alone.
            BlockState above = level.getBlockState(otherHalf);
            boolean clayKiln = above.canBeReplaced() || above.is(Blocks.FURNACE) || above.is(Blocks.BLAST_FURNACE);
            if (clayKiln) {
                BlockState lower = ModRegistries.CLAY_KILN.get().defaultBlockState()
                        .setValue(ClayKilnBlock.FACING, facing)
                        .setValue(ClayKilnBlock.HALF, DoubleBlockHalf.LOWER);
                level.setBlock(pos, lower, Block.UPDATE_CLIENTS);
                level.setBlock(otherHalf, lower.setValue(ClayKilnBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
            } else {
                level.setBlock(pos, Blocks.BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** True if {@code pos} lies inside a village piece whose template is an armorer/weaponsmith/toolsmith. */
    static boolean inSmithHouse(ServerLevel level, BlockPos pos) {
        // An invalid start means pos lies in no village piece, so the method answers false early.
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos, StructureTags.VILLAGE);
        if (!start.isValid()) return false;

        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof PoolElementStructurePiece element && piece.getBoundingBox().isInside(pos)) {
                // The element's string form is matched by substring, so any piece whose text names
                // armorer, weaponsmith or toolsmith counts. The first matching piece that contains
                // pos decides.
                String id = element.getElement().toString();
                if (id.contains("armorer") || id.contains("weaponsmith") || id.contains("toolsmith")) {
                    return true;
                }
            }
        }

        return false;
    }
}

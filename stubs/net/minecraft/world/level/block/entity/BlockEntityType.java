// Stand-in for Minecraft (not served by any registry): a registered kind of block entity: its factory and the blocks it may sit in.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockEntityType<T extends BlockEntity> {
    /** The vanilla furnaces' block entities; only their presence matters here (no furnace behaviour). */
    public static final BlockEntityType<BlockEntity> FURNACE = register("furnace",
            (pos, state) -> new BlockEntity(BlockEntityType.FURNACE, pos, state), Blocks.FURNACE);
    public static final BlockEntityType<BlockEntity> BLAST_FURNACE = register("blast_furnace",
            (pos, state) -> new BlockEntity(BlockEntityType.BLAST_FURNACE, pos, state), Blocks.BLAST_FURNACE);
    public static final BlockEntityType<HopperBlockEntity> HOPPER = register("hopper", HopperBlockEntity::new, Blocks.HOPPER);

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntitySupplier<T> factory,
            Block block) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(name),
                new BlockEntityType<>(factory, Set.of(block)));
    }

    /** A new block entity of this type for the state, or null when the state's block does not take one. */
    public @Nullable T create(BlockPos pos, BlockState state) {
        return isValid(state) ? factory.create(pos, state) : null;
    }

    /** Whether a block entity of this type may sit in the state's block. */
    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}

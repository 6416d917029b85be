// Stand-in for Minecraft (not served by any registry): a block state's baked model; no model files are read, so it is one part named after the state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateModel {
    private final List<BlockStateModelPart> parts;

    public BlockStateModel(BlockState state) {
        this.parts = state.isAir() ? List.of() : List.of(new BlockStateModelPart(state.toString()));
    }

    /** Adds this model's parts (a weighted variant would be picked with the random). */
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
        out.addAll(parts);
    }
}

// Stand-in for Minecraft (not served by any registry): the baked models of block states, baked once per state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, BlockStateModel::new);
    }
}

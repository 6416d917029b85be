// Stand-in for Minecraft (not served by any registry): the baked models; a block state's particle texture is its block's own block/<name> sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private final AtlasManager atlases;
    private final BlockStateModelSet blockStates = new BlockStateModelSet();

    public ModelManager(AtlasManager atlases) {
        this.atlases = atlases;
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStates;
    }

    public class BlockStateModelSet {
        public Material.Baked getParticleMaterial(BlockState state) {
            Identifier block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            Identifier texture = Identifier.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath());
            return new Material.Baked(new Material(AtlasIds.BLOCKS, texture),
                    atlases.getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(texture));
        }
    }
}

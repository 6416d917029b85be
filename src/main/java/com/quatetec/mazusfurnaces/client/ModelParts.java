package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.ModelPartsBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.util.RandomSource;

/** Builds the {@link ModelPartsBlock} parts from the baked block model. */
public final class ModelParts {

    private static final RandomSource RANDOM = RandomSource.create(42);

    private ModelParts() {
    }

    /** The model parts of a {@link ModelPartsBlock} part, rebuilt from its current baked model. */
    public static List<BlockStateModelPart> get(ModelPartsBlock.Part part) {
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet()
                .get(ModRegistries.MODEL_PARTS.get().part(part));
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Reseeding before each call gives the same pick among weighted model variants every time,
        // so a part never changes look between frames.
        RANDOM.setSeed(42);
        // The model is looked up on every call, so parts follow a resource reload and are not kept
        // from an earlier bake.
        model.collectParts(RANDOM, parts);
        return parts;
    }
}

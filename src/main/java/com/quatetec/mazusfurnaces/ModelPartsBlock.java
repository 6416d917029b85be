package com.quatetec.mazusfurnaces;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A block whose states carry the small detail parts of the furnace models (lids and doors), so each
 * part has a blockstate model that can be looked up by state.
 */
public class ModelPartsBlock extends Block {

    /**
     * Each constant's name is its serialized value, which is what the blockstate file keys its
     * variants on, so renaming one breaks the lookup of its model.
     */
    public enum Part implements StringRepresentable {
        PIT_LID("pit_lid"), PIT_LID_LIT("pit_lid_lit"),
        DOOR_LEFT("door_left"), DOOR_RIGHT("door_right"), MOUND_LOG("mound_log");

        private final String name;

        Part(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    public ModelPartsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // PIT_LID is only the default state; the other parts are reached through part().
        registerDefaultState(stateDefinition.any().setValue(PART, Part.PIT_LID));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    /** The default state for the given part. */
    public BlockState part(Part part) {
        return defaultBlockState().setValue(PART, part);
    }
}

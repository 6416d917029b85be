/*
 * Records the game tick of the last pump so the block can refuse pumps until PUMP_TICKS ticks have
 * passed. On the server lastPump is set by markPumped, and on every side that receives the pump
 * block event it is set by triggerEvent.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BellowsBlockEntity extends BlockEntity {
    public static final int PUMP_TICKS = 60;
    public static final int EVENT_PUMP = 1;

    // Far in the past, so a new bellows is not recovering.
    private long lastPump = Long.MIN_VALUE / 2;

    public BellowsBlockEntity(BlockPos pos, BlockState state) {
        this(ModRegistries.BELLOWS_BLOCK_ENTITY.get(), pos, state);
    }

    protected BellowsBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean recovering(long gameTime) {
        // Pumped at tick 1000, the bellows is recovering through tick 1059 and free again at 1060;
        // starting at half of Long.MIN_VALUE keeps this subtraction from overflowing.
        return gameTime - lastPump < PUMP_TICKS;
    }

    public void markPumped(long gameTime) {
        lastPump = gameTime;
    }

    public long lastPump() {
        return lastPump;
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // The pump block event records the pump time wherever it arrives
        if (id == EVENT_PUMP && level != null) {
            // Uses the receiving level's own game time, which may differ slightly from the value
            // passed to markPumped.
            lastPump = level.getGameTime();
            return true;
        }
        return super.triggerEvent(id, param);
    }
}

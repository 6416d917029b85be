/*
 * Drives the steam bellows on each server tick. It skips the tick while the bellows is recovering,
 * then looks for a charge furnace or clay bloomery past a tuyere in the nozzle direction. If that
 * furnace's heat has reached the shared start temperature, it records the pump time, plays the
 * pump animation, and pumps the furnace at the steam tier. Sound and particles follow at points on
 * the model, which local maps from the unrotated model into world coordinates for the current
 * facing.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Pumps the furnace its nozzle faces, but only while that furnace is at or
 * above the start temperature; otherwise the bellows sits silent.
 */
public class SteamBellowsBlockEntity extends BellowsBlockEntity {

    /**
     * The start temperature used until setStartTemperature changes it.
     */
    public static final int DEFAULT_START = 300;

    /**
     * Static, so one value governs every steam bellows, and a call to setStartTemperature applies
     * to all of them at once.
     */
    private static int startTemperature = DEFAULT_START;

    public SteamBellowsBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.STEAM_BELLOWS_BLOCK_ENTITY.get(), pos, state);
    }

    public static int startTemperature() {
        return startTemperature;
    }

    public static void setStartTemperature(int value) {
        startTemperature = value;
    }

    /**
     * The furnace in the nozzle direction — stone charge furnace or clay
     * bloomery — or null if there is no tuyere or no such furnace.
     */
    @Nullable
    static BlockEntity target(Level level, BlockPos pos, BlockState state) {
        // The nozzle points the way the block faces.
        Direction nozzle = state.getValue(BellowsBlock.FACING);
        if (!BellowsBlock.tuyereAt(level, pos, nozzle)) {
            return null;
        }
        BlockEntity be = level.getBlockEntity(pos.relative(nozzle));
        // Only the two furnace kinds count as targets, and any other block entity beyond the
        // nozzle gives null.
        return be instanceof ChargeFurnaceBlockEntity || be instanceof ClayBloomeryBlockEntity ? be : null;
    }

    /**
     * Returns the temperature of either furnace kind and 0 for anything else, which stays below
     * any positive start temperature.
     */
    static float heat(BlockEntity bloomery) {
        if (bloomery instanceof ChargeFurnaceBlockEntity stone) {
            return stone.temperature();
        }
        return bloomery instanceof ClayBloomeryBlockEntity clay ? clay.temperature() : 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SteamBellowsBlockEntity bellows) {
        long now = level.getGameTime();
        // While recovering from the last pump the tick does nothing, which sets the pumping rate.
        if (bellows.recovering(now)) {
            return;
        }
        BlockEntity target = target(level, pos, state);
        // A missing target or a furnace below the start temperature leaves the bellows idle, with
        // no sound or particles.
        if (target == null || heat(target) < startTemperature) {
            return;
        }
        // The pump time is recorded before the furnace is pumped, so the recovery wait counts from
        // this tick.
        bellows.markPumped(now);
        // Block event EVENT_PUMP plays the pump animation.
        level.blockEvent(pos, state.getBlock(), EVENT_PUMP, 0);

        if (target instanceof ChargeFurnaceBlockEntity stone) {
            stone.pump(BellowsTier.STEAM);
        } else if (target instanceof ClayBloomeryBlockEntity clay) {
            clay.pump(BellowsTier.STEAM);
        }

        level.playSound(null, pos, ModRegistries.BELLOWS_PUMP.get(), SoundSource.BLOCKS,
                0.35F, 0.85F + level.getRandom().nextFloat() * 0.1F);
        if (level instanceof ServerLevel server) {
            Direction nozzle = state.getValue(BellowsBlock.FACING);
            // Steam rises from the cylinder top, at pixel point (14.5, 11.5, 8) of the unrotated
            // model.
            Vec3 cylinder = local(pos, nozzle, 14.5, 11.5, 8);
            server.sendParticles(ParticleTypes.WHITE_SMOKE, cylinder.x, cylinder.y, cylinder.z,
                    4, 0.06, 0.02, 0.06, 0.015);
            Vec3 tip = local(pos, nozzle, 0.5, 9.6, 8);
            server.sendParticles(ParticleTypes.POOF, tip.x, tip.y, tip.z, 2, 0.04, 0.04, 0.04, 0.01);
        }
    }

    /** A point in the model's unrotated frame, mapped into world space. */
    static Vec3 local(BlockPos pos, Direction nozzle, double x, double y, double z) {
        // Facing WEST needs no turn, and NORTH, EAST and SOUTH need one, two and three quarter
        // turns.
        int quarterTurns = switch (nozzle) {
            case NORTH -> 1;
            case EAST -> 2;
            case SOUTH -> 3;
            default -> 0;
        };
        // Each quarter turn maps (x, z) to (16 − z, x) in pixels; for NORTH, the nozzle tip (0.5,
        // 9.6, 8) becomes (8, 9.6, 0.5).
        for (int t = 0; t < quarterTurns; t++) {
            double nx = 16 - z;
            z = x;
            x = nx;
        }
        // Pixels are divided by 16 to give fractions of a block, so the NORTH tip lands at offset
        // (0.5, 0.6, 0.03125) from pos.
        return new Vec3(pos.getX() + x / 16, pos.getY() + y / 16, pos.getZ() + z / 16);
    }
}

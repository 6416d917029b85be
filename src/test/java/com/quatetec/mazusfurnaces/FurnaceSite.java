/*
 * Test helper that builds an iron furnace in the overworld by having the first online player use
 * the furnace item on a stone pad. It then sets the furnace's temperature by saving its data,
 * editing the temperature entry and loading it back. The static fields read the server's overworld
 * and first player when the class loads, so a server with a player must already be running.
 */
package com.quatetec.mazusfurnaces;

import static com.quatetec.mazusfurnaces.TestGame.use;

import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;

/** An iron furnace the shared player places on stone (master at x, 65, 0; parts toward +x and +z), at a set heat. */
public final class FurnaceSite {
    public static final ServerLevel LEVEL = TestGame.server().overworld();
    public static final ServerPlayer PLAYER = TestGame.server().getPlayerList().getPlayers().get(0);

    private FurnaceSite() {}

    public static ChargeFurnaceBlockEntity ironFurnace(int x, float temperature) {
        // Lays a 3 by 3 stone floor at y 64, centred on x and z 0.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                LEVEL.setBlock(new BlockPos(x + dx, 64, dz), Blocks.STONE.defaultBlockState(), 3);
        // Places the player at the pad's -x, -z corner facing yaw 0, toward +z.
        PLAYER.setPos(x - 1.5, 65, -1.5);
        PLAYER.setYRot(0);
        use(new ItemStack(ModRegistries.IRON_FURNACE_ITEM.get()), new BlockPos(x, 64, 0));
        ChargeFurnaceBlockEntity furnace = (ChargeFurnaceBlockEntity) LEVEL.getBlockEntity(new BlockPos(x, 65, 0));
        heat(furnace, temperature);
        return furnace;
    }

    /** Sets the furnace's heat the way a saved furnace comes back. */
    public static void heat(ChargeFurnaceBlockEntity furnace, float temperature) {
        CompoundTag tag = furnace.saveWithoutMetadata(LEVEL.registryAccess());
        tag.putFloat("TemperatureC", temperature);
        furnace.loadWithComponents(TagValueInput.create(LEVEL.registryAccess(), tag));
    }
}

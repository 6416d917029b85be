/*
 * A menu whose only slots are the player's 27 main inventory slots and 9 hotbar slots; the mold
 * itself is seen through seven synced ints. On the server it wraps the block entity and its live
 * ContainerData. On the client the block entity is null and the values arrive in a
 * SimpleContainerData of DATA_COUNT entries. Every mold action reaches the server as a button id,
 * and clickMenuButton routes it to the block entity.
 */
package com.quatetec.mazusfurnaces.mold;

import com.quatetec.mazusfurnaces.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu of the sand mold: the player inventory slots, the display data synced over (the
 * furnace state, the hot countdown, the auto-pour flag) and buttons for the pattern
 * cells and mold actions.
 */
public class SandMoldMenu extends AbstractContainerMenu {
    /** Pour the previewed pattern now. */
    public static final int BUTTON_POUR = 100;
    /** Pack every cell back with sand. */
    public static final int BUTTON_FILL_ALL = 101;
    /** Enable automatic pouring. */
    public static final int BUTTON_AUTO_ON = 102;
    /** Disable automatic pouring. */
    public static final int BUTTON_AUTO_OFF = 103;
    /** Excavate the whole table. */
    public static final int BUTTON_DIG_ALL = 104;

    /** Player inventory origin. */
    public static final int INV_X = 39;
    /**
     * The hotbar row sits 58 pixels below this origin.
     */
    public static final int INV_Y = 104;

    /**
     * Null in client-side menus; button handling then does nothing.
     */
    @Nullable
    private final SandMoldBlockEntity mold;
    private final ContainerData data;
    private final BlockPos pos;

    /** Client constructor. */
    public SandMoldMenu(int id, Inventory inventory, BlockPos pos) {
        // Sized with DATA_COUNT so that the client indices line up with those the server sends.
        this(id, inventory, null, new SimpleContainerData(SandMoldBlockEntity.DATA_COUNT), pos);
    }

    public SandMoldMenu(int id, Inventory inventory, SandMoldBlockEntity mold, ContainerData data) {
        // The position comes from the block entity so both sides report the same pos().
        this(id, inventory, mold, data, mold.getBlockPos());
    }

    private SandMoldMenu(int id, Inventory inventory, @Nullable SandMoldBlockEntity mold, ContainerData data, BlockPos pos) {
        super(ModRegistries.SAND_MOLD_MENU.get(), id);
        this.mold = mold;
        this.data = data;
        this.pos = pos;

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Maps to inventory slots 9 to 35: for example, row 1, column 0 is slot 18, drawn
                // at x 39, y 122.
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // Hotbar slots 0 to 8 go at y 162, below the main rows.
            addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 58));
        }

        // Registers every index of data for syncing, so the client copy follows the server's
        // values.
        addDataSlots(data);
    }

    public BlockPos pos() { return pos; }

    // --- display data (server-authoritative) ---
    public boolean hasFurnace() { return data.get(0) == 1; }

    @Nullable
    public MoldRecipes.Metal furnaceMetal() {
        int m = data.get(1);
        // Reverses the ordinal + 1 encoding: 0 or an out-of-range value gives null, and 2 gives
        // values()[1].
        return m > 0 && m <= MoldRecipes.Metal.values().length ? MoldRecipes.Metal.values()[m - 1] : null;
    }

    public int furnaceBars() { return data.get(2); }
    public int furnaceTemperature() { return data.get(3); }
    /**
     * True for the whole countdown; only the 0 or non-0 state reaches callers.
     */
    public boolean hot() { return data.get(4) > 0; }
    /** A cooled piece is in the mold and waiting for its extras. */
    public boolean awaiting() { return data.get(5) == 1; }
    public boolean autoPour() { return data.get(6) == 1; }

    /**
     * Returns true for every known id even when the block entity refuses the action, for example
     * pouring without enough bars. Ids 9 to 99 and above 104 return false.
     */
    public boolean clickMenuButton(Player player, int id) {
        if (mold == null) return false;
        switch (id) {
            case BUTTON_POUR -> mold.pour();
            case BUTTON_FILL_ALL -> mold.fillAll();
            case BUTTON_AUTO_ON -> mold.setAutoPour(true);
            case BUTTON_AUTO_OFF -> mold.setAutoPour(false);
            case BUTTON_DIG_ALL -> mold.digAll();
            // Ids 0-8 are the table's cells; the block entity decides what a click means
            // with the carried item.
            default -> {
                if (id < 0 || id > 8) return false;
                mold.click(id, getCarried());
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing, since the menu has no mold slot to move into.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no block entity on the client this always holds; the server's check decides when
        // the menu closes.
        return mold == null || mold.stillValid(player);
    }
}

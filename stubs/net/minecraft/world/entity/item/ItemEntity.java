// Stand-in for Minecraft (not served by any registry): a dropped stack lying in the level until it despawns; nothing picks it up.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private final ItemStack item;
    private int age;

    /** The stack at the position. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25F, 0.25F);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    /** Nothing picks items up here, so the delay is not kept. */
    public void setPickUpDelay(int ticks) {
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty() || ++age >= LIFETIME) {
            discard();
        }
    }
}

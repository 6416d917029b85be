// Stand-in for Minecraft (not served by any registry): a player: inventory and hands, abilities, cooldowns, the open menu, reach.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity implements ContainerUser {
    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The menu over the player's own inventory, open whenever no other menu is. */
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(level, 0.6F, 1.8F);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    /** Shows the message above the hotbar. */
    public abstract void sendOverlayMessage(Component message);

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : inventory.getOffhand();
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            inventory.setOffhand(stack);
        }
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Adds the stack to the inventory; false when some of it did not fit (that part stays in the stack). */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Drops the stack in front of the player as an item entity. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        var pos = position();
        ItemEntity entity = new ItemEntity(level(), pos.x, pos.y + EYE_HEIGHT - 0.3, pos.z, stack);
        level().addFreshEntity(entity);
        return entity;
    }

    /** The reach for blocks: 4.5, or 5 in creative. */
    public double blockInteractionRange() {
        return isCreative() ? 5.0 : 4.5;
    }

    /** Whether the block's cell is within reach of the eyes, with some extra distance. */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        var feet = position();
        double eyeY = feet.y + EYE_HEIGHT;
        double dx = Math.max(Math.max(pos.getX() - feet.x, feet.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eyeY, eyeY - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - feet.z, feet.z - (pos.getZ() + 1)), 0);
        double reach = blockInteractionRange() + buffer;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    @Override
    public double getContainerInteractionRange() {
        return blockInteractionRange();
    }

    @Override
    public LivingEntity getLivingEntity() {
        return this;
    }

    /** Opens the provider's menu; only the server side does, so a player here opens nothing. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu, back to the player's own inventory. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }
}

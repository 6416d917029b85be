// Stand-in for JEI (not served by any registry): makes the drawables categories use: an item icon and an empty slot.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.item.Item;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(Item item);

    IDrawable getSlotDrawable();
}

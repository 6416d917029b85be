// Stand-in for JEI (not served by any registry): what a container screen covers beyond its image (JEI keeps its item list out of it) and where a click shows recipes.
package mezz.jei.api.gui.handlers;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    /** Screen coordinates. */
    default List<Rect2i> getGuiExtraAreas(T containerScreen) {
        return List.of();
    }

    /** Areas relative to the screen image's left and top; the mouse is given the same way. */
    default Collection<IGuiClickableArea> getGuiClickableAreas(T containerScreen, double guiMouseX, double guiMouseY) {
        return List.of();
    }
}

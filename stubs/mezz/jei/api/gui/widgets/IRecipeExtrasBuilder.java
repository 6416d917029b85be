// Stand-in for JEI (not served by any registry): adds the drawn extras of a recipe layout: drawables, arrows and flames.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.IPlaceable;

public interface IRecipeExtrasBuilder {
    void addDrawable(IDrawable drawable, int xPos, int yPos);

    IPlaceable<?> addRecipeArrow();

    /** An arrow that fills once every ticksPerCycle ticks. */
    IPlaceable<?> addAnimatedRecipeArrow(int ticksPerCycle);

    /** A flame that burns down once every cookTime ticks. */
    IPlaceable<?> addAnimatedRecipeFlame(int cookTime);
}

// Stand-in for JEI (not served by any registry): something placed at a position of the recipe's area.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int xPos, int yPos);
}

// Stand-in for JEI (not served by any registry): the laid-out slots of a recipe, handed to the category's draw and tooltip.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}

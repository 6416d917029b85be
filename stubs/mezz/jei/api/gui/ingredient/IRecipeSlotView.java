// Stand-in for JEI (not served by any registry): one laid-out slot of a recipe, handed to its tooltip callbacks.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}

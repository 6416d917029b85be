// Stand-in for JEI (not served by any registry): the ingredients the player looked up (none here: recipes are shown unfocused).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}

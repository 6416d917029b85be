// Stand-in for Minecraft (not served by any registry): the outcome of using an item or a block, and whether it used up the action.
package net.minecraft.world;

public enum InteractionResult {
    /** Done; the client swings the arm. */
    SUCCESS,
    /** Done, without the swing. */
    CONSUME,
    /** Refused; nothing further is tried. */
    FAIL,
    /** Not handled; the next step is tried. */
    PASS,
    /** The block ignored the held item; its empty-hand use is tried next. */
    TRY_WITH_EMPTY_HAND;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}

/*
 * Lists the five phases of a charcoal mound, each serialized as the lowercase string passed to its
 * constructor.
 */
package com.quatetec.mazusfurnaces.charcoal;

import net.minecraft.util.StringRepresentable;

public enum MoundPhase implements StringRepresentable {
    EMPTY("empty"),
    LOADED("loaded"),
    LIT("lit"),
    SEALED("sealed"),
    OPEN("open");

    private final String name;

    MoundPhase(String name) { this.name = name; }

    @Override
    public String getSerializedName() { return name; }
}

// Stand-in for Minecraft (not served by any registry): one NBT value (compound, list, string or number).
package net.minecraft.nbt;

public interface Tag {
    /** A copy that can be changed without touching this tag; scalar tags are immutable and return themselves. */
    default Tag copy() {
        return this;
    }
}

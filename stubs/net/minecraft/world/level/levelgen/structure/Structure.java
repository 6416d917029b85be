// Stand-in for Minecraft (not served by any registry): a kind of generated structure, known here by the structure tags it is in.
package net.minecraft.world.level.levelgen.structure;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Structure {
    private final Set<TagKey<Structure>> tags;

    /** Structures are data-pack entries in the game; here the generator's stand-in names the tags directly. */
    public Structure(Set<TagKey<Structure>> tags) {
        this.tags = Set.copyOf(tags);
    }

    public boolean is(TagKey<Structure> tag) {
        return tags.contains(tag);
    }
}

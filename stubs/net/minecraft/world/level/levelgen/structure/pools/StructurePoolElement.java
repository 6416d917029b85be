// Stand-in for Minecraft (not served by any registry): a jigsaw pool element naming the template it places, written as the game writes a single element.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.resources.Identifier;

public class StructurePoolElement {
    private final Identifier template;

    public StructurePoolElement(Identifier template) {
        this.template = template;
    }

    @Override
    public String toString() {
        return "Single[Left[" + template + "]]";
    }
}

// Stand-in for Minecraft (not served by any registry): who asks for a block's shape (physics is not rebuilt, so there is only the empty context).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() {
        return EMPTY;
    }
}

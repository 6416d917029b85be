// Stand-in for Minecraft (not served by any registry): the named sound set a block uses (sound is not rebuilt).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType GRAVEL = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType COPPER = new SoundType();
    public static final SoundType MUD_BRICKS = new SoundType();
    public static final SoundType ROOTED_DIRT = new SoundType();
    public static final SoundType DECORATED_POT = new SoundType();

    private SoundType() {}
}

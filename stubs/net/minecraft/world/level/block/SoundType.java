// Stand-in for Minecraft (not served by any registry): the named sound set a block uses (sound is not rebuilt).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType MUD_BRICKS = new SoundType("mud_bricks");
    public static final SoundType ROOTED_DIRT = new SoundType("rooted_dirt");
    public static final SoundType DECORATED_POT = new SoundType("decorated_pot");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

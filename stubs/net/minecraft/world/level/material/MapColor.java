// Stand-in for Minecraft (not served by any registry): the colour a block shows on maps, by name only (maps are not rebuilt).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor GRASS = new MapColor();
    public static final MapColor SAND = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor PLANT = new MapColor();
    public static final MapColor SNOW = new MapColor();
    public static final MapColor CLAY = new MapColor();
    public static final MapColor DIRT = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor WOOD = new MapColor();
    public static final MapColor COLOR_ORANGE = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor TERRACOTTA_WHITE = new MapColor();
    public static final MapColor TERRACOTTA_ORANGE = new MapColor();
    public static final MapColor TERRACOTTA_LIGHT_GRAY = new MapColor();
    public static final MapColor TERRACOTTA_BROWN = new MapColor();

    private MapColor() {}
}

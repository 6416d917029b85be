// Stand-in for the Fabric API (not served by any registry): where a loot table came from.
package net.fabricmc.fabric.api.loot.v3;

public enum LootTableSource {
    /** The game's own table (here: the host's stand-in vanilla tables). */
    VANILLA,
    /** A table from a mod's data pack. */
    MOD
}

/*
 * Adds a straw drop to the vanilla short grass, tall grass, fern and large fern loot tables, and
 * the drop only happens when the breaking tool is in the hoes item tag.
 */
package com.quatetec.mazusfurnaces;

import java.util.Set;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.advancements.predicates.ItemPredicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;

final class StrawDrops {
    /**
     * These are loot table ids, not block ids, and they are compared against the key of each table
     * as it loads.
     */
    private static final Set<Identifier> PLANTS = Set.of(
            Identifier.withDefaultNamespace("blocks/short_grass"),
            Identifier.withDefaultNamespace("blocks/tall_grass"),
            Identifier.withDefaultNamespace("blocks/fern"),
            Identifier.withDefaultNamespace("blocks/large_fern"));

    private StrawDrops() {}

    static void register() {
        // The callback runs for every loot table, so this key check keeps all other tables
        // untouched.
        LootTableEvents.MODIFY.register((key, table, source, registries) -> {
            if (PLANTS.contains(key.identifier())) {
                // withPool adds a separate pool beside the existing ones, so the normal drops
                // stay, and the MatchTool condition makes the straw pool give nothing to any tool
                // outside the hoe tag.
                table.withPool(LootPool.lootPool()
                        .add(LootItem.lootTableItem(ModRegistries.STRAW.get()))
                        .when(MatchTool.toolMatches(ItemPredicate.Builder.item()
                                .of(registries.lookupOrThrow(Registries.ITEM), ItemTags.HOES))));
            }
        });
    }
}

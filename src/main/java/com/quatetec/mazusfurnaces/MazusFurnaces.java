/*
 * Fabric entry point. On initialization it first migrates the common config file, then registers
 * content, network payloads, kiln fuels, the server config and several world hooks. After that it
 * adds a sneak-use handler for charcoal mounds and puts mod items into two creative tabs. id
 * builds identifiers in the mod's namespace, and the other classes use it for recipes, conditions
 * and advancements.
 */
package com.quatetec.mazusfurnaces;

import com.mojang.logging.LogUtils;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlock;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;
import com.quatetec.mazusfurnaces.kiln.KilnFuelsPayload;
import com.quatetec.mazusfurnaces.kiln.PlaceKilnRecipePayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTabs;

import org.slf4j.Logger;

public class MazusFurnaces implements ModInitializer {

    public static final String MOD_ID = "mazusfurnaces";

    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        // A migracao das chaves antigas do common roda antes de tudo.
        CommonConfig.migrate();

        // Runs after the migration and before the creative tab hooks below, which read its item
        // suppliers.
        ModRegistries.init();

        PlaceKilnRecipePayload.register();
        KilnFuel.register();
        KilnFuelsPayload.register();
        ServerConfig.register();

        WorldFurnaceReplacer.register();

        RecipeUnlocks.register();

        StrawDrops.register();

        // Sneaking with an item skips a block's own use, so a sneaked stack of logs reaches the mound here.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> player.isShiftKeyDown() && !player.isSpectator()
                && player.getItemInHand(hand).is(ItemTags.LOGS_THAT_BURN)
                && level.getBlockState(hit.getBlockPos()).getBlock() instanceof CharcoalMoundBlock
                ? level.getBlockState(hit.getBlockPos()).useItemOn(player.getItemInHand(hand), level, player, hand, hit)
                : InteractionResult.PASS);

        // Itens do mod nas abas do modo criativo.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(entries -> {
            // Items are appended to the end of the functional blocks tab in this order; the
            // ingredients tab below works the same way.
            entries.accept(ModRegistries.EARTH_LINING.get());
            entries.accept(ModRegistries.CLAY_KILN_ITEM.get());
            entries.accept(ModRegistries.BLOOMERY_ITEM.get());
            entries.accept(ModRegistries.IRON_FURNACE_ITEM.get());
            entries.accept(ModRegistries.NETHER_FORGE_ITEM.get());
        });
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS).register(entries -> {
            entries.accept(ModRegistries.SULFUR_SLAG.get());
            entries.accept(ModRegistries.SULFUR_POWDER.get());
            entries.accept(ModRegistries.FERTILIZER.get());
            entries.accept(ModRegistries.OBSIDIAN_LINING.get());
        });
    }

    /**
     * For example, id("furnace_item") gives mazusfurnaces:furnace_item, which is the id of the
     * FurnaceItem condition type.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}

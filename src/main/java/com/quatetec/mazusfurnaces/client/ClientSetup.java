/*
 * Wires the mod's client side into NeoForge through static handlers on a client-only event bus
 * subscriber. The handlers register menu screens, block-entity renderers, the spark particle's
 * sprite set, and the standalone lid and door models. Two handlers run on every tooltip event: one
 * appends a fuel heat-rate line, and the other inserts a translated description under the item
 * name. When recipes arrive from the server, the received recipe map is passed to
 * ModRecipes.setClientRecipes.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.bloom.BellowsTier;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "mazusfurnaces", value = Dist.CLIENT)
public final class ClientSetup {

    /**
     * Private constructor, since the class holds only static event handlers.
     */
    private ClientSetup() {
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        // Both kiln menus share one screen class and the three charge-furnace menus share another;
        // each factory builds a new screen from the menu, player inventory and title.
        event.register(ModRegistries.PIT_KILN_MENU.get(),
                (menu, inventory, title) -> new KilnScreen(menu, inventory, title));
        event.register(ModRegistries.CLAY_KILN_MENU.get(),
                (menu, inventory, title) -> new KilnScreen(menu, inventory, title));
        event.register(ModRegistries.BLOOMERY_MENU.get(),
                (menu, inventory, title) -> new ChargeFurnaceScreen(menu, inventory, title));
        event.register(ModRegistries.IRON_FURNACE_MENU.get(),
                (menu, inventory, title) -> new ChargeFurnaceScreen(menu, inventory, title));
        event.register(ModRegistries.NETHER_FORGE_MENU.get(),
                (menu, inventory, title) -> new ChargeFurnaceScreen(menu, inventory, title));
    }

    /**
     * Appends the fuel heat-rate line to the tooltip of any stack that has one.
     */
    @SubscribeEvent
    static void fuelTooltip(ItemTooltipEvent event) {
        // A null line means the stack has no heat rate, so the tooltip is left unchanged.
        Component line = TabbedKilnScreen.heatRateTooltip(event.getItemStack());
        if (line != null) {
            event.getToolTip().add(line);
        }
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModRegistries.PIT_KILN_BLOCK_ENTITY.get(), PitKilnRenderer::new);
        event.registerBlockEntityRenderer(ModRegistries.CLAY_KILN_BLOCK_ENTITY.get(), ClayKilnRenderer::new);
        // The plain and steam bellows block entities share the same renderer constructor.
        event.registerBlockEntityRenderer(ModRegistries.BELLOWS_BLOCK_ENTITY.get(), BellowsRenderer::new);
        event.registerBlockEntityRenderer(ModRegistries.STEAM_BELLOWS_BLOCK_ENTITY.get(), BellowsRenderer::new);
        event.registerBlockEntityRenderer(ModRegistries.IRON_FURNACE_BLOCK_ENTITY.get(), IronFurnaceRenderer::new);
    }

    @SubscribeEvent
    static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModRegistries.SPARK.get(), SparkParticle.Provider::new);
    }

    /**
     * Registers the block-entity models (pit kiln lid, iron furnace doors) as standalone models.
     */
    @SubscribeEvent
    static void registerModels(ModelEvent.RegisterStandalone event) {
        // Each renderer key is paired with a model location in the mod namespace; the lit pit kiln
        // lid is a separate model from the unlit one.
        event.register(PitKilnRenderer.LID,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(MazusFurnaces.id("block/pit_kiln_lid")));
        event.register(PitKilnRenderer.LID_LIT,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(MazusFurnaces.id("block/pit_kiln_lid_lit")));
        event.register(IronFurnaceRenderer.DOOR_LEFT,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(MazusFurnaces.id("block/iron_furnace_door_left")));
        event.register(IronFurnaceRenderer.DOOR_RIGHT,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(MazusFurnaces.id("block/iron_furnace_door_right")));
    }

    /**
     * Places a gray description directly under the name, translated from the item's
     * {@code .desc} key when a translation exists.
     */
    @SubscribeEvent
    static void descriptionTooltip(ItemTooltipEvent event) {
        Identifier id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        // Only items in this mod's namespace get a description; any other item returns before the
        // language lookup.
        if (!id.getNamespace().equals("mazusfurnaces")) {
            return;
        }
        String key = "item." + id.getNamespace() + "." + id.getPath() + ".desc";
        // Items without a .desc translation are skipped, so a raw key is never shown; for an item
        // path foo the key checked is item.mazusfurnaces.foo.desc.
        if (!Language.getInstance().has(key)) {
            return;
        }
        List<Component> lines = event.getToolTip();
        // Three items supply one format argument to their description: the hand and iron bellows
        // get their tier's seconds, and the steam bellows gets its start temperature. Every other
        // item gets an empty argument array.
        Object[] args = event.getItemStack().is(ModRegistries.HAND_BELLOWS.get())
                ? new Object[]{BellowsTier.HAND.seconds()}
                : event.getItemStack().is(ModRegistries.BELLOWS_ITEM.get())
                ? new Object[]{BellowsTier.IRON.seconds()}
                : event.getItemStack().is(ModRegistries.STEAM_BELLOWS_ITEM.get())
                ? new Object[]{SteamBellowsBlockEntity.startTemperature()}
                : new Object[0];
        // Index 1 places the line right after the name; Math.min drops it to 0 for an empty
        // tooltip, which keeps List.add from throwing IndexOutOfBoundsException.
        lines.add(Math.min(1, lines.size()), Component
                .translatable(key, args)
                .withStyle(ChatFormatting.GRAY));
    }

    @SubscribeEvent
    static void recipesReceived(RecipesReceivedEvent event) {
        // Runs each time the client receives recipes and replaces the map held by ModRecipes.
        ModRecipes.setClientRecipes(event.getRecipeMap());
    }
}

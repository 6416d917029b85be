/*
 * Registers every client-only hook once at startup, after which control runs only through those
 * callbacks. It links menu types to screens, block-entity types to renderers and particle types to
 * providers, and adds a HUD element. It also sets up the sync receivers and two tooltip listeners.
 * The server's kiln recipe list goes to ModRecipes.setClientRecipes as a RecipeMap. descriptionTooltip
 * builds translation keys from an item's registry id and slots the result near the top of the
 * tooltip.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.ServerConfig;
import com.quatetec.mazusfurnaces.bloom.BellowsTier;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlockEntity;
import com.quatetec.mazusfurnaces.kiln.KilnFuelsPayload;
import com.quatetec.mazusfurnaces.kiln.PlaceKilnRecipePayload;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeMap;

/**
 * Client-side entry point: binds each block-entity type to its renderer, each
 * menu to its screen, and wires the client-side sync packets. Runs only on the
 * client, where the renderer/screen classes are safe to reference.
 */
public class MazusFurnacesClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Both kiln menus open the same screen class, so both menu types must produce KilnMenu
        // instances.
        MenuScreens.register(ModRegistries.PIT_KILN_MENU.get(),
                (menu, inv, title) -> new KilnScreen(menu, inv, title));
        MenuScreens.register(ModRegistries.CLAY_KILN_MENU.get(),
                (menu, inv, title) -> new KilnScreen(menu, inv, title));
        // The bloomery, iron furnace and nether forge share ChargeFurnaceScreen, so all three
        // menus must produce ChargeFurnaceMenu.
        MenuScreens.register(ModRegistries.BLOOMERY_MENU.get(),
                (menu, inv, title) -> new ChargeFurnaceScreen(menu, inv, title));
        MenuScreens.register(ModRegistries.IRON_FURNACE_MENU.get(),
                (menu, inv, title) -> new ChargeFurnaceScreen(menu, inv, title));
        MenuScreens.register(ModRegistries.NETHER_FORGE_MENU.get(),
                (menu, inv, title) -> new ChargeFurnaceScreen(menu, inv, title));
        MenuScreens.register(ModRegistries.SAND_MOLD_MENU.get(),
                (menu, inv, title) -> new SandMoldScreen(menu, inv, title));

        // Block-entity renderers.
        BlockEntityRenderers.register(ModRegistries.PIT_KILN_BLOCK_ENTITY.get(),
                PitKilnRenderer::new);
        BlockEntityRenderers.register(ModRegistries.CLAY_KILN_BLOCK_ENTITY.get(),
                ClayKilnRenderer::new);
        BlockEntityRenderers.register(ModRegistries.IRON_FURNACE_BLOCK_ENTITY.get(),
                IronFurnaceRenderer::new);
        // The plain and steam bellows block entities share one renderer class.
        BlockEntityRenderers.register(ModRegistries.BELLOWS_BLOCK_ENTITY.get(),
                BellowsRenderer::new);
        BlockEntityRenderers.register(ModRegistries.STEAM_BELLOWS_BLOCK_ENTITY.get(),
                BellowsRenderer::new);
        BlockEntityRenderers.register(ModRegistries.CHARCOAL_MOUND_BLOCK_ENTITY.get(),
                CharcoalMoundRenderer::new);
        BlockEntityRenderers.register(ModRegistries.SAND_MOLD_BLOCK_ENTITY.get(),
                SandMoldRenderer::new);

        // Particles.
        ParticleProviderRegistry particles = ParticleProviderRegistry.getInstance();
        particles.register(ModRegistries.SPARK.get(), SparkParticle.Provider::new);
        // The four mound particle types share one provider class and differ only in the Style
        // passed in, which sets color, opacity, size and lifetime.
        particles.register(ModRegistries.MOUND_SMOKE_WHITE.get(), s -> new MoundSmokeParticle.Provider(s, MoundSmokeParticle.Style.WHITE));
        particles.register(ModRegistries.MOUND_SMOKE_YELLOW.get(), s -> new MoundSmokeParticle.Provider(s, MoundSmokeParticle.Style.YELLOW));
        particles.register(ModRegistries.MOUND_SMOKE_BLUE.get(), s -> new MoundSmokeParticle.Provider(s, MoundSmokeParticle.Style.BLUE));
        particles.register(ModRegistries.MOUND_VAPOR.get(), s -> new MoundSmokeParticle.Provider(s, MoundSmokeParticle.Style.VAPOR));

        // Clay Bloomery HUD.
        HudElementRegistry.addLast(MazusFurnaces.id("clay_bloomery"),
                (graphics, delta) -> ClayBloomeryHud.render(graphics));

        // Kiln fuel and server config sync.
        KilnFuelsPayload.registerClient();
        // Both sync hooks are set up during client initialization, before any server connection
        // exists.
        ServerConfig.registerClient();

        // Item descriptions inserted in the first tooltip lines.
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> descriptionTooltip(stack, lines));
        // This listener is registered second and appends to the end of the list, so the heat-rate
        // line comes after everything already there. Nothing is added when heatRateTooltip returns
        // null.
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            Component line = TabbedKilnScreen.heatRateTooltip(stack);
            if (line != null) lines.add(line);
        });

        // Kiln recipe list sent by the server.
        ClientPlayNetworking.registerGlobalReceiver(PlaceKilnRecipePayload.SyncRecipes.TYPE, (payload, context) -> ModRecipes.setClientRecipes(RecipeMap.create(payload.recipes())));
    }

    /**
     * Builds the key "item.<namespace>.<path>.desc". For example, an item with path "hand_bellows"
     * gives "item.mazusfurnaces.hand_bellows.desc". The line goes in right under the item name,
     * and an optional "...desc2" line goes below it.
     */
    private static void descriptionTooltip(ItemStack stack, List<Component> lines) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Items from other namespaces are left untouched.
        if (!id.getNamespace().equals("mazusfurnaces")) return;
        String key = "item." + id.getNamespace() + "." + id.getPath() + ".desc";
        // Without a translation the raw key would be shown, so the line is skipped.
        if (!Language.getInstance().has(key)) return;
        // Only the bellows items pass a value to fill their translation's placeholder: tier
        // seconds, or the steam start temperature. Every other item passes no arguments.
        Object[] args = stack.is(ModRegistries.HAND_BELLOWS.get()) ? new Object[]{BellowsTier.HAND.seconds()}
                : stack.is(ModRegistries.BELLOWS_ITEM.get()) ? new Object[]{BellowsTier.IRON.seconds()}
                : stack.is(ModRegistries.STEAM_BELLOWS_ITEM.get()) ? new Object[]{SteamBellowsBlockEntity.startTemperature()}
                : new Object[0];
        // Index 1 puts the line just below the name at index 0. Math.min keeps the index valid
        // when the list is empty.
        lines.add(Math.min(1, lines.size()), Component.translatable(key, args).withStyle(ChatFormatting.GRAY));
        // The second line goes to index 2, after the first description. If the list held one line
        // before, it now holds two, so this appends.
        if (Language.getInstance().has(key + "2"))
            lines.add(Math.min(2, lines.size()), Component.translatable(key + "2").withStyle(ChatFormatting.DARK_GRAY));
    }
}

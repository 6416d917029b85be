/*
 * Builds the mod's Cloth Config settings screen as one category holding three expanded
 * subcategories: general, display and furnaces. Each entry shows a value read from a supplier in
 * CommonConfig, ClientConfig or ServerConfig, and writes the edited value back through a save
 * consumer keyed by a string name. The saving runnable then writes all three configs and may queue
 * a recipe reload. The int, double and toggle helpers derive translation keys from one shared
 * prefix, and furnace and bellows pages are generated from ServerConfig.FURNACES and
 * ServerConfig.BELLOWS.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.CommonConfig;
import com.quatetec.mazusfurnaces.RecipeReload;
import com.quatetec.mazusfurnaces.ServerConfig;
import com.quatetec.mazusfurnaces.bloom.BellowsTier;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlockEntity;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;
import com.quatetec.mazusfurnaces.slag.SlagTapBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** Builds the Cloth Config screen. */
final class ClothConfigScreen {
    /**
     * Every name key is this prefix plus a setting name, and each tooltip key adds ".tooltip"; for
     * example "maxTemperature" gives "mazusfurnaces.configuration.maxTemperature" and
     * "mazusfurnaces.configuration.maxTemperature.tooltip".
     */
    private static final String KEY = "mazusfurnaces.configuration.";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ClothConfigScreen() {}

    /**
     * Returns the finished screen, which goes back to parent when closed; each call re-reads the
     * current config values into fresh entries.
     */
    static Screen build(Screen parent) {
        /* (If the recipe options changed while a singleplayer world is open, its recipes are reloaded
           on save.) */
        List<Object> recipeOptions = CommonConfig.recipeOptions();
        // The recipe options snapshot is captured before any entry can change them, and the
        // runnable below compares it with the values after the save consumers have run; an
        // unchanged list means no reload.
        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.translatable(KEY + "title"))
            .setSavingRunnable(() -> {
                // All three configs are written on every save, whether or not any of their entries
                // changed.
                CommonConfig.save();
                ClientConfig.save();
                ServerConfig.save(Minecraft.getInstance().hasSingleplayerServer());
                // This is null when no integrated server is running, such as on a multiplayer
                // server or at the title screen, so the reload is skipped there.
                MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
                if (server != null && !recipeOptions.equals(CommonConfig.recipeOptions())) {
                    // The reload is queued onto the server's own thread instead of running on the
                    // client thread that handles the save.
                    server.execute(() -> RecipeReload.run(server));
                }
            });
        // The same entry builder is passed to every helper so all entries belong to this one
        // builder.
        ConfigEntryBuilder entries = builder.entryBuilder();

        ConfigCategory category = builder.getOrCreateCategory(Component.translatable(KEY + "title"));
        // The furnace mode is stored as the enum constant's name string, and each option's label
        // key is the prefix plus "vanillaFurnace." plus the lower-cased name.
        category.addEntry(entries.startSubCategory(Component.translatable(KEY + "general"),
            List.of(
                entries.startEnumSelector(name("vanillaFurnace"), CommonConfig.VanillaFurnace.class,
                        CommonConfig.VANILLA_FURNACE.get())
                    .setDefaultValue(CommonConfig.VanillaFurnace.GONE)
                    .setEnumNameProvider(m -> Component.translatable(
                        KEY + "vanillaFurnace." + m.name().toLowerCase(Locale.ROOT)))
                    .setTooltip(tooltip("vanillaFurnace"))
                    .setSaveConsumer(m -> CommonConfig.set("vanillaFurnace", m.name()))
                    .build(),
                toggle(entries, "removeVanillaNetheriteIngot", CommonConfig.REMOVE_VANILLA_NETHERITE_INGOT),
                toggle(entries, "generateRecipes", CommonConfig.GENERATE_RECIPES)
            ))
            .setExpanded(true)
            .build());

        // These entries save into ClientConfig, so they apply to this client only; the smoke
        // height field accepts only 2 to 48, defaulting to 12.
        category.addEntry(entries.startSubCategory(Component.translatable(KEY + "display"),
            List.of(
                entries.startEnumSelector(name("temperatureUnit"), ClientConfig.TemperatureUnit.class,
                        ClientConfig.TEMPERATURE_UNIT.get())
                    .setDefaultValue(ClientConfig.TemperatureUnit.CELSIUS)
                    .setEnumNameProvider(u -> Component.translatable(KEY + "temperatureUnit."
                        + u.name().toLowerCase(Locale.ROOT)))
                    .setTooltip(tooltip("temperatureUnit"))
                    .setSaveConsumer(u -> ClientConfig.set("temperatureUnit", u.name()))
                    .build(),
                entries.startBooleanToggle(name("showOutputPreview"), ClientConfig.SHOW_OUTPUT_PREVIEW.get())
                    .setDefaultValue(true)
                    .setTooltip(tooltip("showOutputPreview"))
                    .setSaveConsumer(v -> ClientConfig.set("showOutputPreview", v))
                    .build(),
                entries.startIntField(name("smokeHeight"), ClientConfig.SMOKE_HEIGHT.get())
                    .setDefaultValue(ClientConfig.DEFAULT_SMOKE_HEIGHT).setMin(2).setMax(48)
                    .setTooltip(tooltip("smokeHeight"))
                    .setSaveConsumer(v -> ClientConfig.set("smokeHeight", v))
                    .build()
            ))
            .setExpanded(true)
            .build());

        // Entries appear in the order they are added: the rain toggle, then furnace pages, bellows
        // pages, the charcoal mound and the slag tap.
        List<AbstractConfigListEntry> furnaces = new ArrayList<>();
        furnaces.add(entries.startBooleanToggle(name("rainPutsOutFires"), ServerConfig.RAIN_PUTS_OUT_FIRES.get())
            .setDefaultValue(true)
            .setTooltip(tooltip("rainPutsOutFires"))
            .setSaveConsumer(v -> ServerConfig.set("rainPutsOutFires", v))
            .build());
        // Each furnace page's title and tooltip keys come from its spec name, which is also the
        // prefix of every ServerConfig key set on that page.
        for (ServerConfig.Furnace furnace : ServerConfig.FURNACES) {
            furnaces.add(entries.startSubCategory(Component.translatable(KEY + furnace.spec().name()), furnaceEntries(entries, furnace))
                .setTooltip(tooltip(furnace.spec().name()))
                .build());
        }
        for (ServerConfig.Bellows bellows : ServerConfig.BELLOWS) {
            // Bellows pages use the tier's configName the same way furnace pages use the spec
            // name.
            furnaces.add(entries.startSubCategory(Component.translatable(KEY + bellows.tier().configName()), bellowsEntries(entries, bellows))
                .setTooltip(tooltip(bellows.tier().configName()))
                .build());
        }
        /* (The charcoal mound and the slag tap get their own pages alongside the furnaces.) */
        List<AbstractConfigListEntry> mound = new ArrayList<>();
        // The mound's ServerConfig keys take the form "charcoal_mound.charcoalPerLog", while the
        // label only uses "charcoalPerLog".
        mound.add(intField(entries, "charcoal_mound", "charcoalPerLog",
            ServerConfig.MOUND_PER_LOG, CharcoalMoundBlockEntity.DEFAULT_PER_LOG, 1, 64));
        mound.add(doubleField(entries, "charcoal_mound", "charcoalBlockChance",
            ServerConfig.MOUND_BLOCK_CHANCE, CharcoalMoundBlockEntity.DEFAULT_BLOCK_CHANCE, 0.0, 1.0));
        mound.add(intField(entries, "charcoal_mound", "burnBaseSeconds",
            ServerConfig.MOUND_BURN_BASE, CharcoalMoundBlockEntity.DEFAULT_BURN_BASE, 1, 36000));
        mound.add(intField(entries, "charcoal_mound", "burnSecondsPerLog",
            ServerConfig.MOUND_BURN_PER_LOG, CharcoalMoundBlockEntity.DEFAULT_BURN_PER_LOG, 0, 3600));
        furnaces.add(entries.startSubCategory(Component.translatable(KEY + "charcoal_mound"), mound)
            .setTooltip(tooltip("charcoal_mound"))
            .build());
        List<AbstractConfigListEntry> tap = new ArrayList<>();
        // The tap needs at least 1000 degrees by default, within a range of 0 to 3000, and saves
        // under keys such as "slag_tap.tapMinTemperature".
        tap.add(intField(entries, "slag_tap", "tapMinTemperature",
            ServerConfig.SLAG_TAP_MIN_TEMPERATURE, SlagTapBlockEntity.DEFAULT_MIN_TEMPERATURE, 0, 3000));
        tap.add(intField(entries, "slag_tap", "tapBatch",
            ServerConfig.SLAG_TAP_BATCH, SlagTapBlockEntity.DEFAULT_BATCH, 1, 64));
        tap.add(intField(entries, "slag_tap", "tapBatchSeconds",
            ServerConfig.SLAG_TAP_SECONDS, SlagTapBlockEntity.DEFAULT_BATCH_SECONDS, 1, 600));
        furnaces.add(entries.startSubCategory(Component.translatable(KEY + "slag_tap"), tap)
            .setTooltip(tooltip("slag_tap"))
            .build());
        // Only this outer furnaces page is explicitly expanded; none of the pages nested inside it
        // set an expanded state.
        category.addEntry(entries.startSubCategory(Component.translatable(KEY + "furnaces"), furnaces)
            .setExpanded(true)
            .build());

        return builder.build();
    }

    /**
     * Reset defaults come from the spec's own default values, so each furnace resets to its own
     * numbers rather than a shared constant.
     */
    private static List<AbstractConfigListEntry> furnaceEntries(ConfigEntryBuilder entries, ServerConfig.Furnace f) {
        String furnace = f.spec().name();
        KilnSpec.Values d = f.spec().defaults();
        List<AbstractConfigListEntry> list = new ArrayList<>();
        list.add(intField(entries, furnace, "maxTemperature", f.maxTemperature(), d.maxTemperature(), 100, 10000));
        list.add(doubleField(entries, furnace, "heatPerTick", f.heatPerTick(), d.heatPerTick(), 0.01, 100));
        list.add(doubleField(entries, furnace, "coolPerTick", f.coolPerTick(), d.coolPerTick(), 0.01, 100));
        list.add(intField(entries, furnace, "minFuelTemperature", f.minFuelTemperature(), d.minFuelTemperature(), 0, 100000));
        list.add(intField(entries, furnace, "maxFuelTemperature", f.maxFuelTemperature(), d.maxFuelTemperature(), 0, 100000));
        // The burn factor and fuel bonus defaults come from the charge, not from the spec.
        if (f.charge() != null) { // (Fuel settings only apply to furnaces that have a charge.)
            list.add(doubleField(entries, furnace, "fuelBurnFactor", f.burnFactor(), f.charge().defaultBurnFactor(), 0.05, 10));
            list.add(intField(entries, furnace, "fuelBonus", f.fuelBonus(), f.charge().defaultFuelBonus(), 0, 5000));
        }
        return list;
    }

    /**
     * The tier's default record uses shorter names, which map as ticks to pumpTicks, bonus to
     * temperatureBonus, heat to heatMultiplier and cook to reductionMultiplier.
     */
    private static List<AbstractConfigListEntry> bellowsEntries(ConfigEntryBuilder entries, ServerConfig.Bellows b) {
        String tier = b.tier().configName();
        BellowsTier.Values d = b.tier().defaults();
        List<AbstractConfigListEntry> list = new ArrayList<>();
        list.add(intField(entries, tier, "pumpTicks", b.pumpTicks(), d.ticks(), 1, 12000));
        list.add(intField(entries, tier, "temperatureBonus", b.temperatureBonus(), d.bonus(), 0, 5000));
        list.add(doubleField(entries, tier, "heatMultiplier", b.heatMultiplier(), d.heat(), 0.1, 100));
        list.add(doubleField(entries, tier, "reductionMultiplier", b.reductionMultiplier(), d.cook(), 0.1, 100));
        // Only the STEAM tier gets a start temperature, saved as its configName plus
        // ".startTemperature" with a fixed default of 300.
        if (b.tier() == BellowsTier.STEAM) {
            list.add(intField(entries, tier, "startTemperature", ServerConfig.STEAM_START, SteamBellowsBlockEntity.DEFAULT_START, 0, 5000));
        }
        return list;
    }

    /**
     * Every toggle built here defaults to true and saves into CommonConfig under the bare key, so
     * it suits only CommonConfig booleans.
     */
    private static AbstractConfigListEntry toggle(ConfigEntryBuilder entries, String key, Supplier<Boolean> value) {
        return entries.startBooleanToggle(name(key), value.get())
            .setDefaultValue(true)
            .setTooltip(tooltip(key))
            .setSaveConsumer(v -> CommonConfig.set(key, v))
            .build();
    }

    /**
     * The furnace argument is just a key prefix: a furnace spec name, a bellows tier name,
     * "charcoal_mound" or "slag_tap". The saved key joins prefix and key with a dot, but the label
     * and tooltip use the bare key, so the same setting shares one translation across pages.
     */
    private static AbstractConfigListEntry intField(ConfigEntryBuilder entries, String furnace, String key,
                                                    Supplier<Integer> value, int def, int min, int max) {
        Consumer<Integer> save = v -> ServerConfig.set(furnace + "." + key, v);
        return entries.startIntField(name(key), value.get())
            .setDefaultValue(def).setMin(min).setMax(max)
            .setTooltip(tooltip(key))
            .setSaveConsumer(save)
            .build();
    }

    /**
     * This works like intField, but for double values; the min and max bound what the field
     * accepts.
     */
    private static AbstractConfigListEntry doubleField(ConfigEntryBuilder entries, String furnace, String key,
                                                       Supplier<Double> value, double def, double min, double max) {
        Consumer<Double> save = v -> ServerConfig.set(furnace + "." + key, v);
        return entries.startDoubleField(name(key), value.get())
            .setDefaultValue(def).setMin(min).setMax(max)
            .setTooltip(tooltip(key))
            .setSaveConsumer(save)
            .build();
    }

    /**
     * The label key has no furnace prefix, so, for example, every furnace's heatPerTick shows the
     * same text.
     */
    private static Component name(String key) {
        return Component.translatable(KEY + key);
    }

    /**
     * The tooltip key is the label key plus ".tooltip".
     */
    private static Component tooltip(String key) {
        return Component.translatable(KEY + key + ".tooltip");
    }
}

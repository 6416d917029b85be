/*
 * Defines the client-side settings in a SimpleConfig named "mazusfurnaces-client" and exposes each
 * one as a Supplier that is read at the moment it is used. set and save pass straight through to
 * that config. It also turns Celsius values into display text in the chosen unit, so a change to
 * the unit shows up on the next call to format.
 */
package com.quatetec.mazusfurnaces.client;

import com.quatetec.mazusfurnaces.SimpleConfig;

import java.util.Locale;
import java.util.function.Supplier;

/**
 * Client-only settings.
 */
public final class ClientConfig {

    public enum TemperatureUnit { CELSIUS, FAHRENHEIT }

    private static final SimpleConfig CONFIG = new SimpleConfig("mazusfurnaces-client");

    public static final Supplier<TemperatureUnit> TEMPERATURE_UNIT = CONFIG.defineEnum("temperatureUnit",
            TemperatureUnit.CELSIUS,
            "Unidade das temperaturas mostradas nos fornos / Unit used to display kiln temperatures (CELSIUS, FAHRENHEIT)");

    public static final Supplier<Boolean> SHOW_OUTPUT_PREVIEW = CONFIG.define("showOutputPreview", true,
            "Mostra, apagado, o que o lote vai dar nos slots de saída das fornalhas de carga / Show the batch output, faded, in the charge furnaces' output slots");

    /**
     * Default height, in blocks, of the Charcoal Mound and Pit Kiln smoke.
     */
    public static final int DEFAULT_SMOKE_HEIGHT = 12;
    /**
     * The smoke height is limited to 2 to 48 blocks and defaults to 12.
     */
    public static final Supplier<Integer> SMOKE_HEIGHT =
            CONFIG.defineInRange("smokeHeight", DEFAULT_SMOKE_HEIGHT, 2, 48,
                    "Altura (blocos) da fumaça da meda e do forno de cova / Height (blocks) of the Charcoal Mound and Pit Kiln smoke");

    private ClientConfig() {}

    public static void set(String key, Object value) {
        CONFIG.set(key, value);
    }

    public static void save() {
        CONFIG.save();
    }

    /** With unit, for labels with room: "1500 °C". */
    public static String format(int celsius) {
        return value(celsius) + " " + unit();
    }

    /** No space between value and unit: "1500°C". */
    public static String formatShort(int celsius) {
        return value(celsius) + unit();
    }

    private static String value(int celsius) {
        // Temperatures are always given in Celsius and converted only for display; for example,
        // 1500 °C becomes round(1500 * 1.8 + 32) = 2732 °F.
        int shown = TEMPERATURE_UNIT.get() == TemperatureUnit.FAHRENHEIT
                ? Math.round(celsius * 9f / 5f + 32)
                : celsius;
        // Locale.ROOT keeps the digits plain ASCII whatever the player's locale is.
        return String.format(Locale.ROOT, "%d", shown);
    }

    private static String unit() {
        return TEMPERATURE_UNIT.get() == TemperatureUnit.FAHRENHEIT ? "°F" : "°C";
    }
}

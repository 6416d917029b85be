package com.quatetec.mazusfurnaces;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manages values in a {@code .properties} configuration file:
 * <ul>
 *     <li>If the file exists, the values found in it override the defaults.</li>
 *     <li>If a key is missing, it keeps the default value and writes the file back so that the user sees the
 *         available options.</li>
 * </ul>
 *
 * <p>The file is read lazily on the first query after construction or {@link #reload()}.</p>
 */
public final class SimpleConfig {

    private final Path file;
    private final Properties values = new Properties();
    /** Insertion order + per-key comment/default, populated by {@link #register}. */
    private final Map<String, String> comments = new LinkedHashMap<>();
    /**
     * The insertion order here sets the order of keys in the saved file.
     */
    private final Map<String, String> defaults = new LinkedHashMap<>();
    private boolean loaded;
    /** Set when the file exists but could not be read, so that save leaves it as it is. */
    private boolean unreadable;

    public SimpleConfig(String name) {
        this.file = FabricLoader.getInstance().getConfigDir().resolve(name + ".properties");
    }

    // -------------------------------------------------------------------------
    // Declaring values
    // -------------------------------------------------------------------------

    /** Declares a {@code true}/{@code false} value. */
    public Supplier<Boolean> define(String key, boolean defaultValue, String comment) {
        register(key, Boolean.toString(defaultValue), comment);
        // Any text other than "true" (in any case) reads as false, not as the default.
        return () -> Boolean.parseBoolean(get(key).trim());
    }

    /** Declares a value of an enumerator written by its {@code NAME}. */
    public <E extends Enum<E>> Supplier<E> defineEnum(String key, E defaultValue, String comment) {
        register(key, defaultValue.name(), comment);
        return () -> {
            try {
                // Uppercased, so names written in lowercase in the file are still accepted.
                return Enum.valueOf(defaultValue.getDeclaringClass(), get(key).trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // Invalid (a hand-written typo in the file) -> fall back to the default.
                return defaultValue;
            }
        };
    }

    /** Declares an integer value, whose reading is clamped to {@code [min, max]} and whose typos are defaults. */
    public Supplier<Integer> defineInRange(String key, int defaultValue, int min, int max, String comment) {
        register(key, Integer.toString(defaultValue), comment);
        return () -> {
            try {
                // The file keeps its text, and only the value read is clamped. With [100, 10000],
                // 20000 reads as 10000, and "abc" reads as the default.
                return Math.max(min, Math.min(max, Integer.parseInt(get(key).trim())));
            } catch (NumberFormatException ignored) {
                // Invalid (a hand-written typo in the file) -> fall back to the default.
                return defaultValue;
            }
        };
    }

    /** Declares a decimal value, whose reading is clamped to {@code [min, max]} and whose typos are defaults. */
    public Supplier<Double> defineInRange(String key, double defaultValue, double min, double max, String comment) {
        register(key, Double.toString(defaultValue), comment);
        return () -> {
            try {
                return Math.max(min, Math.min(max, Double.parseDouble(get(key).trim())));
            } catch (NumberFormatException ignored) {
                // Invalid (a hand-written typo in the file) -> fall back to the default.
                return defaultValue;
            }
        };
    }

    /**
     * Changes a value (loading the file first, if it hasn't happened yet, so that
     * the user's overrides are not lost).
     */
    public synchronized void set(String key, Object value) {
        // Loads first, so a later save does not write defaults over keys the user had set.
        if (!loaded) load();
        values.setProperty(key, String.valueOf(value));
    }

    /** Forgets what has been read so the next query reloads the file. */
    public synchronized void reload() {
        loaded = false;
        // Cleared so that a key removed from the file falls back to its default.
        values.clear();
    }

    private void register(String key, String defaultValue, String comment) {
        defaults.put(key, defaultValue);
        comments.put(key, comment);
    }

    // -------------------------------------------------------------------------
    // Disk
    // -------------------------------------------------------------------------

    private synchronized String get(String key) {
        if (!loaded) load();
        // A key missing from the file reads as its declared default.
        return values.getProperty(key, defaults.get(key));
    }

    private void load() {
        // Marked loaded before reading, so an unreadable file is not retried on every query.
        // Defaults are used until reload.
        loaded = true;
        unreadable = false;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                values.load(reader);
            } catch (IOException e) {
                MazusFurnaces.LOGGER.warn("Could not read {}", file, e);
                unreadable = true;
            }
        }
        // Complete the file with whatever keys it doesn't have, written with their defaults.
        boolean missing = defaults.keySet().stream().anyMatch(key -> !values.containsKey(key));
        // The file is only rewritten when a declared key is missing. A complete file is left
        // untouched.
        if (missing) save();
    }

    /** Rewrites the entire file with the comments and the current values. */
    public synchronized void save() {
        // Writing now would replace the settings that could not be read with the defaults.
        if (unreadable) {
            MazusFurnaces.LOGGER.warn("Not writing {}: it could not be read", file);
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            // The file is truncated and written again. Only declared keys are written, so keys the
            // config does not declare are dropped.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, String> entry : defaults.entrySet()) {
                    // Each line of a multi-line comment gets its own "# " prefix.
                    for (String line : comments.get(entry.getKey()).split("\n")) {
                        writer.write("# " + line + "\n");
                    }
                    writer.write(entry.getKey() + "=" + values.getProperty(entry.getKey(), entry.getValue()) + "\n\n");
                }
            }
        } catch (IOException e) {
            MazusFurnaces.LOGGER.warn("Could not write {}", file, e);
        }
    }
}

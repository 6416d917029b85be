// Stand-in for Minecraft (not served by any registry): the loaded translation table (key to text) that translatable components resolve through.
package net.minecraft.locale;

import java.util.Map;

public class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> entries;

    public Language(Map<String, String> entries) {
        this.entries = Map.copyOf(entries);
    }

    public static Language getInstance() {
        return instance;
    }

    /** Host side: makes {@code language} the one components resolve through (e.g. one read from en_us.json). */
    public static void inject(Language language) {
        instance = language;
    }

    public boolean has(String key) {
        return this.entries.containsKey(key);
    }

    /** The text for {@code key}, or the key itself when the table has none. */
    public String getOrDefault(String key) {
        return this.entries.getOrDefault(key, key);
    }
}

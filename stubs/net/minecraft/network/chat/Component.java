// Stand-in for Minecraft (not served by any registry): a chat/tooltip text, literal or translated with arguments.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: translations resolved through the loaded Language, arguments filled in, siblings appended. */
    String getString();

    /** A mutable copy of this text with its style and siblings. */
    MutableComponent copy();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }
}

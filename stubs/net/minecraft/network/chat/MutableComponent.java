// Stand-in for Minecraft (not served by any registry): a component that can take styles and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    /** {@code %s}, {@code %2$s} or {@code %%} in a translation. */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style.add(format);
        return this;
    }

    /** The colour is not kept: nothing here draws it. */
    public MutableComponent withColor(int color) {
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this.text, this.key, this.args);
        copy.siblings.addAll(this.siblings);
        copy.style.addAll(this.style);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(this.key == null ? this.text : translate());
        this.siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    private String translate() {
        String pattern = Language.getInstance().getOrDefault(this.key);
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                replacement = index >= 0 && index < this.args.length ? argument(this.args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String argument(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent c
                && Objects.equals(this.text, c.text)
                && Objects.equals(this.key, c.key)
                && Arrays.equals(this.args, c.args)
                && this.siblings.equals(c.siblings)
                && this.style.equals(c.style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.text, this.key, Arrays.hashCode(this.args), this.siblings, this.style);
    }

    @Override
    public String toString() {
        // This gives the resolved text, with the list of formats in front when any were added.
        // Minecraft's toString differs: it describes the component's contents, style and siblings
        // rather than the resolved text.
        return this.style.isEmpty() ? getString() : this.style + getString();
    }
}

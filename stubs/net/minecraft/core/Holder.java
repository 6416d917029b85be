// Stand-in for Minecraft (not served by any registry): a handle on a registry entry that knows its key and tags.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    boolean is(Holder<T> other);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A value outside any registry: no key, no tags. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public boolean is(Holder<T> other) {
            return other.value() == value;
        }
    }

    /** An entry of a registry; the key is bound when the value is registered, the tags when tags load. */
    final class Reference<T> implements Holder<T> {
        private final T value;
        private ResourceKey<T> key;
        private Set<TagKey<T>> tags = Set.of();

        Reference(T value) {
            this.value = value;
        }

        void bindKey(ResourceKey<T> key) {
            if (this.key != null && this.key != key) {
                throw new IllegalStateException("Already registered as " + this.key + ": " + value);
            }
            this.key = key;
        }

        void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        public ResourceKey<T> key() {
            if (key == null) {
                throw new IllegalStateException("Not registered: " + value);
            }
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean is(Holder<T> other) {
            return other == this || other.value() == value;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}

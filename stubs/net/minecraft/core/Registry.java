// Stand-in for Minecraft (not served by any registry): a registry storing id <-> value with numeric ids, holders and tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

/**
 * One class plays the game's Registry, MappedRegistry and DefaultedRegistry: a registry built with a
 * default id answers unknown lookups with that entry (BuiltInRegistries.ITEM answers minecraft:air).
 */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();
    private final Map<T, Integer> numbers = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = Map.of();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key, value);
        return value;
    }

    /**
     * Registration stays open for good in this stub, unlike Minecraft, whose registry rejects new
     * entries once it is frozen.
     */
    private void add(ResourceKey<T> entryKey, T value) {
        if (!entryKey.isFor(key)) {
            throw new IllegalArgumentException(entryKey + " does not belong to " + key.identifier());
        }
        Identifier id = entryKey.identifier();
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + key.identifier());
        }
        if (numbers.containsKey(value)) {
            throw new IllegalStateException("Value already registered in " + key.identifier() + ": " + value);
        }
        Holder.Reference<T> holder = createIntrusiveHolder(value);
        holder.bindKey(entryKey);
        byId.put(id, holder);
        numbers.put(value, byNumber.size());
        byNumber.add(value);
    }

    /** The holder of a value, created before registration and bound to its key when it is registered. */
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        // Every registry here hands out intrusive holders, unlike Minecraft, where a registry not
        // built for them throws on this call.
        return holders.computeIfAbsent(value, Holder.Reference::new);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The id of a value; an unregistered value gives the default id (null for registries without one). */
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> holder = numbers.containsKey(value) ? holders.get(value) : null;
        return holder != null ? holder.key().identifier() : defaultId;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return numbers.containsKey(value) ? Optional.of(holders.get(value).key()) : Optional.empty();
    }

    /**
     * An unregistered value gives -1 even in a registry with a default id, unlike Minecraft's
     * defaulted registry, which answers with the default entry's number.
     */
    public int getId(T value) {
        Integer number = numbers.get(value);
        return number != null ? number : -1;
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : defaultValue();
    }

    /** The value under an id; unknown ids give the default entry (null for registries without one). */
    public @Nullable T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder != null ? holder.value() : defaultValue();
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value);
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** The values in registration order. */
    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byNumber).iterator();
    }

    /** The registered holder of a value, or a direct holder for a value outside this registry. */
    public Holder<T> wrapAsHolder(T value) {
        return numbers.containsKey(value) ? holders.get(value) : Holder.direct(value);
    }

    private @Nullable T defaultValue() {
        Holder.Reference<T> holder = defaultId == null ? null : byId.get(defaultId);
        return holder != null ? holder.value() : null;
    }

    public Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> getOptional(id).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + key.identifier() + " entry: " + id)),
                value -> {
                    // An unregistered value makes this encoder throw, or encode as the default id
                    // where the registry has one, unlike Minecraft, whose codec returns an error
                    // result.
                    Identifier id = getKey(value);
                    if (id == null) {
                        throw new IllegalStateException("Unregistered " + key.identifier() + " entry: " + value);
                    }
                    return id;
                });
    }

    public Codec<Holder<T>> holderByNameCodec() {
        return byNameCodec().xmap(this::wrapAsHolder, Holder::value);
    }

    // ── Tags ──────────────────────────────────────────────────────────────

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    /** Replaces every tag of this registry (called after data-pack tags load); holders answer is(tag) from it. */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
        newTags.forEach((tag, members) -> {
            List<Holder<T>> resolved = new ArrayList<>();
            for (Holder<T> member : members) {
                Holder.Reference<T> holder = holders.get(member.value());
                if (holder == null || !numbers.containsKey(member.value())) {
                    throw new IllegalStateException("Tag " + tag.location() + " names an unregistered value: " + member.value());
                }
                resolved.add(holder);
                perHolder.computeIfAbsent(holder, h -> new LinkedHashSet<>()).add(tag);
            }
            bound.put(tag, List.copyOf(resolved));
        });
        for (Holder.Reference<T> holder : holders.values()) {
            holder.bindTags(perHolder.getOrDefault(holder, Set.of()));
        }
        tags = Collections.unmodifiableMap(bound);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + byNumber.size() + " entries)]";
    }
}

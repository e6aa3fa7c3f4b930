// Stand-in for Minecraft's Registry (not served by any registry): ids to values, in registration order, with tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A registry with a default entry answers {@link #getValue} with it for an unknown id, as the item,
 * block and entity registries do (air, air and the pig).
 */
public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    /** defaultId may be null for a registry without a default entry. */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry; an id already taken keeps its first value. */
    public Holder.Reference<T> register(Identifier id, T value) {
        Holder.Reference<T> existing = byId.get(id);
        if (existing != null) {
            return existing;
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Makes the tag hold these ids; ids this registry doesn't have are left out. */
    public void bindTag(TagKey<T> tag, List<Identifier> members) {
        List<Holder<T>> holders = new ArrayList<>();
        for (Identifier id : members) {
            Holder.Reference<T> holder = byId.get(id);
            if (holder != null && !holders.contains(holder)) {
                holders.add(holder);
            }
        }
        tags.put(tag, List.copyOf(holders));
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<T> getOptional(Identifier id) {
        return get(id).map(Holder.Reference::value);
    }

    /** The value, else the default entry, else null. */
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) {
            holder = byId.get(defaultId);
        }
        return holder == null ? null : holder.value();
    }

    /** The id the value is registered under, or null. */
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        return byId.size();
    }

    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    /** The tag's members; empty for a tag this registry never bound. */
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + byId.size() + ")]";
    }
}

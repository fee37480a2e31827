// Stand-in for Minecraft 1.21.1's net.minecraft.core.DefaultedMappedRegistry: an id <-> value map with a default entry.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DefaultedMappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final ResourceKey<? extends Registry<T>> key;
    private final Function<T, Holder.Reference<T>> intrusiveHolder;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private T defaultValue;

    /** intrusiveHolder gives the holder each value carries (e.g. Item::builtInRegistryHolder). */
    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key,
                                   Function<T, Holder.Reference<T>> intrusiveHolder) {
        this.defaultKey = ResourceLocation.parse(defaultKey);
        this.key = key;
        this.intrusiveHolder = intrusiveHolder;
    }

    void register(ResourceLocation id, T value) {
        // Has no freeze check, so entries can be added at any time; the game's registry refuses
        // new entries once it has been frozen after bootstrap.
        if (byId.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        intrusiveHolder.apply(value).bindKey(ResourceKey.create(key, id));
        if (id.equals(defaultKey)) {
            defaultValue = value;
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value == null ? defaultValue : value;
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new HashMap<>();
        for (T value : byId.values()) {
            byHolder.put(intrusiveHolder.apply(value), new HashSet<>());
        }
        tags.forEach((tag, holders) -> holders.forEach(h -> byHolder.get((Holder.Reference<T>) h).add(tag)));
        byHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry (only the members CityGuard calls).
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation getKey(T value);

    T get(ResourceLocation id);

    Set<ResourceLocation> keySet();

    boolean containsKey(ResourceLocation id);

    /** Replaces the tags of this registry's entries. */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    /**
     * Works only on DefaultedMappedRegistry instances; the game accepts any writable registry.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((DefaultedMappedRegistry<V>) registry).register(id, value);
        return value;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.core.DefaultedRegistry (only the members CityGuard calls).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry whose get/getKey answer the default entry (e.g. air) for unknown ids and values. */
public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}

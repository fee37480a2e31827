// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup (only the members CityGuard and the stand-in use).
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Registry access passed to saved data; CityGuard only passes it through, so it has no methods here. */
    interface Provider {
    }
}

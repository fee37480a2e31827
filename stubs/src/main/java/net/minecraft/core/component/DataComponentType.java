// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType (only the members CityGuard calls).
package net.minecraft.core.component;

/** A typed key for an ItemStack component; instances live in DataComponents and compare by identity. */
public interface DataComponentType<T> {
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ContainerLevelAccess (only the members CityGuard calls).
// The stand-in has no block position behind a menu, so only NULL exists.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
    };
}

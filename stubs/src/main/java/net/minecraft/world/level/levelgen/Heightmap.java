// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.Heightmap (only the types CityGuard names).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.scores.DisplaySlot (only the slots CityGuard uses).
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST,
    SIDEBAR,
    BELOW_NAME
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffect: a named status effect.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffects (only the effects CityGuard names).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /**
     * These are direct holders outside any registry, whereas the game's effects are registry
     * references.
     */
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("minecraft:slowness"));
    public static final Holder<MobEffect> DIG_SLOWDOWN = Holder.direct(new MobEffect("minecraft:mining_fatigue"));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("minecraft:weakness"));

    private MobEffects() {
    }
}

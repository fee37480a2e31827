// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.LivingDeathEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    /** Typed Entity here (NeoForge narrows it to LivingEntity), so the mod's instanceof pattern compiles on Java 17. */
    public Entity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }
}

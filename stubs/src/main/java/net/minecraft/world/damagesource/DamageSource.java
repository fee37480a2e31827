// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSource: who caused the damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    /**
     * Only the causing entity is kept; the game also records the damage type and the direct
     * entity.
     */
    private final Entity causingEntity;

    public DamageSource(Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }
}

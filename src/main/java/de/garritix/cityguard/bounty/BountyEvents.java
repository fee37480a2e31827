/*
 * When a player is killed and the damage source's causing entity is also a server player, tries to
 * pay the victim's bounty to the killer. Only a payout that was attempted but failed is reported,
 * and only to the killer, because success is already broadcast by BountyManager.
 */
package de.garritix.cityguard.bounty;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class BountyEvents {

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) {
            return;
        }

        BountyManager.ClaimResult result = BountyManager.claimBounty(killer, victim);

        if (!result.claimed()) {
            return;
        }

        if (result.success()) {
            return;
        }

        killer.sendSystemMessage(Component.literal("§c" + result.message()));
    }
}

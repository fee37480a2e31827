/*
 * Hooks player events into ServerModerationManager: after every tick of a server-side player the
 * freeze handling runs, and a frozen player who logs in gets a notice. The ServerPlayer checks
 * skip client-side player entities.
 */
package de.garritix.cityguard.server;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "cityguard")
public final class ServerModerationEvents {
    private ServerModerationEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerModerationManager.tickFrozenPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ServerModerationManager.isFrozen(player)) {
            return;
        }

        // False puts the notice in the chat rather than the action bar.
        player.displayClientMessage(
                Component.literal("§cDu bist aktuell von einem Admin eingefroren."),
                false
        );
    }
}

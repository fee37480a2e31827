/*
 * Moves the restart countdown forward by calling ServerRestartManager.tick after every server
 * tick, which is how its warnings and its end get announced.
 */
package de.garritix.cityguard.server;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "cityguard")
public final class ServerRestartEvents {
    private ServerRestartEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ServerRestartManager.tick(event.getServer());
    }
}

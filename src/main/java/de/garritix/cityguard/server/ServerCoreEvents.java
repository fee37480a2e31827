/*
 * Reacts to players joining and leaving by reading the shared core settings through
 * ServerCoreManager. On login it first enforces maintenance mode, then broadcasts the join message
 * and sends the personal welcome, and for first-time players it also shows the rules and teleports
 * them to spawn. Logout only broadcasts the leave message, and every message passes through
 * applyPlaceholders for {player} and colour codes.
 */
package de.garritix.cityguard.server;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "cityguard")
public final class ServerCoreEvents {

    private ServerCoreEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        ServerCoreSavedData data = ServerCoreManager.getData(server);

        if (data.isMaintenanceEnabled()) {
            // Players below the admin permission level are disconnected and return early, so they
            // get no messages and are not recorded as joined.
            if (!ServerCoreManager.canBypassMaintenance(player)) {
                player.connection.disconnect(ServerCoreManager.getMaintenanceKickMessage());
                return;
            }

            player.displayClientMessage(
                    Component.literal("§eCityGuard: Der Wartungsmodus ist aktiv. Du darfst ihn als Admin umgehen."),
                    false
            );
        }

        // Read before markJoined at the end of this handler, because after that call it would
        // always report false.
        boolean firstJoin = ServerCoreManager.isFirstJoin(player);

        if (data.hasJoinMessage()) {
            String message = ServerCoreManager.applyPlaceholders(data.getJoinMessage(), player);
            server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);
        }

        if (data.hasWelcomeMessage()) {
            String message = ServerCoreManager.applyPlaceholders(data.getWelcomeMessage(), player);
            player.sendSystemMessage(Component.literal(message));
        }

        if (firstJoin && data.isShowRulesOnFirstJoin()) {
            sendRules(player, data.getRules());
        }

        // Both first-join actions depend on the flag captured above, and the teleport additionally
        // needs a stored spawn.
        if (firstJoin && data.isTeleportToSpawnOnFirstJoin() && data.hasSpawn()) {
            ServerCoreManager.teleportToSpawn(player);
        }

        // Runs last, so a player disconnected for maintenance is still treated as new on a later
        // login.
        ServerCoreManager.markJoined(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        ServerCoreSavedData data = ServerCoreManager.getData(server);
        if (!data.hasLeaveMessage()) {
            return;
        }

        String playerName = player.getGameProfile().getName();
        // Uses the name-based overload, which falls back to "Spieler" when the profile name is
        // blank.
        String message = ServerCoreManager.applyPlaceholders(data.getLeaveMessage(), playerName);
        server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);
    }

    private static void sendRules(ServerPlayer player, List<String> rules) {
        if (rules == null || rules.isEmpty()) {
            return;
        }

        player.sendSystemMessage(Component.literal("§6Server-Regeln:"));

        // Rules are numbered from one, so the rule at index 0 is shown as "1.".
        for (int i = 0; i < rules.size(); i++) {
            int number = i + 1;
            player.sendSystemMessage(Component.literal("§e" + number + ". §f" + rules.get(i)));
        }
    }
}

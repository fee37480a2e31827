/*
 * Shows an action-bar notice when a player moves between neutral land and claimed chunks, or
 * between two claims. tick is meant to run for each player on each tick: it compares the claim key
 * at the player's position with the last one announced and only speaks once a cooldown has passed.
 * Two static maps, keyed by player UUID, hold the last announced key and the game tick of the last
 * notice, and forget clears both. createMessage picks the text from the previous and current key.
 */
package de.garritix.cityguard.claim;

import de.garritix.cityguard.team.TeamsSavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ClaimEnterMessageManager {
    /**
     * 100 ticks is five seconds at the standard 20 ticks per second.
     */
    private static final long MESSAGE_COOLDOWN_TICKS = 100L;

    /**
     * Values are claim keys from ClaimedChunk.key(), or "neutral" when the player stood outside
     * any claim; entries stay until forget is called.
     */
    private static final Map<UUID, String> LAST_ANNOUNCED_CLAIM_KEY = new HashMap<>();
    private static final Map<UUID, Long> LAST_MESSAGE_TICK = new HashMap<>();

    private ClaimEnterMessageManager() {
    }

    public static void tick(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        ClaimedChunk currentClaim = ClaimManager.getClaimAt(player);
        String currentKey = currentClaim == null ? "neutral" : currentClaim.key();
        UUID playerId = player.getUUID();

        String lastKey = LAST_ANNOUNCED_CLAIM_KEY.get(playerId);
        if (currentKey.equals(lastKey)) {
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        // The default of minus the cooldown lets the first change pass at any game time of 0 or
        // more: 0 - (-100) = 100, which is not below 100.
        long lastMessageTick = LAST_MESSAGE_TICK.getOrDefault(playerId, -MESSAGE_COOLDOWN_TICKS);

        // Example: last notice at tick 1000 and a change at tick 1050 gives 50 < 100, so nothing
        // is stored and the change is retried on later ticks; from tick 1100 it goes through.
        if (gameTime - lastMessageTick < MESSAGE_COOLDOWN_TICKS) {
            return;
        }

        // Must run before the put below, because createMessage needs the previous key.
        Component message = createMessage(player, currentClaim, lastKey);

        // Key and tick are stored even when the message is null, so the first silent sighting of
        // neutral land also starts the cooldown.
        LAST_ANNOUNCED_CLAIM_KEY.put(playerId, currentKey);
        LAST_MESSAGE_TICK.put(playerId, gameTime);

        if (message != null) {
            // The second argument true shows the text above the hotbar instead of in chat.
            player.displayClientMessage(message, true);
        }
    }

    /**
     * After this the player counts as unseen, so the next tick records their position afresh.
     */
    public static void forget(UUID playerId) {
        if (playerId == null) {
            return;
        }

        LAST_ANNOUNCED_CLAIM_KEY.remove(playerId);
        LAST_MESSAGE_TICK.remove(playerId);
    }

    /**
     * Returns null only when the player is in neutral land and no claim was announced before.
     * Moving straight from one claim into another yields the message for the new claim. Team
     * membership is read fresh each call, but the team name comes from the name stored in the
     * claim.
     */
    private static Component createMessage(ServerPlayer player, ClaimedChunk currentClaim, String lastKey) {
        if (currentClaim == null) {
            if (lastKey == null || "neutral".equals(lastKey)) {
                return null;
            }

            return Component.literal("§7Du hast das geclaimte Gebiet verlassen.");
        }

        UUID playerTeamId = TeamsSavedData.get(player.getServer()).getTeamIdByPlayer(player.getUUID());

        if (playerTeamId != null && playerTeamId.equals(currentClaim.teamId())) {
            return Component.literal(
                    "§aWillkommen zurück im Gebiet deines Teams §e"
                            + currentClaim.teamName()
                            + "§a."
            );
        }

        return Component.literal(
                "§6Du betrittst das Gebiet von Team §e"
                        + currentClaim.teamName()
                        + "§6."
        );
    }
}

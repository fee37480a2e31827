/*
 * Shows each player a private sidebar with their account balance. It is built only from packets
 * sent to that player's connection, not from the server scoreboard. tick limits regular refreshes
 * to one every UPDATE_INTERVAL_TICKS, while forceUpdate skips both that limit and the
 * unchanged-value check. update creates the objective on first use; after that it resets the
 * previous four entries before sending new ones. A per-player SidebarState in the shared STATES
 * map remembers what the client shows, and reset or forget drop that state so the next update
 * rebuilds the sidebar from scratch.
 */
package de.garritix.cityguard.sidebar;

import de.garritix.cityguard.Config;
import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.protocol.game.ClientboundResetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public final class BalanceSidebarManager {

    /**
     * Player ticks between regular refreshes; with 20, the check in tick passes when tickCount is
     * 0, 20, 40 and so on.
     */
    private static final int UPDATE_INTERVAL_TICKS = 20;

    /**
     * Keyed by player UUID; an entry stays until reset or forget removes it.
     */
    private static final Map<UUID, SidebarState> STATES = new HashMap<>();

    private BalanceSidebarManager() {
    }

    public static void tick(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        // Uses the player's own tickCount, so different players refresh on different server ticks
        // depending on where their counters stand.
        if (player.tickCount % UPDATE_INTERVAL_TICKS != 0) {
            return;
        }

        update(player, false);
    }

    public static void forceUpdate(ServerPlayer player) {
        update(player, true);
    }

    public static void reset(UUID playerId) {
        if (playerId == null) {
            return;
        }

        STATES.remove(playerId);
    }

    public static void forget(UUID playerId) {
        if (playerId == null) {
            return;
        }

        STATES.remove(playerId);
    }

    private static void update(ServerPlayer player, boolean force) {
        if (player == null || player.getServer() == null) {
            return;
        }

        // Makes sure an account exists before the balance is read.
        EconomyManager.ensureAccount(player.getServer(), player.getUUID());

        UUID playerId = player.getUUID();
        long balance = EconomyManager.getBalance(player.getServer(), playerId);
        String serverName = Config.SIDEBAR_SERVER_NAME.get();

        // The objective name depends only on the UUID, so a state rebuilt after reset or forget
        // reuses the same name.
        SidebarState state = STATES.computeIfAbsent(
                playerId,
                ignored -> new SidebarState(createObjectiveName(playerId))
        );

        // Skips the refresh when the client already shows this balance and server name. Because
        // initialized starts false and lastBalance starts at Long.MIN_VALUE, the first call always
        // passes.
        if (!force
                && state.initialized
                && state.lastBalance == balance
                && state.lastServerName.equals(serverName)) {
            return;
        }

        // Once initialized, the old entry rows must be reset because the value row's text contains
        // the balance; without this a stale balance row would stay beside the new one.
        if (state.initialized) {
            removeOldEntries(player, state);
            updateObjective(player, state.objectiveName, serverName);
        } else {
            // A fresh state may belong to a client that still holds an objective of this name from
            // before reset or forget, so a remove is sent ahead of the add.
            safelyRemoveObjective(player, state.objectiveName);
            createObjective(player, state.objectiveName, serverName);
            state.initialized = true;
        }

        sendEntries(player, state.objectiveName, balance, state);

        // Recorded only after all packets are sent, so the next unchanged check compares against
        // what the client was actually given.
        state.lastBalance = balance;
        state.lastServerName = serverName;
    }

    /**
     * Builds the objective on a new, throwaway Scoreboard, so the packets can describe it without
     * registering anything on the server's scoreboard. The blank number format hides the score
     * numbers in the sidebar.
     */
    private static Objective createTemporaryObjective(String objectiveName, String serverName) {
        Scoreboard scoreboard = new Scoreboard();

        return scoreboard.addObjective(
                objectiveName,
                ObjectiveCriteria.DUMMY,
                Component.literal(serverName),
                ObjectiveCriteria.RenderType.INTEGER,
                false,
                BlankFormat.INSTANCE
        );
    }

    private static void createObjective(ServerPlayer player, String objectiveName, String serverName) {
        Objective objective = createTemporaryObjective(objectiveName, serverName);

        // The objective has to be added before it can be assigned to the sidebar slot.
        player.connection.send(new ClientboundSetObjectivePacket(objective, ClientboundSetObjectivePacket.METHOD_ADD));
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, objective));
    }

    private static void updateObjective(ServerPlayer player, String objectiveName, String serverName) {
        Objective objective = createTemporaryObjective(objectiveName, serverName);

        player.connection.send(new ClientboundSetObjectivePacket(
                objective,
                ClientboundSetObjectivePacket.METHOD_CHANGE
        ));

        // Re-sent after the change so the sidebar slot shows this objective again.
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, objective));
    }

    private static void safelyRemoveObjective(ServerPlayer player, String objectiveName) {
        // The title is irrelevant for removal; only the objective name identifies what the client
        // drops.
        Objective objective = createTemporaryObjective(objectiveName, "");
        player.connection.send(new ClientboundSetObjectivePacket(
                objective,
                ClientboundSetObjectivePacket.METHOD_REMOVE
        ));
    }

    /**
     * Sends four rows and stores their exact entry names in state, so removeOldEntries can reset
     * the same strings on the next update.
     */
    private static void sendEntries(ServerPlayer player, String objectiveName, long balance, SidebarState state) {
        // The two spacer rows need different entry names, since entries with equal names would
        // merge into one row.
        String spacerTop = "§0";
        String label = "§7Konto";
        String value = "§a" + MoneyFormatter.format(balance);
        String spacerBottom = "§1";

        state.entrySpacerTop = spacerTop;
        state.entryLabel = label;
        state.entryValue = value;
        state.entrySpacerBottom = spacerBottom;

        // Scores 4 down to 1 order the rows from top to bottom, because the sidebar lists higher
        // scores first; the numbers themselves stay hidden by the blank format.
        sendScore(player, objectiveName, spacerTop, 4);
        sendScore(player, objectiveName, label, 3);
        sendScore(player, objectiveName, value, 2);
        sendScore(player, objectiveName, spacerBottom, 1);
    }

    private static void sendScore(ServerPlayer player, String objectiveName, String entry, int score) {
        player.connection.send(new ClientboundSetScorePacket(
                entry,
                objectiveName,
                score,
                Optional.empty(),
                Optional.of(BlankFormat.INSTANCE)
        ));
    }

    private static void removeOldEntries(ServerPlayer player, SidebarState state) {
        resetEntry(player, state.objectiveName, state.entrySpacerTop);
        resetEntry(player, state.objectiveName, state.entryLabel);
        resetEntry(player, state.objectiveName, state.entryValue);
        resetEntry(player, state.objectiveName, state.entrySpacerBottom);
    }

    private static void resetEntry(ServerPlayer player, String objectiveName, String entry) {
        // The entry fields start as empty strings, so a state that never sent entries produces no
        // reset packets.
        if (entry == null || entry.isBlank()) {
            return;
        }

        player.connection.send(new ClientboundResetScorePacket(entry, objectiveName));
    }

    /**
     * Strips the dashes and keeps the first 12 hex characters after a "cg" prefix, giving 14
     * characters; for example 123e4567-e89b-12d3-... becomes cg123e4567e89b.
     */
    private static String createObjectiveName(UUID playerId) {
        String compactUuid = playerId.toString().replace("-", "");
        return "cg" + compactUuid.substring(0, 12);
    }

    /**
     * Per-player record of what the client was last sent: the fixed objective name, whether the
     * objective was created, the last balance and title, and the four entry names it currently
     * shows.
     */
    private static final class SidebarState {
        private final String objectiveName;
        private boolean initialized = false;
        private long lastBalance = Long.MIN_VALUE;
        private String lastServerName = "";

        private String entrySpacerTop = "";
        private String entryLabel = "";
        private String entryValue = "";
        private String entrySpacerBottom = "";

        private SidebarState(String objectiveName) {
            this.objectiveName = objectiveName;
        }
    }
}

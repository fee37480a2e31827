// Stand-in for Minecraft 1.21.1's net.minecraft.server.network.ServerGamePacketListenerImpl: instead of a network
// connection it prints what the player is sent, one line each, as "<player> [<channel>] <text>". The sidebar is kept
// as the client would hold it and printed once it changed, when the host flushes.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundResetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Consumer<String> output;
    private final Map<String, String> objectiveTitles = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private String sidebarObjective;
    private boolean sidebarChanged;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<String> output) {
        this.player = player;
        this.output = output;
        player.connection = this;
    }

    public void print(String channel, String text) {
        output.accept(player.getGameProfile().getName() + " [" + channel + "] " + text);
    }

    public void send(Packet<?> packet) {
        // Packet types not matched below are dropped with no output, while the game sends every
        // packet.
        if (packet instanceof ClientboundSetActionBarTextPacket actionBar) {
            print("action bar", actionBar.text().getString());
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            print("title", title.text().getString());
        } else if (packet instanceof ClientboundSetObjectivePacket objective) {
            if (objective.getMethod() == ClientboundSetObjectivePacket.METHOD_REMOVE) {
                objectiveTitles.remove(objective.getObjectiveName());
                scores.remove(objective.getObjectiveName());
            } else {
                objectiveTitles.put(objective.getObjectiveName(), objective.getDisplayName().getString());
            }
            sidebarChanged = true;
        } else if (packet instanceof ClientboundSetDisplayObjectivePacket display && display.slot() == DisplaySlot.SIDEBAR) {
            sidebarObjective = display.objectiveName();
            sidebarChanged = true;
        } else if (packet instanceof ClientboundSetScorePacket score) {
            scores.computeIfAbsent(score.objectiveName(), ignored -> new HashMap<>()).put(score.owner(), score.score());
            sidebarChanged = true;
        } else if (packet instanceof ClientboundResetScorePacket reset) {
            Map<String, Integer> objectiveScores = scores.get(reset.objectiveName());
            if (objectiveScores != null) {
                objectiveScores.remove(reset.owner());
            }
            sidebarChanged = true;
        }
    }

    /** The shown sidebar as the client draws it: the title, then the entries from the highest score down. */
    public List<String> getSidebarLines() {
        List<String> lines = new ArrayList<>();
        if (sidebarObjective == null || !objectiveTitles.containsKey(sidebarObjective)) {
            return lines;
        }

        lines.add(objectiveTitles.get(sidebarObjective));
        // The client breaks score ties by owner name and shows at most 15 entries; here ties fall
        // in HashMap order and no entry is cut.
        scores.getOrDefault(sidebarObjective, Map.of()).entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                .forEach(entry -> lines.add(entry.getKey()));
        return lines;
    }

    /** Prints the sidebar if it changed since the last flush. */
    public void flush() {
        if (sidebarChanged) {
            sidebarChanged = false;
            print("sidebar", String.join(" | ", getSidebarLines()));
        }
    }

    public void disconnect(Component reason) {
        if (disconnectReason == null) {
            disconnectReason = reason;
            print("kicked", reason.getString());
        }
    }

    public boolean isDisconnected() {
        return disconnectReason != null;
    }
}

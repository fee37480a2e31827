/*
 * Sends server-wide text to every online player in three forms: chat, action bar and title, each
 * turning & codes into § formatting before building a literal component. sendRestartWarning builds
 * one countdown message and sends it through all three channels in turn. Each sender does nothing
 * for a null server or a null or blank message.
 */
package de.garritix.cityguard.server;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerAnnouncementManager {

    /**
     * 10 + 70 + 20 = 100 ticks, about five seconds at the normal 20 ticks per second.
     */
    private static final int TITLE_FADE_IN_TICKS = 10;
    private static final int TITLE_STAY_TICKS = 70;
    private static final int TITLE_FADE_OUT_TICKS = 20;

    private ServerAnnouncementManager() {
    }

    public static void broadcast(MinecraftServer server, String rawMessage) {
        if (server == null || rawMessage == null || rawMessage.isBlank()) {
            return;
        }

        // false sends it as a chat line rather than as an action-bar overlay.
        server.getPlayerList().broadcastSystemMessage(Component.literal(color(rawMessage)), false);
    }

    public static void sendActionbar(MinecraftServer server, String rawMessage) {
        if (server == null || rawMessage == null || rawMessage.isBlank()) {
            return;
        }

        Component message = Component.literal(color(rawMessage));

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.send(new ClientboundSetActionBarTextPacket(message));
        }
    }

    public static void sendTitle(MinecraftServer server, String rawMessage) {
        if (server == null || rawMessage == null || rawMessage.isBlank()) {
            return;
        }

        Component message = Component.literal(color(rawMessage));

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The timing packet goes first so the client applies these durations to the title text
            // that follows.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(
                    TITLE_FADE_IN_TICKS,
                    TITLE_STAY_TICKS,
                    TITLE_FADE_OUT_TICKS
            ));
            player.connection.send(new ClientboundSetTitleTextPacket(message));
        }
    }

    public static void sendRestartWarning(MinecraftServer server, int minutes) {
        if (server == null || minutes <= 0) {
            return;
        }

        // The singular is used only for exactly one, and 5 becomes "5 Minuten"; zero or negative
        // values were already rejected above.
        String timeText = minutes == 1 ? "1 Minute" : minutes + " Minuten";
        String chatMessage = "&cServer-Neustart in &e" + timeText + "&c.";
        String titleMessage = "&cNeustart";
        String actionbarMessage = "&eDer Server startet in " + timeText + " neu.";

        broadcast(server, chatMessage);
        sendTitle(server, titleMessage);
        sendActionbar(server, actionbarMessage);
    }

    public static String color(String rawMessage) {
        if (rawMessage == null) {
            return "";
        }

        // Every ampersand becomes a section sign, so a literal & cannot reach the output.
        return rawMessage.replace("&", "§");
    }
}

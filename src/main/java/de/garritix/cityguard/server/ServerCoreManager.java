/*
 * Static facade over ServerCoreSavedData through which callers reach maintenance mode, rules,
 * join, welcome and leave messages, first-join flags, the known-player set and the spawn point.
 * Most methods ignore a null server or player and return a neutral value. The class also teleports
 * players to the stored spawn by running a vanilla command. It renders message templates by
 * filling {player} and turning & colour codes into § formatting.
 */
package de.garritix.cityguard.server;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerCoreManager {

    /**
     * Operator level required to bypass maintenance; level 3 or higher passes.
     */
    public static final int ADMIN_PERMISSION_LEVEL = 3;

    private ServerCoreManager() {
    }

    public static ServerCoreSavedData getData(MinecraftServer server) {
        // Every call fetches the shared data instance again, because this class holds no reference
        // of its own.
        return ServerCoreSavedData.get(server);
    }

    public static void setSpawn(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        getData(player.getServer()).setSpawn(player);
    }

    public static boolean teleportToSpawn(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return false;
        }

        MinecraftServer server = player.getServer();
        ServerCoreSavedData data = getData(server);

        if (!data.hasSpawn()) {
            return false;
        }

        // Builds a command such as execute in minecraft:overworld run tp <name> 10.500 64.000
        // -3.250 90.00 0.00, so the teleport can change dimension in one step.
        String command = "execute in "
                + data.getSpawnDimension()
                + " run tp "
                + player.getGameProfile().getName()
                + " "
                + formatDouble(data.getSpawnX())
                + " "
                + formatDouble(data.getSpawnY())
                + " "
                + formatDouble(data.getSpawnZ())
                + " "
                + formatFloat(data.getSpawnYaw())
                + " "
                + formatFloat(data.getSpawnPitch());

        // Runs from the server's own source at permission 4 with output suppressed, so the player
        // needs no rights and sees no feedback. true is returned once the command is dispatched,
        // whatever its result.
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withPermission(4).withSuppressedOutput(),
                command
        );

        return true;
    }

    public static boolean isMaintenanceEnabled(MinecraftServer server) {
        if (server == null) {
            return false;
        }

        return getData(server).isMaintenanceEnabled();
    }

    public static void setMaintenanceEnabled(MinecraftServer server, boolean enabled) {
        if (server == null) {
            return;
        }

        getData(server).setMaintenanceEnabled(enabled);
    }

    /**
     * A null player never bypasses.
     */
    public static boolean canBypassMaintenance(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        return player.hasPermissions(ADMIN_PERMISSION_LEVEL);
    }

    public static Component getMaintenanceKickMessage() {
        return Component.literal("§cDer Server befindet sich aktuell im Wartungsmodus.");
    }

    public static List<String> getRules(MinecraftServer server) {
        return getData(server).getRules();
    }

    public static void addRule(MinecraftServer server, String rule) {
        if (server == null) {
            return;
        }

        getData(server).addRule(rule);
    }

    public static String removeRule(MinecraftServer server, int ruleNumber) {
        if (server == null) {
            return null;
        }

        // Callers pass rule numbers as shown to players, starting at 1, so rule 1 maps to index 0.
        int zeroBasedIndex = ruleNumber - 1;
        return getData(server).removeRule(zeroBasedIndex);
    }

    public static void clearRules(MinecraftServer server) {
        if (server == null) {
            return;
        }

        getData(server).clearRules();
    }

    public static void setWelcomeMessage(MinecraftServer server, String message) {
        if (server == null) {
            return;
        }

        getData(server).setWelcomeMessage(message);
    }

    public static void clearWelcomeMessage(MinecraftServer server) {
        if (server == null) {
            return;
        }

        getData(server).clearWelcomeMessage();
    }

    public static void setJoinMessage(MinecraftServer server, String message) {
        if (server == null) {
            return;
        }

        getData(server).setJoinMessage(message);
    }

    public static void clearJoinMessage(MinecraftServer server) {
        if (server == null) {
            return;
        }

        getData(server).clearJoinMessage();
    }

    public static void setLeaveMessage(MinecraftServer server, String message) {
        if (server == null) {
            return;
        }

        getData(server).setLeaveMessage(message);
    }

    public static void clearLeaveMessage(MinecraftServer server) {
        if (server == null) {
            return;
        }

        getData(server).clearLeaveMessage();
    }

    public static void setShowRulesOnFirstJoin(MinecraftServer server, boolean enabled) {
        if (server == null) {
            return;
        }

        getData(server).setShowRulesOnFirstJoin(enabled);
    }

    public static void setTeleportToSpawnOnFirstJoin(MinecraftServer server, boolean enabled) {
        if (server == null) {
            return;
        }

        getData(server).setTeleportToSpawnOnFirstJoin(enabled);
    }

    /**
     * A player counts as new until markJoined records their UUID string, so repeated calls keep
     * returning true until then.
     */
    public static boolean isFirstJoin(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return false;
        }

        String playerId = player.getUUID().toString();
        return !getData(player.getServer()).isKnownPlayer(playerId);
    }

    public static void markJoined(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        getData(player.getServer()).markKnownPlayer(player.getUUID().toString());
    }

    /**
     * Placeholders are filled first and colour codes second, so any & in the substituted name is
     * converted too; a null player yields "Spieler".
     */
    public static String applyPlaceholders(String rawMessage, ServerPlayer player) {
        if (rawMessage == null) {
            return "";
        }

        String playerName = player == null ? "Spieler" : player.getGameProfile().getName();

        return rawMessage
                .replace("{player}", playerName)
                .replace("&", "§");
    }

    public static String applyPlaceholders(String rawMessage, String playerName) {
        if (rawMessage == null) {
            return "";
        }

        // Null or blank names fall back to "Spieler", while the player overload checks only for a
        // null player.
        String safeName = playerName == null || playerName.isBlank() ? "Spieler" : playerName;

        return rawMessage
                .replace("{player}", safeName)
                .replace("&", "§");
    }

    /**
     * Locale.US forces a dot as decimal separator, which the command parser needs; for example,
     * 12.5 becomes "12.500" whatever the system locale.
     */
    private static String formatDouble(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    /**
     * Angles keep two decimals, so -90.0f becomes "-90.00".
     */
    private static String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

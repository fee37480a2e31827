/*
 * Runs an in-memory restart countdown, at most one per server, timed by wall-clock milliseconds
 * rather than ticks. startCountdown stores the end time and announces it; tick, driven by
 * ServerRestartEvents, recomputes the remaining seconds, announces each warning threshold crossed,
 * and at zero removes the countdown and announces that an admin must restart by hand, because the
 * server is not stopped here. cancelCountdown removes it early, and all messages go through
 * ServerAnnouncementManager.
 */
package de.garritix.cityguard.server;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class ServerRestartManager {
    /**
     * Weak keys mean an entry doesn't keep a discarded server object alive; countdowns are never
     * saved and vanish when the process ends.
     */
    private static final Map<MinecraftServer, RestartCountdown> COUNTDOWNS = new WeakHashMap<>();
    /**
     * Thresholds in seconds, descending from ten minutes to one second; tick announces each one
     * once as the countdown passes it.
     */
    private static final int[] WARNING_SECONDS = {
            10 * 60,
            5 * 60,
            3 * 60,
            60,
            30,
            10,
            5,
            4,
            3,
            2,
            1
    };

    private ServerRestartManager() {
    }

    /**
     * Refuses a null server, a non-positive duration or a second countdown. For 5 minutes,
     * totalSeconds is 300, the end is now + 300000 ms, and lastRemainingSeconds starts at 300, so
     * the 300-second warning is not repeated because the start broadcast already covers it.
     */
    public static boolean startCountdown(MinecraftServer server, int minutes, String startedBy) {
        if (server == null || minutes <= 0) {
            return false;
        }

        if (isActive(server)) {
            return false;
        }

        long now = System.currentTimeMillis();
        int totalSeconds = minutes * 60;
        RestartCountdown countdown = new RestartCountdown(
                now + totalSeconds * 1000L,
                totalSeconds,
                startedBy == null || startedBy.isBlank() ? "Unbekannt" : startedBy
        );
        COUNTDOWNS.put(server, countdown);

        String time = formatDuration(totalSeconds);
        ServerAnnouncementManager.broadcast(server, "&cEin Server-Neustart wurde angekündigt. Neustart in &e" + time + "&c.");
        ServerAnnouncementManager.sendTitle(server, "&cServer-Neustart");
        ServerAnnouncementManager.sendActionbar(server, "&eNeustart in " + time);
        return true;
    }

    /**
     * Returns false without broadcasting when no countdown is running.
     */
    public static boolean cancelCountdown(MinecraftServer server, String cancelledBy) {
        if (server == null) {
            return false;
        }

        RestartCountdown removed = COUNTDOWNS.remove(server);
        if (removed == null) {
            return false;
        }

        String adminName = cancelledBy == null || cancelledBy.isBlank() ? "einem Admin" : cancelledBy;
        ServerAnnouncementManager.broadcast(server, "&aDer Server-Neustart wurde von &e" + adminName + " &aabgebrochen.");
        ServerAnnouncementManager.sendActionbar(server, "&aDer Neustart-Countdown wurde abgebrochen.");
        return true;
    }

    public static boolean isActive(MinecraftServer server) {
        if (server == null) {
            return false;
        }

        return COUNTDOWNS.containsKey(server);
    }

    /**
     * Returns 0 both when no countdown exists and when one has just run out.
     */
    public static int getRemainingSeconds(MinecraftServer server) {
        if (server == null) {
            return 0;
        }

        RestartCountdown countdown = COUNTDOWNS.get(server);
        if (countdown == null) {
            return 0;
        }

        return calculateRemainingSeconds(countdown);
    }

    public static String getStartedBy(MinecraftServer server) {
        if (server == null) {
            return "";
        }

        RestartCountdown countdown = COUNTDOWNS.get(server);
        if (countdown == null) {
            return "";
        }

        return countdown.startedBy;
    }

    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        RestartCountdown countdown = COUNTDOWNS.get(server);
        if (countdown == null) {
            return;
        }

        int remainingSeconds = calculateRemainingSeconds(countdown);
        // Expiry is checked before the warnings, so reaching zero ends the countdown without a
        // separate last warning.
        if (remainingSeconds <= 0) {
            finishCountdown(server);
            return;
        }

        int previousSeconds = countdown.lastRemainingSeconds;
        // Several ticks fall in each rounded second, so only a drop below the last handled value
        // goes on to the warnings.
        if (remainingSeconds >= previousSeconds) {
            return;
        }

        // Announce every warning threshold passed since the last tick
        for (int warningSecond : WARNING_SECONDS) {
            // From 61 to 60 only threshold 60 lies in the range, so it fires once; if a lag spike
            // jumps from 12 straight to 4, thresholds 10, 5 and 4 all fire in this one tick.
            boolean crossedWarning = warningSecond < previousSeconds && warningSecond >= remainingSeconds;
            if (crossedWarning) {
                sendWarning(server, warningSecond);
            }
        }

        countdown.lastRemainingSeconds = remainingSeconds;
    }

    private static int calculateRemainingSeconds(RestartCountdown countdown) {
        long remainingMillis = countdown.endTimeMillis - System.currentTimeMillis();
        if (remainingMillis <= 0L) {
            return 0;
        }

        // Rounds up, so 4001 ms gives 5 seconds and a second stays on display until it has fully
        // passed; very large values are capped at Integer.MAX_VALUE.
        long roundedSeconds = (remainingMillis + 999L) / 1000L;
        if (roundedSeconds > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        return (int) roundedSeconds;
    }

    private static void sendWarning(MinecraftServer server, int remainingSeconds) {
        String time = formatDuration(remainingSeconds);
        ServerAnnouncementManager.broadcast(server, "&cServer-Neustart in &e" + time + "&c.");
        ServerAnnouncementManager.sendActionbar(server, "&eServer-Neustart in " + time);

        // Titles appear only in the last minute: up to 10 seconds the title is just the time, from
        // 11 to 60 it is prefixed, and longer warnings use chat and the action bar only.
        if (remainingSeconds <= 10) {
            ServerAnnouncementManager.sendTitle(server, "&c" + time);
        } else if (remainingSeconds <= 60) {
            ServerAnnouncementManager.sendTitle(server, "&cNeustart in " + time);
        }
    }

    /**
     * Removing the entry first means the next tick finds no countdown, so the end messages are
     * sent once.
     */
    private static void finishCountdown(MinecraftServer server) {
        COUNTDOWNS.remove(server);
        ServerAnnouncementManager.broadcast(server, "&cDer Neustart-Countdown ist abgelaufen. &eEin Admin muss den Server jetzt manuell neu starten.");
        ServerAnnouncementManager.sendTitle(server, "&cCountdown beendet");
        ServerAnnouncementManager.sendActionbar(server, "&eDer Server muss jetzt manuell neu gestartet werden.");
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds, skips zero parts and picks German
     * singular or plural: 3725 gives 1 hour, 125 % 60 leaves 2 minutes and 5 seconds, so "1 Stunde
     * 2 Minuten 5 Sekunden". Negative input is clamped to 0, and 0 gives "0 Sekunden".
     */
    public static String formatDuration(long totalSeconds) {
        long safeSeconds = Math.max(0L, totalSeconds);
        long days = safeSeconds / 86400L;
        long hours = (safeSeconds % 86400L) / 3600L;
        long minutes = (safeSeconds % 3600L) / 60L;
        long seconds = safeSeconds % 60L;

        StringBuilder result = new StringBuilder();
        appendTimePart(result, days, "Tag", "Tage");
        appendTimePart(result, hours, "Stunde", "Stunden");
        appendTimePart(result, minutes, "Minute", "Minuten");
        appendTimePart(result, seconds, "Sekunde", "Sekunden");

        if (result.isEmpty()) {
            return "0 Sekunden";
        }

        return result.toString();
    }

    private static void appendTimePart(StringBuilder result, long value, String singular, String plural) {
        if (value <= 0L) {
            return;
        }

        // Adds a space only between parts, so the result never starts with a space.
        if (!result.isEmpty()) {
            result.append(" ");
        }

        result.append(value).append(" ").append(value == 1L ? singular : plural);
    }

    private static final class RestartCountdown {
        private final long endTimeMillis;
        private final String startedBy;
        /**
         * The remaining-second count that tick last handled; it starts at the total so no
         * threshold at or above the start is announced again.
         */
        private int lastRemainingSeconds;

        private RestartCountdown(long endTimeMillis, int totalSeconds, String startedBy) {
            this.endTimeMillis = endTimeMillis;
            this.lastRemainingSeconds = totalSeconds;
            this.startedBy = startedBy;
        }
    }
}

/*
 * Turns a job action's base money and experience into a payout. The base amounts are first scaled
 * by the player's current level in that job. They are then clipped to what is left of an hourly
 * allowance, and finally paid through the economy and added to the job's stored progress. Levels
 * live in JobSavedData and per-hour usage in JobHourlyLimitSavedData, keyed by a game-time hour
 * number. Gained experience can raise the job level, which enlarges later rewards and, through the
 * average level over all jobs, the hourly allowance.
 */
package de.garritix.cityguard.jobs;

import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class JobManager {

    /**
     * Basisbedarf für Level 2.
     */
    private static final long BASE_REQUIRED_EXPERIENCE = 100L;

    /**
     * Geldertrag steigt langsam pro Level.
     */
    private static final double MONEY_LEVEL_MULTIPLIER = 1.10D;

    /**
     * Erfahrung steigt etwas stärker pro Level.
     */
    private static final double EXPERIENCE_LEVEL_MULTIPLIER = 1.15D;

    /**
     * Nötige EP zum nächsten Level steigen deutlich stärker.
     */
    private static final double REQUIRED_EXPERIENCE_MULTIPLIER = 1.25D;

    /**
     * Maximal 250 € pro Stunde bei durchschnittlich LV 1 über alle Jobs.
     *
     * Diese Stunde nutzt Minecraft-Ticks:
     * 20 Ticks * 3600 Sekunden = 72000 Ticks.
     */
    private static final long BASE_HOURLY_MONEY_LIMIT_CENTS = 25_000L;

    /**
     * Maximal 2.500 EP pro Stunde bei durchschnittlich LV 1 über alle Jobs.
     */
    private static final long BASE_HOURLY_EXPERIENCE_LIMIT = 2_500L;

    /**
     * Pro durchschnittlichem Job-Level über LV 1 +10% Limit.
     */
    private static final double LIMIT_AVERAGE_LEVEL_MULTIPLIER = 0.10D;

    private JobManager() {
    }

    /**
     * Does nothing for null input, creative or spectator players, or when neither base amount is
     * positive. Example at job level 3 with 1000 cents and 20 experience: money scales to 1210
     * cents (× 1.21) and experience to 26 (20 × 1.3225 = 26.45), each then capped by the hour's
     * remaining allowance.
     */
    public static void reward(ServerPlayer player, JobType jobType, long baseMoneyCents, long baseExperience) {
        if (player == null || player.getServer() == null || jobType == null) {
            return;
        }

        /*
         * Kreativ und Zuschauer dürfen keine Belohnungen bekommen.
         */
        if (player.isCreative() || player.isSpectator()) {
            return;
        }

        if (baseMoneyCents <= 0L && baseExperience <= 0L) {
            return;
        }

        MinecraftServer server = player.getServer();
        UUID playerId = player.getUUID();

        // The level before this reward is used, so a level-up caused by this payout only affects
        // later rewards.
        int currentLevel = getLevel(server, playerId, jobType);

        long moneyCents = scale(baseMoneyCents, MONEY_LEVEL_MULTIPLIER, currentLevel);
        long experience = scale(baseExperience, EXPERIENCE_LEVEL_MULTIPLIER, currentLevel);

        long currentHourKey = getCurrentHourKey(server);

        JobHourlyLimitSavedData limitData = JobHourlyLimitSavedData.get(server);
        JobHourlyLimitSavedData.Usage usage = limitData.getCurrentUsage(playerId, currentHourKey);

        long moneyLimit = getHourlyMoneyLimit(server, playerId);
        long experienceLimit = getHourlyExperienceLimit(server, playerId);

        // Usage can exceed a limit that has since shrunk, for example after a job reset lowered
        // the average level, so the remainder is floored at zero.
        long remainingMoneyLimit = Math.max(0L, moneyLimit - usage.moneyCents());
        long remainingExperienceLimit = Math.max(0L, experienceLimit - usage.experience());

        moneyCents = Math.min(moneyCents, remainingMoneyLimit);
        experience = Math.min(experience, remainingExperienceLimit);

        // Both amounts end at zero when the allowances are used up or the matching base amount was
        // not positive; the true flag sends the notice to the action bar.
        if (moneyCents <= 0L && experience <= 0L) {
            player.displayClientMessage(Component.literal("§cJob-Stundenlimit erreicht."), true);
            return;
        }

        if (moneyCents > 0L) {
            EconomyManager.deposit(server, playerId, moneyCents);
        }

        if (experience > 0L) {
            addExperience(server, player, jobType, experience);
        }

        // Records the clipped amounts actually granted, so the hour's usage never counts more than
        // was paid.
        limitData.addUsage(playerId, currentHourKey, moneyCents, experience);

        sendRewardMessage(player, moneyCents, experience);
    }

    public static int getLevel(MinecraftServer server, UUID playerId, JobType jobType) {
        return JobSavedData.get(server).getProgress(playerId, jobType).level();
    }

    public static long getExperience(MinecraftServer server, UUID playerId, JobType jobType) {
        return JobSavedData.get(server).getProgress(playerId, jobType).experience();
    }

    /**
     * Experience needed to leave a level: 100 at level 1, 125 at level 2, 156 at level 3 (100 ×
     * 1.5625 rounded); levels below 1 count as 1.
     */
    public static long getRequiredExperienceForNextLevel(int level) {
        int safeLevel = Math.max(1, level);

        return scale(BASE_REQUIRED_EXPERIENCE, REQUIRED_EXPERIENCE_MULTIPLIER, safeLevel);
    }

    public static void resetJob(MinecraftServer server, UUID playerId, JobType jobType) {
        JobSavedData.get(server).resetJob(playerId, jobType);
    }

    public static void resetAllJobs(MinecraftServer server, UUID playerId) {
        JobSavedData.get(server).resetAllJobs(playerId);
    }

    /**
     * Averages over every JobType, so unused jobs count as level 1: levels 4, 1, 1, 1, 1, 1 give 9
     * / 6 = 1.5.
     */
    public static double getAverageJobLevel(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) {
            return 1.0D;
        }

        double sum = 0.0D;

        for (JobType jobType : JobType.values()) {
            sum += getLevel(server, playerId, jobType);
        }

        return sum / JobType.values().length;
    }

    /**
     * Adds 10 % of the base per average level above 1: an average of 2.5 gives 1.15 × 25 000 = 28
     * 750 cents. The outer max keeps the result at or above the base.
     */
    public static long getHourlyMoneyLimit(MinecraftServer server, UUID playerId) {
        double averageLevel = getAverageJobLevel(server, playerId);
        double levelMultiplier = 1.0D + Math.max(0.0D, averageLevel - 1.0D) * LIMIT_AVERAGE_LEVEL_MULTIPLIER;

        return Math.max(
                BASE_HOURLY_MONEY_LIMIT_CENTS,
                Math.round(BASE_HOURLY_MONEY_LIMIT_CENTS * levelMultiplier)
        );
    }

    public static long getHourlyExperienceLimit(MinecraftServer server, UUID playerId) {
        double averageLevel = getAverageJobLevel(server, playerId);
        double levelMultiplier = 1.0D + Math.max(0.0D, averageLevel - 1.0D) * LIMIT_AVERAGE_LEVEL_MULTIPLIER;

        return Math.max(
                BASE_HOURLY_EXPERIENCE_LIMIT,
                Math.round(BASE_HOURLY_EXPERIENCE_LIMIT * levelMultiplier)
        );
    }

    /**
     * Spends the new total on as many level-ups as it covers and keeps the rest. Example: level 1
     * with 90 stored plus 50 gives 140, passing the 100 threshold, leaving level 2 with 40, below
     * the 125 needed next. The loop ends because each threshold is at least 1.
     */
    private static void addExperience(MinecraftServer server, ServerPlayer player, JobType jobType, long experienceToAdd) {
        JobSavedData data = JobSavedData.get(server);
        JobSavedData.JobProgress progress = data.getProgress(player.getUUID(), jobType);

        int level = progress.level();
        long experience = progress.experience() + experienceToAdd;
        boolean levelUp = false;

        while (experience >= getRequiredExperienceForNextLevel(level)) {
            experience -= getRequiredExperienceForNextLevel(level);
            level++;
            levelUp = true;
        }

        data.setProgress(player.getUUID(), jobType, level, experience);

        // Goes to chat (false) rather than the action bar, where the reward summary sent right
        // after would replace it.
        if (levelUp) {
            player.displayClientMessage(
                    Component.literal("§6" + jobType.getDisplayName() + " Level Up: §aLV " + level),
                    false
            );
        }
    }

    /**
     * One amount can be zero while the other was paid, so zero is shown explicitly.
     */
    private static void sendRewardMessage(ServerPlayer player, long moneyCents, long experience) {
        String moneyText = moneyCents > 0L ? "+" + MoneyFormatter.formatCompact(moneyCents) : "+0 €";
        String experienceText = experience > 0L ? "+" + experience + " EP" : "+0 EP";

        player.displayClientMessage(
                Component.literal("§a" + moneyText + " §7| §b" + experienceText),
                true
        );
    }

    /**
     * Computes base × multiplier^(level − 1) with level floored at 1, so level 1 returns the base.
     * Non-positive bases give 0, results that are not finite or are too large for a long saturate
     * at Long.MAX_VALUE, and any positive base yields at least 1.
     */
    private static long scale(long baseValue, double multiplier, int level) {
        if (baseValue <= 0L) {
            return 0L;
        }

        int safeLevel = Math.max(1, level);

        double scaled = baseValue * Math.pow(multiplier, safeLevel - 1);

        if (Double.isNaN(scaled) || Double.isInfinite(scaled) || scaled >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }

        return Math.max(1L, Math.round(scaled));
    }

    /**
     * Stunde in Spielzeit:
     * 20 Ticks * 3600 Sekunden = 72000 Ticks.
     */
    private static long getCurrentHourKey(MinecraftServer server) {
        // Integer division yields a number that changes every 72 000 overworld ticks, e.g. game
        // time 150 000 is hour 2. Ticks only advance while the world runs.
        return server.overworld().getGameTime() / 72_000L;
    }
}

/*
 * Computes and pays job rewards. A base reward is scaled by the player's current level in that
 * job, then clipped to what is left of the player's hourly money and experience allowance. The
 * money is deposited through EconomyManager and the experience is added to the job progress, after
 * which the player may level up one or more times. Job progress lives in JobsSavedData and hourly
 * usage in JobHourlyLimitSavedData, and the reset methods clear both together. All growth formulas
 * go through multiplyAndRoundCapped, which computes the base times the multiplier raised to the
 * level steps and saturates at Long.MAX_VALUE.
 */
package de.garritix.cityguard;

import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class JobManager {
    /**
     * Upper bound for the level-up loop in reward; that loop never raises progress past level
     * 1000.
     */
    private static final int MAX_LEVEL = 1000;

    /*
     * Skill-Balance:
     * Basis 100 EP für den ersten Level-Up, Steigerung x1.25 pro Level.
     */
    private static final long BASE_LEVEL_UP_EXPERIENCE = 100L;
    /**
     * Per-level growth of a reward's money and experience, e.g. 200 cents at level 3 pays 200 ×
     * 1.10² = 242 cents.
     */
    private static final double MONEY_MULTIPLIER_PER_LEVEL = 1.10D;
    private static final double EXPERIENCE_MULTIPLIER_PER_LEVEL = 1.15D;
    private static final double REQUIRED_EXPERIENCE_MULTIPLIER_PER_LEVEL = 1.25D;

    private JobManager() {
    }

    public static int getLevel(MinecraftServer server, UUID playerId, JobType jobType) {
        return JobsSavedData.get(server).getLevel(playerId, jobType);
    }

    public static long getExperience(MinecraftServer server, UUID playerId, JobType jobType) {
        return JobsSavedData.get(server).getExperience(playerId, jobType);
    }

    public static double getAverageJobLevel(MinecraftServer server, UUID playerId) {
        return JobsSavedData.get(server).getAverageLevel(playerId);
    }

    public static long getHourlyMoneyLimit(MinecraftServer server, UUID playerId) {
        /*
         * Das Stundenlimit skaliert mit dem Durchschnittslevel aller Jobs
         * und gilt pro echter Stunde.
         */
        double averageLevel = getAverageJobLevel(server, playerId);
        // An average level of 1 or below uses the base limit unchanged. With average level 3, base
        // 1000 and multiplier 1.2, the limit is 1000 × 1.2² = 1440. Fractional averages give
        // fractional exponents.
        double levelSteps = Math.max(0.0D, averageLevel - 1.0D);
        return multiplyAndRoundCapped(
                Config.getJobBaseHourlyMoneyLimitCents(),
                Config.getJobMoneyLimitMultiplierPerAverageLevel(),
                levelSteps
        );
    }

    public static long getHourlyExperienceLimit(MinecraftServer server, UUID playerId) {
        double averageLevel = getAverageJobLevel(server, playerId);
        double levelSteps = Math.max(0.0D, averageLevel - 1.0D);
        return multiplyAndRoundCapped(
                Config.getJobBaseHourlyExperienceLimit(),
                Config.getJobExperienceLimitMultiplierPerAverageLevel(),
                levelSteps
        );
    }

    /**
     * Level 1 needs 100; level 3 needs 100 × 1.25² = 156.25, rounded to 156. Levels below 1 are
     * treated as 1.
     */
    public static long getRequiredExperienceForNextLevel(int level) {
        /*
         * Die EP-Anforderung steigt pro Level exponentiell.
         */
        int safeLevel = Math.max(1, level);
        int levelSteps = safeLevel - 1;
        return multiplyAndRoundCapped(
                BASE_LEVEL_UP_EXPERIENCE,
                REQUIRED_EXPERIENCE_MULTIPLIER_PER_LEVEL,
                levelSteps
        );
    }

    public static void resetJob(MinecraftServer server, UUID playerId, JobType jobType) {
        JobsSavedData.get(server).resetJob(playerId, jobType);
        // Hourly usage is tracked per player and not per job, so resetting one job also clears the
        // usage counted for all jobs this hour.
        JobHourlyLimitSavedData.get(server).resetUsage(playerId);
    }

    public static void resetAllJobs(MinecraftServer server, UUID playerId) {
        JobsSavedData.get(server).resetAllJobs(playerId);
        JobHourlyLimitSavedData.get(server).resetUsage(playerId);
    }

    public static void reward(ServerPlayer player, JobReward reward) {
        if (player == null || reward == null) return;
        // Repeats the m_7500_/m_5833_ check from the event handlers, so direct callers are
        // filtered too.
        if (player.m_7500_() || player.m_5833_()) return;

        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        UUID playerId = player.m_20148_();
        JobsSavedData jobsData = JobsSavedData.get(server);
        JobProgress progress = jobsData.getProgress(playerId, reward.jobType());

        /*
         * Level-Skalierung:
         * Geld/EP werden anhand des Levels VOR der aktuellen Ausschüttung berechnet.
         * (Level 1 = Basis, Level 2 = Basis * 1.10, ..., EP ähnlich).
         */
        int levelBeforeReward = progress.getLevel();
        long requestedMoneyCents = applyMoneyMultiplier(reward.moneyCents(), levelBeforeReward);
        long requestedExperience = applyExperienceMultiplier(reward.experience(), levelBeforeReward);

        JobHourlyLimitSavedData limitData = JobHourlyLimitSavedData.get(server);
        JobHourlyLimitSavedData.Usage usage = limitData.getCurrentUsage(playerId);

        long hourlyMoneyLimit = getHourlyMoneyLimit(server, playerId);
        long hourlyExperienceLimit = getHourlyExperienceLimit(server, playerId);

        // Usage at or above the limit leaves zero remaining rather than a negative amount.
        // Example: limit 1000, used 900 and request 242 gives 100 paid with the limited flag set.
        long remainingMoneyCents = Math.max(0L, hourlyMoneyLimit - usage.moneyCents());
        long remainingExperience = Math.max(0L, hourlyExperienceLimit - usage.experience());

        long awardedMoneyCents = Math.min(requestedMoneyCents, remainingMoneyCents);
        long awardedExperience = Math.min(requestedExperience, remainingExperience);

        boolean moneyWasLimited = requestedMoneyCents > awardedMoneyCents;
        boolean experienceWasLimited = requestedExperience > awardedExperience;

        // Nothing is recorded when neither money nor experience can be paid. This also triggers
        // when a reward carries no money and the experience allowance is used up.
        if (awardedMoneyCents <= 0L && awardedExperience <= 0L) {
            sendLimitReachedActionBar(player, hourlyMoneyLimit, hourlyExperienceLimit);
            return;
        }

        boolean paidMoney = false;
        if (awardedMoneyCents > 0L) {
            paidMoney = EconomyManager.deposit(server, playerId, awardedMoneyCents);
        }

        /*
         * Scheitert die Auszahlung, wird kein Geld auf das Stundenlimit angerechnet.
         */
        if (!paidMoney) {
            // Experience is still granted below. The limited flag keeps its earlier value, so a
            // failed deposit alone does not show (Limit).
            awardedMoneyCents = 0L;
        }

        if (awardedExperience > 0L) {
            progress.addExperience(awardedExperience);
        }

        boolean leveledUp = false;
        // Loops so that one large reward can raise several levels. Each pass compares experience
        // with the requirement for the current level, and the loop stops at MAX_LEVEL.
        while (progress.getLevel() < MAX_LEVEL) {
            long requiredExperience = getRequiredExperienceForNextLevel(progress.getLevel());

            if (progress.getExperience() < requiredExperience) {
                break;
            }

            progress.levelUp(requiredExperience);
            leveledUp = true;
        }

        // Progress is mutated directly through the JobProgress object, so jobsData is flagged
        // afterwards; usage is recorded with the money actually deposited.
        jobsData.markChanged();
        limitData.addUsage(playerId, awardedMoneyCents, awardedExperience);

        // A level-up message replaces the amounts message for this reward.
        if (leveledUp) {
            sendLevelUpActionBar(player, reward.jobType(), progress.getLevel());
        } else {
            boolean limited = moneyWasLimited || experienceWasLimited;
            sendRewardActionBar(player, reward.jobType(), awardedMoneyCents, awardedExperience, limited);
        }
    }

    private static long applyMoneyMultiplier(long baseMoneyCents, int level) {
        if (baseMoneyCents <= 0L) return 0L;

        int safeLevel = Math.max(1, level);
        int levelSteps = safeLevel - 1;
        return multiplyAndRoundCapped(baseMoneyCents, MONEY_MULTIPLIER_PER_LEVEL, levelSteps);
    }

    private static long applyExperienceMultiplier(long baseExperience, int level) {
        if (baseExperience <= 0L) return 0L;

        int safeLevel = Math.max(1, level);
        int levelSteps = safeLevel - 1;
        return multiplyAndRoundCapped(baseExperience, EXPERIENCE_MULTIPLIER_PER_LEVEL, levelSteps);
    }

    private static long multiplyAndRoundCapped(long baseValue, double multiplierPerLevel, int levelSteps) {
        return multiplyAndRoundCapped(baseValue, multiplierPerLevel, (double) levelSteps);
    }

    private static long multiplyAndRoundCapped(long baseValue, double multiplierPerLevel, double levelSteps) {
        // Non-positive bases give 0, and zero steps return the base exactly. NaN, infinity or
        // results at or above Long.MAX_VALUE saturate.
        if (baseValue <= 0L) return 0L;
        if (levelSteps <= 0.0D) return baseValue;

        double multiplier = Math.pow(multiplierPerLevel, levelSteps);
        double result = baseValue * multiplier;

        if (Double.isNaN(result) || Double.isInfinite(result) || result >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }

        long rounded = Math.round(result);
        // A positive base never rounds down to 0, e.g. base 1 with a multiplier below 1 still
        // yields at least 1.
        return Math.max(1L, rounded);
    }

    private static void sendRewardActionBar(ServerPlayer player, JobType jobType, long moneyCents, long experience, boolean limited) {
        // Zero money, including a failed deposit, shows a fixed +0 € and does not go through
        // MoneyFormatter.
        String moneyText = moneyCents > 0L ? "+" + MoneyFormatter.formatCompact(moneyCents) : "+0 €";
        String experienceText = "+" + experience + " EP";
        String limitedText = limited ? " §c(Limit)" : "";

        player.m_5661_(
                Component.m_237113_("§a" + moneyText + " §7| §b" + experienceText + " §7- §e" + jobType.getDisplayName() + limitedText),
                true
        );
    }

    private static void sendLevelUpActionBar(ServerPlayer player, JobType jobType, int newLevel) {
        player.m_5661_(
                Component.m_237113_("§6★ LEVEL UP! §e" + jobType.getDisplayName() + " §7= §aLV " + newLevel),
                true
        );
    }

    private static void sendLimitReachedActionBar(ServerPlayer player, long hourlyMoneyLimit, long hourlyExperienceLimit) {
        player.m_5661_(
                Component.m_237113_(
                        "§cJob-Limit erreicht §7| Stunde: "
                                + MoneyFormatter.formatCompact(hourlyMoneyLimit)
                                + " / "
                                + hourlyExperienceLimit
                                + " EP"
                ),
                true
        );
    }
}

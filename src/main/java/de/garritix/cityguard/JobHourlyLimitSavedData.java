/*
 * Persists, per player UUID, how much job money in cents and experience was paid out during the
 * current real-world hour, so JobManager can cap payouts per hour. Each entry carries the hour it
 * belongs to. getCurrentUsage replaces an entry from an earlier hour with a zeroed one, so limits
 * reset lazily on first access and not on a timer. addUsage, resetUsage and getCurrentUsage call
 * m_77762_ after changing the map. load and m_7176_ convert the map to and from a list of compound
 * tags.
 */
package de.garritix.cityguard;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class JobHourlyLimitSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_job_hourly_limits";
    private static final String TAG_PLAYERS = "Players";
    private static final String TAG_UUID = "UUID";
    private static final String TAG_HOUR = "Hour";
    private static final String TAG_MONEY_CENTS = "MoneyCents";
    private static final String TAG_EXPERIENCE = "Experience";

    public record Usage(long hour, long moneyCents, long experience) {
    }

    /**
     * Holds at most one Usage per player; entries from past hours stay until that player is read
     * again or reset.
     */
    private final Map<UUID, Usage> usageByPlayer = new HashMap<>();

    public static JobHourlyLimitSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                JobHourlyLimitSavedData::load,
                JobHourlyLimitSavedData::new,
                DATA_NAME
        );
    }

    public static JobHourlyLimitSavedData load(CompoundTag tag) {
        JobHourlyLimitSavedData data = new JobHourlyLimitSavedData();

        // 10 = Compound-Tag-Typ
        ListTag players = tag.m_128437_(TAG_PLAYERS, 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.m_128728_(i);
            // Entries without a UUID are skipped; stored negative amounts are clamped to zero
            // below.
            if (!playerTag.m_128403_(TAG_UUID)) continue;

            UUID playerId = playerTag.m_128342_(TAG_UUID);
            long hour = playerTag.m_128454_(TAG_HOUR);
            long moneyCents = Math.max(0L, playerTag.m_128454_(TAG_MONEY_CENTS));
            long experience = Math.max(0L, playerTag.m_128454_(TAG_EXPERIENCE));

            data.usageByPlayer.put(playerId, new Usage(hour, moneyCents, experience));
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();

        for (Map.Entry<UUID, Usage> entry : usageByPlayer.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            Usage usage = entry.getValue();

            playerTag.m_128362_(TAG_UUID, entry.getKey());
            playerTag.m_128356_(TAG_HOUR, usage.hour());
            playerTag.m_128356_(TAG_MONEY_CENTS, Math.max(0L, usage.moneyCents()));
            playerTag.m_128356_(TAG_EXPERIENCE, Math.max(0L, usage.experience()));

            players.add(playerTag);
        }

        tag.m_128365_(TAG_PLAYERS, players);
        return tag;
    }

    public Usage getCurrentUsage(UUID playerId) {
        long currentHour = getCurrentRealHour();
        Usage usage = usageByPlayer.get(playerId);

        // A missing entry and an entry from another hour both yield a fresh zero usage, so reading
        // can also write.
        if (usage == null || usage.hour() != currentHour) {
            usage = new Usage(currentHour, 0L, 0L);
            usageByPlayer.put(playerId, usage);
            m_77762_();
        }

        return usage;
    }

    public void addUsage(UUID playerId, long moneyCents, long experience) {
        Usage usage = getCurrentUsage(playerId);

        // Negative amounts are treated as zero, and sums saturate at Long.MAX_VALUE instead of
        // wrapping.
        long newMoney = addCapped(usage.moneyCents(), Math.max(0L, moneyCents));
        long newExperience = addCapped(usage.experience(), Math.max(0L, experience));

        usageByPlayer.put(playerId, new Usage(usage.hour(), newMoney, newExperience));
        m_77762_();
    }

    public void resetUsage(UUID playerId) {
        usageByPlayer.remove(playerId);
        m_77762_();
    }

    public static long getCurrentRealHour() {
        // Counts whole hours since the Unix epoch, e.g. 7,200,000 ms gives hour 2. The boundary
        // falls on full UTC hours, not on the player's first payout.
        return System.currentTimeMillis() / 3_600_000L;
    }

    private static long addCapped(long current, long amount) {
        // Checks the headroom first, so current + amount is only computed when it cannot overflow.
        if (Long.MAX_VALUE - current < amount) {
            return Long.MAX_VALUE;
        }
        return current + amount;
    }
}

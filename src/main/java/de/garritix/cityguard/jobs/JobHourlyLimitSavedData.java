/*
 * Tracks how much money and experience each player has earned under the current hour key,
 * persisted as NBT in the world's saved data. Callers pass the hour key. getCurrentUsage starts a
 * fresh zeroed record whenever the stored key differs, and addUsage adds to that record with
 * saturating arithmetic, so totals only grow within one key. Records are immutable and are
 * replaced in the map on each change, and every write marks the data dirty.
 */
package de.garritix.cityguard.jobs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class JobHourlyLimitSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_job_hourly_limits";

    private static final String TAG_PLAYERS = "Players";
    private static final String TAG_PLAYER_UUID = "PlayerUUID";
    private static final String TAG_HOUR_KEY = "HourKey";
    private static final String TAG_MONEY_CENTS = "MoneyCents";
    private static final String TAG_EXPERIENCE = "Experience";

    private final Map<UUID, Usage> usageByPlayer = new HashMap<>();

    /**
     * One instance per server, stored in the overworld's data storage under DATA_NAME and loaded
     * from disk on first use.
     */
    public static JobHourlyLimitSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        JobHourlyLimitSavedData::new,
                        JobHourlyLimitSavedData::load
                ),
                DATA_NAME
        );
    }

    public static JobHourlyLimitSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        JobHourlyLimitSavedData data = new JobHourlyLimitSavedData();

        ListTag playersTag = tag.getList(TAG_PLAYERS, Tag.TAG_COMPOUND);

        for (int i = 0; i < playersTag.size(); i++) {
            CompoundTag playerTag = playersTag.getCompound(i);

            if (playerTag.hasUUID(TAG_PLAYER_UUID)) {
                UUID playerId = playerTag.getUUID(TAG_PLAYER_UUID);
                // The hour key is kept as stored, while negative totals load as zero. A missing
                // tag reads as 0, and a repeated UUID keeps the later entry.
                long hourKey = playerTag.getLong(TAG_HOUR_KEY);
                long moneyCents = Math.max(0L, playerTag.getLong(TAG_MONEY_CENTS));
                long experience = Math.max(0L, playerTag.getLong(TAG_EXPERIENCE));

                data.usageByPlayer.put(playerId, new Usage(hourKey, moneyCents, experience));
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag playersTag = new ListTag();

        for (Map.Entry<UUID, Usage> entry : usageByPlayer.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            Usage usage = entry.getValue();

            playerTag.putUUID(TAG_PLAYER_UUID, entry.getKey());
            playerTag.putLong(TAG_HOUR_KEY, usage.hourKey());
            playerTag.putLong(TAG_MONEY_CENTS, usage.moneyCents());
            playerTag.putLong(TAG_EXPERIENCE, usage.experience());

            playersTag.add(playerTag);
        }

        tag.put(TAG_PLAYERS, playersTag);

        return tag;
    }

    public Usage getCurrentUsage(UUID playerId, long currentHourKey) {
        Usage usage = usageByPlayer.get(playerId);

        // Reset the usage once a new hour has started
        if (usage == null || usage.hourKey() != currentHourKey) {
            usage = new Usage(currentHourKey, 0L, 0L);
            usageByPlayer.put(playerId, usage);
            setDirty();
        }

        return usage;
    }

    public void addUsage(UUID playerId, long currentHourKey, long moneyCents, long experience) {
        Usage usage = getCurrentUsage(playerId, currentHourKey);

        // Negative amounts count as zero, so usage never decreases. For example, 900 cents so far
        // plus 200 gives 1100 under the same key.
        usageByPlayer.put(playerId, new Usage(
                currentHourKey,
                safeAdd(usage.moneyCents(), Math.max(0L, moneyCents)),
                safeAdd(usage.experience(), Math.max(0L, experience))
        ));

        setDirty();
    }

    /**
     * Saturates instead of wrapping: safeAdd(Long.MAX_VALUE - 5, 10) returns Long.MAX_VALUE rather
     * than a negative total.
     */
    private static long safeAdd(long current, long add) {
        if (Long.MAX_VALUE - current < add) {
            return Long.MAX_VALUE;
        }

        return current + add;
    }

    public record Usage(long hourKey, long moneyCents, long experience) {
    }
}

/*
 * Stores each player's level and experience per job as world saved data. The get method hands load
 * and the no-argument constructor to the storage reached from the server, under DATA_NAME, and
 * m_7176_ writes back the same Players and Jobs tag layout that load reads. Lookups create missing
 * progress entries on demand and mark the data dirty, so even read-style methods such as getLevel
 * can add entries.
 */
package de.garritix.cityguard;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class JobsSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_jobs";

    private static final String TAG_PLAYERS = "Players";
    private static final String TAG_UUID = "UUID";
    private static final String TAG_JOBS = "Jobs";
    private static final String TAG_JOB = "Job";
    private static final String TAG_LEVEL = "Level";
    private static final String TAG_EXPERIENCE = "Experience";

    /**
     * For each player, one progress object per job type; the EnumMap writes jobs in enum order
     * when saving.
     */
    private final Map<UUID, EnumMap<JobType, JobProgress>> playerJobs = new HashMap<>();

    public static JobsSavedData get(MinecraftServer server) {
        return server.m_129783_()
                .m_8895_()
                .m_164861_(
                        JobsSavedData::load,
                        JobsSavedData::new,
                        DATA_NAME
                );
    }

    public static JobsSavedData load(CompoundTag tag) {
        JobsSavedData data = new JobsSavedData();

        ListTag players = tag.m_128437_(TAG_PLAYERS, 10);

        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.m_128728_(i);

            // A player entry without a UUID is skipped instead of failing the whole load.
            if (!playerTag.m_128403_(TAG_UUID)) {
                continue;
            }

            UUID playerId = playerTag.m_128342_(TAG_UUID);
            EnumMap<JobType, JobProgress> jobs = new EnumMap<>(JobType.class);

            ListTag jobList = playerTag.m_128437_(TAG_JOBS, 10);

            for (int j = 0; j < jobList.size(); j++) {
                CompoundTag jobTag = jobList.m_128728_(j);

                String jobName = jobTag.m_128461_(TAG_JOB);

                try {
                    JobType jobType = JobType.valueOf(jobName);

                    // Stored values are clamped, so a saved level of 0 loads as 1 and a saved
                    // experience of -5 loads as 0.
                    int level = Math.max(1, jobTag.m_128451_(TAG_LEVEL));
                    long experience = Math.max(0L, jobTag.m_128454_(TAG_EXPERIENCE));

                    jobs.put(jobType, new JobProgress(level, experience));
                } catch (IllegalArgumentException ignored) {
                    // Ignorieren, falls ein alter Job-Name nicht mehr existiert.
                }
            }

            // A UUID stored twice keeps the entry read last, and a player whose jobs all fail to
            // parse still gets an empty map.
            data.playerJobs.put(playerId, jobs);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();

        for (Map.Entry<UUID, EnumMap<JobType, JobProgress>> playerEntry : this.playerJobs.entrySet()) {
            CompoundTag playerTag = new CompoundTag();

            playerTag.m_128362_(TAG_UUID, playerEntry.getKey());

            ListTag jobList = new ListTag();

            for (Map.Entry<JobType, JobProgress> jobEntry : playerEntry.getValue().entrySet()) {
                CompoundTag jobTag = new CompoundTag();

                // The enum name is written so that load can read it back with JobType.valueOf.
                jobTag.m_128359_(TAG_JOB, jobEntry.getKey().name());
                jobTag.m_128405_(TAG_LEVEL, jobEntry.getValue().getLevel());
                jobTag.m_128356_(TAG_EXPERIENCE, jobEntry.getValue().getExperience());

                jobList.add(jobTag);
            }

            playerTag.m_128365_(TAG_JOBS, jobList);
            players.add(playerTag);
        }

        tag.m_128365_(TAG_PLAYERS, players);

        return tag;
    }

    /**
     * Returns the live progress object held in the map; if it is absent, one is created with the
     * default JobProgress constructor and the data is marked dirty. Changes made to the returned
     * object are not marked here, so callers must call markChanged afterwards.
     */
    public JobProgress getProgress(UUID playerId, JobType jobType) {
        EnumMap<JobType, JobProgress> jobs = this.playerJobs.computeIfAbsent(
                playerId,
                ignored -> new EnumMap<>(JobType.class)
        );

        JobProgress progress = jobs.get(jobType);

        if (progress == null) {
            progress = new JobProgress();
            jobs.put(jobType, progress);
            this.m_77762_();
        }

        return progress;
    }

    public int getLevel(UUID playerId, JobType jobType) {
        return getProgress(playerId, jobType).getLevel();
    }

    public long getExperience(UUID playerId, JobType jobType) {
        return getProgress(playerId, jobType).getExperience();
    }

    /**
     * Averages over every JobType, so jobs the player never used count at their default level and
     * are created as a side effect; for example, three job types at levels 3, 1 and 2 give 2.0.
     */
    public double getAverageLevel(UUID playerId) {
        double total = 0.0D;

        for (JobType jobType : JobType.values()) {
            total += getLevel(playerId, jobType);
        }

        return total / JobType.values().length;
    }

    public void resetJob(UUID playerId, JobType jobType) {
        EnumMap<JobType, JobProgress> jobs = this.playerJobs.computeIfAbsent(
                playerId,
                ignored -> new EnumMap<>(JobType.class)
        );

        // Replaces the entry instead of changing the old object, so a reference obtained earlier
        // from getProgress no longer shows the stored value.
        jobs.put(jobType, new JobProgress(1, 0L));
        this.m_77762_();
    }

    public void resetAllJobs(UUID playerId) {
        EnumMap<JobType, JobProgress> jobs = this.playerJobs.computeIfAbsent(
                playerId,
                ignored -> new EnumMap<>(JobType.class)
        );

        // Every job type is reset, including those the player had no entry for.
        for (JobType jobType : JobType.values()) {
            jobs.put(jobType, new JobProgress(1, 0L));
        }

        this.m_77762_();
    }

    /**
     * For callers that changed a JobProgress in place.
     */
    public void markChanged() {
        this.m_77762_();
    }
}

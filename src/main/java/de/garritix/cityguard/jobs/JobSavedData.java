/*
 * Stores every player's level and experience per job as saved data attached to the overworld,
 * creating level 1 with no experience on first lookup. setProgress and the reset methods mark the
 * data dirty so the game writes it. Save and load convert the map to and from a list of player
 * compounds, each holding a list of job compounds keyed by job id.
 */
package de.garritix.cityguard.jobs;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class JobSavedData extends SavedData {

    private static final String DATA_NAME = "cityguard_jobs";

    private static final String TAG_PLAYERS = "Players";
    private static final String TAG_PLAYER_UUID = "PlayerUUID";
    private static final String TAG_JOBS = "Jobs";
    private static final String TAG_JOB_ID = "JobId";
    private static final String TAG_LEVEL = "Level";
    private static final String TAG_EXPERIENCE = "Experience";

    /**
     * A player's EnumMap may hold only some job types; getProgress fills in missing ones on
     * demand.
     */
    private final Map<UUID, EnumMap<JobType, JobProgress>> progressByPlayer = new HashMap<>();

    /**
     * The factory creates an empty instance when nothing is stored yet and uses load otherwise;
     * the storage hands back the same instance on later calls.
     */
    public static JobSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(JobSavedData::new, JobSavedData::load),
                DATA_NAME
        );
    }

    public static JobSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        JobSavedData data = new JobSavedData();
        ListTag playersTag = tag.getList(TAG_PLAYERS, Tag.TAG_COMPOUND);

        for (int i = 0; i < playersTag.size(); i++) {
            CompoundTag playerTag = playersTag.getCompound(i);

            // Entries without a UUID are skipped, as are jobs whose stored id does not resolve
            // through JobType.fromInput.
            if (!playerTag.hasUUID(TAG_PLAYER_UUID)) {
                continue;
            }

            UUID playerId = playerTag.getUUID(TAG_PLAYER_UUID);
            EnumMap<JobType, JobProgress> jobs = new EnumMap<>(JobType.class);

            ListTag jobsTag = playerTag.getList(TAG_JOBS, Tag.TAG_COMPOUND);

            for (int j = 0; j < jobsTag.size(); j++) {
                CompoundTag jobTag = jobsTag.getCompound(j);
                JobType jobType = JobType.fromInput(jobTag.getString(TAG_JOB_ID));

                if (jobType == null) {
                    continue;
                }

                // Clamps to the ranges setProgress enforces; a missing level tag reads as 0 and
                // becomes level 1.
                int level = Math.max(1, jobTag.getInt(TAG_LEVEL));
                long experience = Math.max(0L, jobTag.getLong(TAG_EXPERIENCE));

                jobs.put(jobType, new JobProgress(level, experience));
            }

            data.progressByPlayer.put(playerId, jobs);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag playersTag = new ListTag();

        for (Map.Entry<UUID, EnumMap<JobType, JobProgress>> playerEntry : progressByPlayer.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID(TAG_PLAYER_UUID, playerEntry.getKey());

            ListTag jobsTag = new ListTag();

            for (Map.Entry<JobType, JobProgress> jobEntry : playerEntry.getValue().entrySet()) {
                CompoundTag jobTag = new CompoundTag();
                JobProgress progress = jobEntry.getValue();

                // The id string, not the enum constant name, is written, so load finds the type
                // again through fromInput's id match.
                jobTag.putString(TAG_JOB_ID, jobEntry.getKey().getId());
                jobTag.putInt(TAG_LEVEL, Math.max(1, progress.level()));
                jobTag.putLong(TAG_EXPERIENCE, Math.max(0L, progress.experience()));

                jobsTag.add(jobTag);
            }

            playerTag.put(TAG_JOBS, jobsTag);
            playersTag.add(playerTag);
        }

        tag.put(TAG_PLAYERS, playersTag);
        return tag;
    }

    /**
     * Inserts missing maps and default entries without calling setDirty, so a lookup alone does
     * not mark the data for saving.
     */
    public JobProgress getProgress(UUID playerId, JobType jobType) {
        EnumMap<JobType, JobProgress> jobs = progressByPlayer.computeIfAbsent(
                playerId,
                ignored -> new EnumMap<>(JobType.class)
        );

        return jobs.computeIfAbsent(
                jobType,
                ignored -> new JobProgress(1, 0L)
        );
    }

    public void setProgress(UUID playerId, JobType jobType, int level, long experience) {
        EnumMap<JobType, JobProgress> jobs = progressByPlayer.computeIfAbsent(
                playerId,
                ignored -> new EnumMap<>(JobType.class)
        );

        // Stores a new immutable record instead of changing the old one; setDirty makes the
        // storage write this data on its next save.
        jobs.put(jobType, new JobProgress(Math.max(1, level), Math.max(0L, experience)));
        setDirty();
    }

    public void resetJob(UUID playerId, JobType jobType) {
        setProgress(playerId, jobType, 1, 0L);
    }

    /**
     * Replaces the player's whole map with a level-1 entry for every type, whereas resetJob
     * touches a single entry.
     */
    public void resetAllJobs(UUID playerId) {
        EnumMap<JobType, JobProgress> jobs = new EnumMap<>(JobType.class);

        for (JobType jobType : JobType.values()) {
            jobs.put(jobType, new JobProgress(1, 0L));
        }

        progressByPlayer.put(playerId, jobs);
        setDirty();
    }

    public record JobProgress(int level, long experience) {
    }
}

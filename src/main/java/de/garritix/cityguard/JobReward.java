/*
 * Immutable job reward made of a job type, money in cents and experience; construction rejects a
 * null type or negative amounts, while zero amounts are allowed.
 */
package de.garritix.cityguard;

public record JobReward(JobType jobType, long moneyCents, long experience) {
    public JobReward {
        if (jobType == null) {
            throw new IllegalArgumentException("jobType cannot be null.");
        }

        if (moneyCents < 0L) {
            throw new IllegalArgumentException("moneyCents cannot be negative.");
        }

        if (experience < 0L) {
            throw new IllegalArgumentException("experience cannot be negative.");
        }
    }
}

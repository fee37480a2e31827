/*
 * Persists bounties keyed by target UUID in the overworld's data storage under a single name, so
 * there is one server-wide set regardless of dimension. The map holds at most one entry per
 * target, and new contributions accumulate into it. Every mutation that changes the map calls
 * setDirty so the game writes it on its next save. Both load and save skip entries with
 * non-positive amounts, and load also skips entries without a UUID, so zero-amount bounties do not
 * survive a save and reload.
 */
package de.garritix.cityguard.bounty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class BountySavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_bounties";

    private static final String TAG_BOUNTIES = "Bounties";
    private static final String TAG_TARGET_UUID = "TargetUUID";
    private static final String TAG_TARGET_NAME = "TargetName";
    private static final String TAG_AMOUNT_CENTS = "AmountCents";

    /**
     * One record per target. Its amount is the running total of all contributions.
     */
    private final Map<UUID, BountyData> bountiesByTarget = new HashMap<>();

    /**
     * Returns the stored instance if it exists. Otherwise it is read from disk through load, or
     * created empty through the constructor. Callers must go through here so their changes land in
     * the instance the game saves.
     */
    public static BountySavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BountySavedData::new, BountySavedData::load),
                DATA_NAME
        );
    }

    public static BountySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        BountySavedData data = new BountySavedData();

        // Asking for compound elements yields an empty list when the key is missing, so a fresh
        // world loads with no bounties.
        ListTag bountiesTag = tag.getList(TAG_BOUNTIES, Tag.TAG_COMPOUND);

        for (int i = 0; i < bountiesTag.size(); i++) {
            CompoundTag bountyTag = bountiesTag.getCompound(i);

            if (!bountyTag.hasUUID(TAG_TARGET_UUID)) {
                continue;
            }

            UUID targetId = bountyTag.getUUID(TAG_TARGET_UUID);
            String targetName = bountyTag.getString(TAG_TARGET_NAME);
            // A missing amount reads as 0 and the entry is dropped. A missing name reads as an
            // empty string, which BountyData replaces with its fallback.
            long amountCents = Math.max(0L, bountyTag.getLong(TAG_AMOUNT_CENTS));

            if (amountCents > 0) {
                data.bountiesByTarget.put(
                        targetId,
                        new BountyData(targetId, targetName, amountCents)
                );
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag bountiesTag = new ListTag();

        // The list order follows HashMap iteration and carries no meaning. getTopBounties sorts
        // when order matters.
        for (BountyData bounty : bountiesByTarget.values()) {
            if (bounty.amountCents() <= 0) {
                continue;
            }

            CompoundTag bountyTag = new CompoundTag();
            bountyTag.putUUID(TAG_TARGET_UUID, bounty.targetId());
            bountyTag.putString(TAG_TARGET_NAME, bounty.targetName());
            bountyTag.putLong(TAG_AMOUNT_CENTS, bounty.amountCents());

            bountiesTag.add(bountyTag);
        }

        tag.put(TAG_BOUNTIES, bountiesTag);
        return tag;
    }

    public boolean addBounty(UUID targetId, String targetName, long amountCents) {
        // Rejecting non-positive amounts keeps this path from creating empty entries.
        if (targetId == null || amountCents <= 0) {
            return false;
        }

        BountyData current = bountiesByTarget.get(targetId);
        // For example, with Long.MAX_VALUE - 10 already stored, adding 11 is refused, while adding
        // 10 brings the total exactly to Long.MAX_VALUE.
        long currentAmount = current == null ? 0L : current.amountCents();

        // Reject additions that would overflow the stored total
        if (Long.MAX_VALUE - currentAmount < amountCents) {
            return false;
        }

        // The record is replaced with the name passed now, so the most recent placement's name is
        // the one stored.
        bountiesByTarget.put(
                targetId,
                new BountyData(targetId, targetName, currentAmount + amountCents)
        );

        setDirty();
        return true;
    }

    public long getTotalBounty(UUID targetId) {
        if (targetId == null) {
            return 0L;
        }

        BountyData bounty = bountiesByTarget.get(targetId);
        // Returns 0 both for a target without an entry and for a null id, so callers can treat 0
        // as "no bounty".
        return bounty == null ? 0L : Math.max(0L, bounty.amountCents());
    }

    /**
     * Unlike getTotalBounty, this returns null when there is no entry, so callers must check for
     * it.
     */
    public BountyData getBounty(UUID targetId) {
        if (targetId == null) {
            return null;
        }

        return bountiesByTarget.get(targetId);
    }

    public boolean clearBounty(UUID targetId) {
        if (targetId == null) {
            return false;
        }

        BountyData removed = bountiesByTarget.remove(targetId);

        if (removed != null) {
            setDirty();
            return true;
        }

        return false;
    }

    /**
     * Returns the number of targets cleared, not the number of contributions. Nothing is marked
     * dirty when the map was already empty.
     */
    public int clearAll() {
        int count = bountiesByTarget.size();

        if (count > 0) {
            bountiesByTarget.clear();
            setDirty();
        }

        return count;
    }

    /**
     * Sorts by amount from highest to lowest and breaks ties by target name, ignoring case. A
     * limit of zero or below returns every bounty. With five bounties and a limit of 3, the three
     * largest are returned.
     */
    public List<BountyData> getTopBounties(int limit) {
        List<BountyData> result = new ArrayList<>(bountiesByTarget.values());

        result.removeIf(bounty -> bounty.amountCents() <= 0);

        result.sort(
                Comparator.comparingLong(BountyData::amountCents)
                        .reversed()
                        .thenComparing(
                                BountyData::targetName,
                                String.CASE_INSENSITIVE_ORDER
                        )
        );

        // The sublist is copied into its own list, so the caller gets a standalone list rather
        // than a view of the sorted result.
        if (limit > 0 && result.size() > limit) {
            return new ArrayList<>(result.subList(0, limit));
        }

        return result;
    }
}

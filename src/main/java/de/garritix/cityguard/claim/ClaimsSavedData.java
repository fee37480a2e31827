/*
 * Keeps the server-wide set of claimed chunks as saved data in the overworld's data storage, so
 * one instance covers every dimension. Claims sit in a map keyed by a string built from dimension
 * id and chunk coordinates, which makes each position lookup a single map get. load rebuilds the
 * map from an NBT list and save writes it back. Every method that changes the map calls setDirty
 * so the storage writes the change on its next save. Team queries scan all claims, so their cost
 * grows with the total claim count.
 */
package de.garritix.cityguard.claim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class ClaimsSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_claims";
    private static final String TAG_CLAIMS = "Claims";

    private static final String TAG_DIMENSION = "Dimension";
    private static final String TAG_CHUNK_X = "ChunkX";
    private static final String TAG_CHUNK_Z = "ChunkZ";
    private static final String TAG_TEAM_ID = "TeamId";
    private static final String TAG_TEAM_NAME = "TeamName";

    /**
     * Stored claims are keyed by ClaimedChunk.key() and lookups use ClaimedChunk.createKey, so
     * both must give the same string for a given dimension and chunk, or lookups and removals
     * miss.
     */
    private final Map<String, ClaimedChunk> claimsByKey = new HashMap<>();

    public static ClaimsSavedData get(MinecraftServer server) {
        // computeIfAbsent returns the instance the storage already holds or builds one: load when
        // data exists under DATA_NAME, the no-arg constructor otherwise. Callers therefore share
        // one instance.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        ClaimsSavedData::new,
                        ClaimsSavedData::load
                ),
                DATA_NAME
        );
    }

    public static ClaimsSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ClaimsSavedData data = new ClaimsSavedData();

        ListTag claimsTag = tag.getList(TAG_CLAIMS, Tag.TAG_COMPOUND);

        for (int i = 0; i < claimsTag.size(); i++) {
            CompoundTag claimTag = claimsTag.getCompound(i);

            // An entry with no team UUID has no owner, so it is skipped rather than loaded with a
            // default team.
            if (!claimTag.hasUUID(TAG_TEAM_ID)) {
                continue;
            }

            String rawDimension = claimTag.getString(TAG_DIMENSION);

            if (rawDimension == null || rawDimension.isBlank()) {
                continue;
            }

            try {
                // ResourceLocation.parse throws on a malformed id; the catch below then skips only
                // this entry, and the rest of the list still loads.
                ResourceLocation dimensionId = ResourceLocation.parse(rawDimension);
                int chunkX = claimTag.getInt(TAG_CHUNK_X);
                int chunkZ = claimTag.getInt(TAG_CHUNK_Z);
                UUID teamId = claimTag.getUUID(TAG_TEAM_ID);
                String teamName = claimTag.getString(TAG_TEAM_NAME);

                ClaimedChunk claim = new ClaimedChunk(
                        dimensionId,
                        chunkX,
                        chunkZ,
                        teamId,
                        teamName
                );

                // If two saved entries share a key, the later one in the list replaces the
                // earlier.
                data.claimsByKey.put(claim.key(), claim);
            } catch (Exception e) {
                // Ungültige alte/kaputte Claims ignorieren.
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag claimsTag = new ListTag();

        // Entries are written in HashMap order, so the saved list order carries no meaning, and
        // load does not depend on it.
        for (ClaimedChunk claim : claimsByKey.values()) {
            CompoundTag claimTag = new CompoundTag();
            claimTag.putString(TAG_DIMENSION, claim.dimensionId().toString());
            claimTag.putInt(TAG_CHUNK_X, claim.chunkX());
            claimTag.putInt(TAG_CHUNK_Z, claim.chunkZ());
            claimTag.putUUID(TAG_TEAM_ID, claim.teamId());
            claimTag.putString(TAG_TEAM_NAME, claim.teamName());

            claimsTag.add(claimTag);
        }

        tag.put(TAG_CLAIMS, claimsTag);
        return tag;
    }

    public ClaimedChunk getClaim(ResourceLocation dimensionId, int chunkX, int chunkZ) {
        if (dimensionId == null) {
            return null;
        }

        return claimsByKey.get(ClaimedChunk.createKey(dimensionId, chunkX, chunkZ));
    }

    public ClaimedChunk getClaim(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }

        // ChunkPos divides block coordinates by 16, rounding down: block x 37 gives chunk 2, and
        // block x -1 gives chunk -1.
        ChunkPos chunkPos = new ChunkPos(pos);
        return getClaim(level.dimension().location(), chunkPos.x, chunkPos.z);
    }

    public ClaimedChunk getClaim(ServerLevel level, ChunkPos chunkPos) {
        if (level == null || chunkPos == null) {
            return null;
        }

        return getClaim(level.dimension().location(), chunkPos.x, chunkPos.z);
    }

    public boolean addClaim(ClaimedChunk claim) {
        if (claim == null) {
            return false;
        }

        String key = claim.key();

        // The first claim on a chunk wins. A second claim cannot overwrite it here, and neither
        // the map nor the dirty flag changes.
        if (claimsByKey.containsKey(key)) {
            return false;
        }

        claimsByKey.put(key, claim);
        setDirty();
        return true;
    }

    public boolean removeClaim(ResourceLocation dimensionId, int chunkX, int chunkZ) {
        if (dimensionId == null) {
            return false;
        }

        String key = ClaimedChunk.createKey(dimensionId, chunkX, chunkZ);
        ClaimedChunk removed = claimsByKey.remove(key);

        if (removed != null) {
            setDirty();
            return true;
        }

        return false;
    }

    public int removeClaimsForTeam(UUID teamId) {
        if (teamId == null) {
            return 0;
        }

        int beforeSize = claimsByKey.size();

        // removeIf on the entry set removes from the map itself. It only reports whether anything
        // changed, so the count comes from the size difference.
        claimsByKey.entrySet().removeIf(entry -> teamId.equals(entry.getValue().teamId()));

        int removed = beforeSize - claimsByKey.size();

        if (removed > 0) {
            setDirty();
        }

        return removed;
    }

    public List<ClaimedChunk> getClaimsForTeam(UUID teamId) {
        List<ClaimedChunk> result = new ArrayList<>();

        if (teamId == null) {
            return result;
        }

        for (ClaimedChunk claim : claimsByKey.values()) {
            if (teamId.equals(claim.teamId())) {
                result.add(claim);
            }
        }

        // Sorted by dimension id string, then x, then z. For example, minecraft:overworld 1,9
        // comes before minecraft:overworld 2,5, and both come before any minecraft:the_nether
        // claim.
        result.sort(
                Comparator.comparing((ClaimedChunk claim) -> claim.dimensionId().toString())
                        .thenComparingInt(ClaimedChunk::chunkX)
                        .thenComparingInt(ClaimedChunk::chunkZ)
        );

        return result;
    }

    public int getClaimCountForTeam(UUID teamId) {
        // Builds and sorts the whole list just to take its size, so this costs a full scan of all
        // claims.
        return getClaimsForTeam(teamId).size();
    }
}

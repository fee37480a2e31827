/*
 * Stores, as world saved data, the set of player UUIDs that have unlocked the CMarket. get returns
 * the overworld's single instance, and load and save convert between that set and an NBT list of
 * compounds that each hold one UUID. setUnlocked marks the data dirty so the game writes it on the
 * next world save.
 */
package de.garritix.cityguard.cmarket;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class CMarketSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_cmarket";
    private static final String TAG_UNLOCKED_PLAYERS = "UnlockedPlayers";
    private static final String TAG_PLAYER_UUID = "PlayerUUID";

    private final Set<UUID> unlockedPlayers = new HashSet<>();

    /**
     * computeIfAbsent returns the cached instance, reads it from the "cityguard_cmarket" data
     * file, or creates an empty one.
     */
    public static CMarketSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        CMarketSavedData::new,
                        CMarketSavedData::load
                ),
                DATA_NAME
        );
    }

    public static CMarketSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CMarketSavedData data = new CMarketSavedData();
        ListTag unlockedTag = tag.getList(TAG_UNLOCKED_PLAYERS, Tag.TAG_COMPOUND);

        for (int i = 0; i < unlockedTag.size(); i++) {
            CompoundTag playerTag = unlockedTag.getCompound(i);

            // Entries without a UUID are skipped, so a damaged entry does not stop the rest from
            // loading.
            if (playerTag.hasUUID(TAG_PLAYER_UUID)) {
                data.unlockedPlayers.add(playerTag.getUUID(TAG_PLAYER_UUID));
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag unlockedTag = new ListTag();

        for (UUID playerId : unlockedPlayers) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID(TAG_PLAYER_UUID, playerId);
            unlockedTag.add(playerTag);
        }

        tag.put(TAG_UNLOCKED_PLAYERS, unlockedTag);
        return tag;
    }

    public boolean isUnlocked(UUID playerId) {
        // A null id always counts as locked.
        return playerId != null && unlockedPlayers.contains(playerId);
    }

    public void setUnlocked(UUID playerId, boolean unlocked) {
        if (playerId == null) {
            return;
        }

        if (unlocked) {
            unlockedPlayers.add(playerId);
        } else {
            unlockedPlayers.remove(playerId);
        }

        // The data is marked dirty even when the set did not change, such as when adding an id
        // already present.
        setDirty();
    }
}

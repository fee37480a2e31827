/*
 * Holds every player's balance in cents in one map, persisted to NBT as a list of UUID and balance
 * pairs in the world's saved data. Every stored, loaded or read balance is clamped to at least
 * zero. Each mutation goes through setBalance, which marks the data dirty so the server writes it
 * on the next save.
 */
package de.garritix.cityguard.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class EconomySavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_economy";

    private static final String TAG_ACCOUNTS = "Accounts";
    private static final String TAG_PLAYER_UUID = "PlayerUUID";
    private static final String TAG_BALANCE = "Balance";

    private final Map<UUID, Long> balances = new HashMap<>();

    /**
     * Returns the single instance held by the overworld's data storage under DATA_NAME, loading it
     * from disk on first use or creating an empty one, so all dimensions share the same balances.
     */
    public static EconomySavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        EconomySavedData::new,
                        EconomySavedData::load
                ),
                DATA_NAME
        );
    }

    public static EconomySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        EconomySavedData data = new EconomySavedData();

        ListTag accountsTag = tag.getList(TAG_ACCOUNTS, Tag.TAG_COMPOUND);

        for (int i = 0; i < accountsTag.size(); i++) {
            CompoundTag accountTag = accountsTag.getCompound(i);

            // Entries without a UUID are skipped, and a negative stored balance loads as zero. If
            // a UUID appears twice, the later entry's balance is kept.
            if (accountTag.hasUUID(TAG_PLAYER_UUID)) {
                UUID playerId = accountTag.getUUID(TAG_PLAYER_UUID);
                long balance = Math.max(0L, accountTag.getLong(TAG_BALANCE));

                data.balances.put(playerId, balance);
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag accountsTag = new ListTag();

        for (Map.Entry<UUID, Long> entry : balances.entrySet()) {
            CompoundTag accountTag = new CompoundTag();

            accountTag.putUUID(TAG_PLAYER_UUID, entry.getKey());
            accountTag.putLong(TAG_BALANCE, Math.max(0L, entry.getValue()));

            accountsTag.add(accountTag);
        }

        tag.put(TAG_ACCOUNTS, accountsTag);

        return tag;
    }

    public boolean hasAccount(UUID playerId) {
        return balances.containsKey(playerId);
    }

    /**
     * An unknown player reads as 0 without gaining an entry, so hasAccount stays false until
     * something writes a balance.
     */
    public long getBalance(UUID playerId) {
        return Math.max(0L, balances.getOrDefault(playerId, 0L));
    }

    public void setBalance(UUID playerId, long balanceCents) {
        if (playerId == null) {
            return;
        }

        balances.put(playerId, Math.max(0L, balanceCents));
        setDirty();
    }

    public boolean deposit(UUID playerId, long amountCents) {
        if (playerId == null || amountCents < 0) {
            return false;
        }

        long currentBalance = getBalance(playerId);

        // Written as a subtraction so the check itself cannot overflow. At a balance of
        // Long.MAX_VALUE - 10, depositing 11 fails and the balance is unchanged.
        if (Long.MAX_VALUE - currentBalance < amountCents) {
            return false;
        }

        setBalance(playerId, currentBalance + amountCents);
        return true;
    }

    public boolean withdraw(UUID playerId, long amountCents) {
        if (playerId == null || amountCents < 0) {
            return false;
        }

        long currentBalance = getBalance(playerId);

        // There is no partial withdrawal. With 500 cents, asking for 600 returns false and leaves
        // 500, while asking for exactly 500 leaves 0.
        if (currentBalance < amountCents) {
            return false;
        }

        setBalance(playerId, currentBalance - amountCents);
        return true;
    }
}

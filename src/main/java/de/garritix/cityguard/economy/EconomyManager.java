/*
 * Static entry points for player balances kept in cents. Each call checks its arguments, opens an
 * account at the configured starting balance if none exists, then delegates to the per-server
 * EconomySavedData. A null server or player and negative amounts are rejected up front, returning
 * false or a zero balance instead of throwing.
 */
package de.garritix.cityguard.economy;

import de.garritix.cityguard.Config;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class EconomyManager {
    public static final int ADMIN_PERMISSION_LEVEL = 3;

    private EconomyManager() {
    }

    /**
     * Creates the account only when none exists, so an existing balance, even zero, is never
     * reset. Null input does nothing.
     */
    public static void ensureAccount(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) {
            return;
        }

        EconomySavedData data = EconomySavedData.get(server);
        if (!data.hasAccount(playerId)) {
            data.setBalance(playerId, Config.STARTING_BALANCE_CENTS.get());
        }
    }

    public static long getBalance(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) {
            return 0L;
        }

        ensureAccount(server, playerId);
        return EconomySavedData.get(server).getBalance(playerId);
    }

    /**
     * Writes directly without ensureAccount, because the write itself creates the entry.
     */
    public static boolean setBalance(MinecraftServer server, UUID playerId, long amountCents) {
        if (server == null || playerId == null || amountCents < 0) {
            return false;
        }

        EconomySavedData.get(server).setBalance(playerId, amountCents);
        return true;
    }

    /**
     * A null server or player reads as balance 0, so asking for 0 cents still returns true while
     * any positive amount returns false.
     */
    public static boolean hasEnough(MinecraftServer server, UUID playerId, long amountCents) {
        if (amountCents < 0) {
            return false;
        }

        return getBalance(server, playerId) >= amountCents;
    }

    public static boolean deposit(MinecraftServer server, UUID playerId, long amountCents) {
        if (server == null || playerId == null || amountCents < 0) {
            return false;
        }

        ensureAccount(server, playerId);
        return EconomySavedData.get(server).deposit(playerId, amountCents);
    }

    public static boolean withdraw(MinecraftServer server, UUID playerId, long amountCents) {
        if (server == null || playerId == null || amountCents < 0) {
            return false;
        }

        ensureAccount(server, playerId);
        return EconomySavedData.get(server).withdraw(playerId, amountCents);
    }

    public static boolean transfer(MinecraftServer server, UUID senderId, UUID receiverId, long amountCents) {
        // Zero is rejected here, unlike in deposit and withdraw, and a self-transfer fails at the
        // next check. A true result therefore always means money moved between two distinct
        // accounts.
        if (server == null || senderId == null || receiverId == null || amountCents <= 0) {
            return false;
        }

        if (senderId.equals(receiverId)) {
            return false;
        }

        ensureAccount(server, senderId);
        ensureAccount(server, receiverId);

        EconomySavedData data = EconomySavedData.get(server);

        if (!data.withdraw(senderId, amountCents)) {
            return false;
        }

        // With both accounts present and a positive amount, this deposit fails only on overflow,
        // for example a receiver at Long.MAX_VALUE - 5 getting 10 cents.
        if (!data.deposit(receiverId, amountCents)) {
            // Refund the sender if the receiver could not be credited
            data.deposit(senderId, amountCents);
            return false;
        }

        return true;
    }
}

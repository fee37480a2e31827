/*
 * Places and pays out bounties by combining the economy balances, team membership and the stored
 * bounty totals. placeBounty validates both players, withdraws from the contributor and adds the
 * amount to the target's stored total, refunding the contributor if storage rejects it.
 * claimBounty deposits the target's whole total to the killer and clears it only after the deposit
 * succeeds. Both broadcast to all players on success. They return small result records whose
 * messages are shown to players.
 */
package de.garritix.cityguard.bounty;

import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.team.TeamManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class BountyManager {
    private BountyManager() {
    }

    /**
     * All validation comes before any money moves. Every rejection up to the withdrawal leaves
     * balances untouched.
     */
    public static BountyResult placeBounty(ServerPlayer contributor, ServerPlayer target, long amountCents) {
        if (contributor == null || target == null) {
            return BountyResult.failure("Ungültiger Spieler.");
        }

        if (contributor.isCreative() || contributor.isSpectator()) {
            return BountyResult.failure("Du kannst im Creative- oder Spectator-Modus kein Kopfgeld setzen.");
        }

        if (target.isCreative() || target.isSpectator()) {
            return BountyResult.failure("Auf Creative- oder Spectator-Spieler kann kein Kopfgeld gesetzt werden.");
        }

        if (contributor.getUUID().equals(target.getUUID())) {
            return BountyResult.failure("Du kannst kein Kopfgeld auf dich selbst setzen.");
        }

        MinecraftServer server = contributor.getServer();
        if (server == null) {
            return BountyResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        if (TeamManager.areInSameTeam(server, contributor.getUUID(), target.getUUID())) {
            return BountyResult.failure("Du kannst kein Kopfgeld auf ein Mitglied deines Teams setzen.");
        }

        // With the default minimum of 10000, an amount of 9999 stops here. If the minimum is set
        // to 0, an amount of 0 passes this check but is later rejected by addBounty and refunded.
        if (amountCents < BountyRules.getMinimumBountyCents()) {
            return BountyResult.failure("Das Mindest-Kopfgeld beträgt " + MoneyFormatter.format(BountyRules.getMinimumBountyCents()) + ".");
        }

        // Gives a message with the needed amount. The boolean from withdraw is still checked
        // below, because the withdrawal itself can fail.
        if (!EconomyManager.hasEnough(server, contributor.getUUID(), amountCents)) {
            return BountyResult.failure("Du hast nicht genug Geld. Benötigt: " + MoneyFormatter.format(amountCents) + ".");
        }

        boolean paid = EconomyManager.withdraw(server, contributor.getUUID(), amountCents);

        if (!paid) {
            return BountyResult.failure("Die Zahlung konnte nicht durchgeführt werden.");
        }

        BountySavedData bountyData = BountySavedData.get(server);
        // The target's current profile name is stored together with the amount, for later display.
        boolean added = bountyData.addBounty(
                target.getUUID(),
                target.getGameProfile().getName(),
                amountCents
        );

        // addBounty refuses non-positive amounts and any addition that would push the stored total
        // past Long.MAX_VALUE. The money withdrawn above is given back.
        if (!added) {
            // Refund the contributor when the bounty could not be stored
            EconomyManager.deposit(server, contributor.getUUID(), amountCents);
            return BountyResult.failure("Das Kopfgeld konnte nicht gespeichert werden.");
        }

        // The total includes earlier contributions. With 100.00 already stored and 50.00 added
        // now, both messages show 150.00 in total.
        long totalBounty = bountyData.getTotalBounty(target.getUUID());

        server.getPlayerList().broadcastSystemMessage(
                Component.literal(
                        "§6" + contributor.getGameProfile().getName()
                                + " hat §e" + MoneyFormatter.format(amountCents)
                                + " §6Kopfgeld auf §c"
                                + target.getGameProfile().getName()
                                + " §6gesetzt. Gesamt: §e"
                                + MoneyFormatter.format(totalBounty)
                ),
                false
        );

        return BountyResult.success(
                "Du hast " + MoneyFormatter.format(amountCents)
                        + " Kopfgeld auf "
                        + target.getGameProfile().getName()
                        + " gesetzt. Gesamt: "
                        + MoneyFormatter.format(totalBounty)
                        + "."
        );
    }

    /**
     * Every early exit returns noBounty, so self-kills, creative or spectator players, same-team
     * kills and targets without a bounty produce no message at all.
     */
    public static ClaimResult claimBounty(ServerPlayer killer, ServerPlayer victim) {
        if (killer == null || victim == null) {
            return ClaimResult.noBounty();
        }

        if (killer.getUUID().equals(victim.getUUID())) {
            return ClaimResult.noBounty();
        }

        if (killer.isCreative() || killer.isSpectator()) {
            return ClaimResult.noBounty();
        }

        if (victim.isCreative() || victim.isSpectator()) {
            return ClaimResult.noBounty();
        }

        MinecraftServer server = killer.getServer();
        if (server == null) {
            return ClaimResult.noBounty();
        }

        if (TeamManager.areInSameTeam(server, killer.getUUID(), victim.getUUID())) {
            return ClaimResult.noBounty();
        }

        BountySavedData bountyData = BountySavedData.get(server);
        long bountyCents = bountyData.getTotalBounty(victim.getUUID());

        if (bountyCents <= 0) {
            return ClaimResult.noBounty();
        }

        // The deposit comes before clearing. If it fails, the bounty stays stored and can be
        // claimed by a later kill.
        boolean paid = EconomyManager.deposit(server, killer.getUUID(), bountyCents);

        if (!paid) {
            return ClaimResult.failure("Kopfgeld konnte wegen Konto-Limit nicht ausgezahlt werden.");
        }

        // Removes the target's entire total, so one kill pays out everything all contributors
        // placed.
        bountyData.clearBounty(victim.getUUID());

        server.getPlayerList().broadcastSystemMessage(
                Component.literal(
                        "§c" + killer.getGameProfile().getName()
                                + " §6hat das Kopfgeld auf §c"
                                + victim.getGameProfile().getName()
                                + " §6eingelöst und §e"
                                + MoneyFormatter.format(bountyCents)
                                + " §6erhalten."
                ),
                false
        );

        return ClaimResult.success(bountyCents);
    }

    /**
     * success tells the caller whether the bounty was stored. message is the text to show the
     * contributor in either case.
     */
    public record BountyResult(boolean success, String message) {
        public static BountyResult success(String message) {
            return new BountyResult(true, message);
        }

        public static BountyResult failure(String message) {
            return new BountyResult(false, message);
        }
    }

    /**
     * claimed=false means no bounty applied. claimed=true with success=false means the payout
     * failed. amountCents is non-zero only on success.
     */
    public record ClaimResult(boolean claimed, boolean success, long amountCents, String message) {
        public static ClaimResult success(long amountCents) {
            return new ClaimResult(true, true, amountCents, "Kopfgeld ausgezahlt.");
        }

        public static ClaimResult failure(String message) {
            return new ClaimResult(true, false, 0L, message);
        }

        public static ClaimResult noBounty() {
            return new ClaimResult(false, false, 0L, "");
        }
    }
}

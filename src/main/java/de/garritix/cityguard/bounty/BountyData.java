/*
 * Immutable record of one target's total bounty. The compact constructor rejects a null id,
 * replaces a null or blank name with a fallback, and clamps negative amounts to zero. Both
 * with-methods pass through that same validation.
 */
package de.garritix.cityguard.bounty;

import java.util.UUID;

public record BountyData(
        UUID targetId,
        String targetName,
        long amountCents
) {
    public BountyData {
        if (targetId == null) {
            throw new IllegalArgumentException("targetId cannot be null.");
        }

        if (targetName == null || targetName.isBlank()) {
            targetName = "Unbekannt";
        }

        // For example, an amount of -500 is stored as 0.
        amountCents = Math.max(0L, amountCents);
    }

    public BountyData withAmount(long newAmountCents) {
        return new BountyData(targetId, targetName, Math.max(0L, newAmountCents));
    }

    public BountyData withTargetName(String newTargetName) {
        return new BountyData(targetId, newTargetName, amountCents);
    }
}

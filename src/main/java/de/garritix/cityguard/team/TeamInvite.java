/*
 * Immutable invitation of one player to one team, sent by another player. The compact constructor
 * rejects null IDs and replaces a null or blank name with the placeholder "Unbekannt", so neither
 * name component is ever null or blank.
 */
package de.garritix.cityguard.team;

import java.util.UUID;

public record TeamInvite(
        UUID targetId,
        String targetName,
        UUID teamId,
        UUID inviterId,
        String inviterName
) {

    public TeamInvite {
        if (targetId == null) {
            throw new IllegalArgumentException("targetId cannot be null.");
        }

        if (teamId == null) {
            throw new IllegalArgumentException("teamId cannot be null.");
        }

        if (inviterId == null) {
            throw new IllegalArgumentException("inviterId cannot be null.");
        }

        if (targetName == null || targetName.isBlank()) {
            targetName = "Unbekannt";
        }

        if (inviterName == null || inviterName.isBlank()) {
            inviterName = "Unbekannt";
        }
    }
}

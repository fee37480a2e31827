/*
 * Immutable team membership entry keyed by player UUID: the compact constructor rejects a null id,
 * turns a blank name into "Unbekannt" and a null role into MEMBER, and the with-methods return
 * changed copies.
 */
package de.garritix.cityguard.team;

import java.util.UUID;

public record TeamMember(UUID playerId, String playerName, TeamRole role) {
    public TeamMember {
        if (playerId == null) {
            throw new IllegalArgumentException("playerId cannot be null.");
        }

        if (playerName == null || playerName.isBlank()) {
            playerName = "Unbekannt";
        }

        if (role == null) {
            role = TeamRole.MEMBER;
        }
    }

    /**
     * Passing null gives a MEMBER copy, because the constructor replaces a null role.
     */
    public TeamMember withRole(TeamRole newRole) {
        return new TeamMember(this.playerId, this.playerName, newRole);
    }

    public TeamMember withName(String newName) {
        return new TeamMember(this.playerId, newName, this.role);
    }
}

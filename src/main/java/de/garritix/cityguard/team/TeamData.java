/*
 * Holds one team's ID, name and members, keyed by player UUID. It rejects null IDs, duplicate
 * members and null roles on role changes. Member entries are replaced rather than changed in
 * place: setRole and updatePlayerName put a new TeamMember, built by withRole or withName, under
 * the same key. getMembersSorted returns a separate list ordered for display, while getMembers
 * exposes the live map.
 */
package de.garritix.cityguard.team;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TeamData {

    private final UUID teamId;
    private final String name;
    private final Map<UUID, TeamMember> members = new HashMap<>();

    public TeamData(UUID teamId, String name) {
        if (teamId == null) {
            throw new IllegalArgumentException("teamId cannot be null.");
        }

        // A null or blank name fails fast, so every TeamData has a non-empty name.
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("name cannot be blank.");
        }

        this.teamId = teamId;
        // Stored trimmed, so "  Alpha " is kept as "Alpha".
        this.name = name.trim();
    }

    public UUID getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public boolean hasMember(UUID playerId) {
        return playerId != null && members.containsKey(playerId);
    }

    public TeamMember getMember(UUID playerId) {
        if (playerId == null) {
            return null;
        }

        return members.get(playerId);
    }

    public TeamRole getRole(UUID playerId) {
        TeamMember member = getMember(playerId);

        if (member == null) {
            return null;
        }

        return member.role();
    }

    public int getMemberCount() {
        return members.size();
    }

    /**
     * Returns the internal map itself, so changes made through it alter this team directly.
     */
    public Map<UUID, TeamMember> getMembers() {
        return members;
    }

    public List<TeamMember> getMembersSorted() {
        // Copies the values first so that sorting leaves the map untouched.
        List<TeamMember> result = new ArrayList<>(members.values());

        // Owners come first, then admins, then every other role, with ties broken by player name
        // ignoring case; "bob" sorts before "Carl".
        result.sort(Comparator
                .comparing((TeamMember member) -> roleOrder(member.role()))
                .thenComparing(TeamMember::playerName, String.CASE_INSENSITIVE_ORDER));

        return result;
    }

    public boolean addMember(UUID playerId, String playerName, TeamRole role) {
        // Returns false for an existing member instead of overwriting, which keeps that member's
        // current role.
        if (playerId == null || members.containsKey(playerId)) {
            return false;
        }

        members.put(playerId, new TeamMember(playerId, playerName, role));
        return true;
    }

    public boolean removeMember(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        return members.remove(playerId) != null;
    }

    public boolean setRole(UUID playerId, TeamRole role) {
        TeamMember current = getMember(playerId);

        if (current == null || role == null) {
            return false;
        }

        members.put(playerId, current.withRole(role));
        return true;
    }

    public void updatePlayerName(UUID playerId, String playerName) {
        TeamMember current = getMember(playerId);

        if (current == null) {
            return;
        }

        members.put(playerId, current.withName(playerName));
    }

    /**
     * Any role other than OWNER or ADMIN, null included, gets the last rank 2.
     */
    private static int roleOrder(TeamRole role) {
        if (role == TeamRole.OWNER) {
            return 0;
        }

        if (role == TeamRole.ADMIN) {
            return 1;
        }

        return 2;
    }
}

/*
 * Team ranks with a stable lower-case id for saved data and command input, and a German display
 * name. fromInput parses an id back into a role, and isAdminOrOwner groups the two ranks above
 * MEMBER.
 */
package de.garritix.cityguard.team;

import java.util.Locale;

/**
 * The id is the key written to saved data. The display name is shown as the rank in team info and
 * members.
 */
public enum TeamRole {
    OWNER("owner", "Besitzer"),
    ADMIN("admin", "Admin"),
    MEMBER("member", "Mitglied");

    private final String id;
    private final String displayName;

    TeamRole(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAdminOrOwner() {
        return this == OWNER || this == ADMIN;
    }

    /**
     * Returns null for blank or unknown input. Matching is case-insensitive.
     */
    public static TeamRole fromInput(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }

        // " Admin " becomes "admin" and gives ADMIN; display names such as "Besitzer" are not
        // matched and give null.
        String normalized = input.trim().toLowerCase(Locale.ROOT);

        for (TeamRole role : values()) {
            if (role.id.equals(normalized)) {
                return role;
            }
        }

        return null;
    }
}

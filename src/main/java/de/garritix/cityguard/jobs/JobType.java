/*
 * Lists the six jobs, each with a stored id and a display name, and resolves free-form text or a
 * saved id to a job.
 */
package de.garritix.cityguard.jobs;

import java.util.Locale;

public enum JobType {
    FARMER("farmer", "Farmer"),
    LUMBERJACK("holzfaeller", "Holzfäller"),
    MINER("miner", "Miner"),
    BUILDER("builder", "Builder"),
    DIGGER("graeber", "Gräber"),
    HUNTER("jaeger", "Jäger");

    private final String id;
    private final String displayName;

    JobType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Trims and lower-cases the input, spells umlauts as ae/oe/ue and turns spaces and hyphens
     * into underscores before comparing with ids, so "Holzfäller" becomes "holzfaeller". Null,
     * blank or unknown text gives null.
     */
    public static JobType fromInput(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }

        String normalized = input.trim()
                .toLowerCase(Locale.ROOT)
                .replace("ä", "ae")
                .replace("ö", "oe")
                .replace("ü", "ue")
                .replace(" ", "_")
                .replace("-", "_");

        for (JobType jobType : values()) {
            if (jobType.id.equals(normalized)) {
                return jobType;
            }
        }

        // Falls back to English names and umlaut-free spellings, e.g. "Jager" maps to HUNTER.
        return switch (normalized) {
            case "lumberjack", "holzfäller", "holzfaeller" -> LUMBERJACK;
            case "digger", "graber", "gräber", "graeber" -> DIGGER;
            case "hunter", "jager", "jäger", "jaeger" -> HUNTER;
            default -> null;
        };
    }
}

/*
 * Fixed set of particle colors, each with a lowercase id, a German display name and red, green and
 * blue parts between 0 and 1. fromInput turns typed text, in English or German spellings, into a
 * constant or null. getAvailableColorsText gives the ids for help output. toVector supplies the
 * color for the dust particles drawn by ClaimParticleSessionManager.
 */
package de.garritix.cityguard.claim;

import java.util.Locale;

import org.joml.Vector3f;

public enum ClaimParticleColor {
    WHITE("white", "Weiß", 1.0F, 1.0F, 1.0F),
    ORANGE("orange", "Orange", 1.0F, 0.5F, 0.0F),
    MAGENTA("magenta", "Magenta", 1.0F, 0.0F, 1.0F),
    LIGHT_BLUE("light_blue", "Hellblau", 0.35F, 0.75F, 1.0F),
    YELLOW("yellow", "Gelb", 1.0F, 1.0F, 0.0F),
    LIME("lime", "Limette", 0.45F, 1.0F, 0.0F),
    PINK("pink", "Pink", 1.0F, 0.45F, 0.75F),
    GRAY("gray", "Grau", 0.35F, 0.35F, 0.35F),
    LIGHT_GRAY("light_gray", "Hellgrau", 0.70F, 0.70F, 0.70F),
    CYAN("cyan", "Cyan", 0.0F, 0.85F, 0.85F),
    PURPLE("purple", "Lila", 0.55F, 0.0F, 0.85F),
    BLUE("blue", "Blau", 0.0F, 0.15F, 1.0F),
    BROWN("brown", "Braun", 0.45F, 0.25F, 0.10F),
    GREEN("green", "Grün", 0.0F, 0.65F, 0.0F),
    RED("red", "Rot", 1.0F, 0.0F, 0.0F),
    BLACK("black", "Schwarz", 0.05F, 0.05F, 0.05F);

    /**
     * Lowercase English id, matching the names listed in getAvailableColorsText.
     */
    private final String id;
    private final String displayName;

    /**
     * Color channels as fractions from 0.0 to 1.0, the range dust particle colors take.
     */
    private final float red;
    private final float green;
    private final float blue;

    ClaimParticleColor(
            String id,
            String displayName,
            float red,
            float green,
            float blue
    ) {
        this.id = id;
        this.displayName = displayName;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * A new vector is built on each call, so a caller changing it does not alter the constant.
     */
    public Vector3f toVector() {
        return new Vector3f(red, green, blue);
    }

    /**
     * Returns null for null, blank or unknown input, so callers must handle null.
     */
    public static ClaimParticleColor fromInput(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }

        // Example: " Light-Blue " becomes "Light-Blue", then "light-blue", then "light_blue",
        // which gives LIGHT_BLUE. Locale.ROOT keeps lowercasing the same whatever the server's
        // default locale is.
        String normalized = input
                .trim()
                .toLowerCase(Locale.ROOT)
                .replace(" ", "_")
                .replace("-", "_");

        return switch (normalized) {
            // Both the umlaut and the spelled-out form are accepted, as for Grün below.
            case "white", "weiss", "weiß" -> WHITE;
            case "orange" -> ORANGE;
            case "magenta" -> MAGENTA;
            case "light_blue", "hellblau" -> LIGHT_BLUE;
            case "yellow", "gelb" -> YELLOW;
            case "lime", "limette" -> LIME;
            case "pink" -> PINK;
            case "gray", "grey", "grau" -> GRAY;
            case "light_gray", "light_grey", "hellgrau" -> LIGHT_GRAY;
            case "cyan" -> CYAN;
            case "purple", "lila" -> PURPLE;
            case "blue", "blau" -> BLUE;
            case "brown", "braun" -> BROWN;
            case "green", "gruen", "grün" -> GREEN;
            case "red", "rot" -> RED;
            case "black", "schwarz" -> BLACK;
            default -> null;
        };
    }

    /**
     * Hard-coded and separate from the enum, so it must be updated by hand when a constant is
     * added; the German aliases are not listed.
     */
    public static String getAvailableColorsText() {
        return "white, orange, magenta, light_blue, yellow, lime, pink, gray, "
                + "light_gray, cyan, purple, blue, brown, green, red, black";
    }
}

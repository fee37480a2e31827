package de.garritix.cityguard.claim;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * @param dimensionId Minecraft-Dimension, z. B. minecraft:overworld oder minecraft:the_nether
 * @param chunkX      Chunk-X-Koordinate, nicht Block-X
 * @param chunkZ      Chunk-Z-Koordinate, nicht Block-Z
 * @param teamId      UUID des besitzenden Teams
 * @param teamName    Anzeigename des Teams beim Zeitpunkt des Claims
 */
public record ClaimedChunk(
        ResourceLocation dimensionId,
        int chunkX,
        int chunkZ,
        UUID teamId,
        String teamName
) {
    /**
     * Dimension and team id are required. A null or blank team name becomes "Unbekannt".
     */
    public ClaimedChunk {
        if (dimensionId == null) {
            throw new IllegalArgumentException("dimensionId cannot be null.");
        }

        if (teamId == null) {
            throw new IllegalArgumentException("teamId cannot be null.");
        }

        if (teamName == null || teamName.isBlank()) {
            teamName = "Unbekannt";
        }
    }

    /**
     * Stabiler Schlüssel eines Chunks.
     * Beispiel:
     * minecraft:overworld|0|0
     * @return ClaimsKey
     */
    public String key() {
        return createKey(dimensionId, chunkX, chunkZ);
    }

    /**
     * Negative coordinates keep their sign, for example "minecraft:the_nether|-3|7". Changing this
     * format changes how the same chunk is recognised across calls.
     */
    public static String createKey(ResourceLocation dimensionId, int chunkX, int chunkZ) {
        return dimensionId + "|" + chunkX + "|" + chunkZ;
    }
}

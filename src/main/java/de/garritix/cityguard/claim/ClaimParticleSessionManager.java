/*
 * Lets a player turn on a view of nearby claim borders drawn with colored dust particles that only
 * that player receives. ACTIVE_SESSIONS is the only state: an entry for a UUID means the view is
 * on, and it holds the chosen color. enable, disable, setColor and forget edit that map. tick, run
 * for each player each tick, calls showClaimCorners once per interval. That method scans the
 * chunks around the player and collects border corners through addOuterCorners and isOuterBorder,
 * then sends particles at ground height.
 */
package de.garritix.cityguard.claim;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ClaimParticleSessionManager {
    /**
     * Sichtbarer Radius in Chunks.
     */
    private static final int RADIUS_CHUNKS = 2;
    /**
     * 20 ticks is once per second at the standard tick rate.
     */
    private static final int PARTICLE_INTERVAL_TICKS = 20;
    /**
     * Scale passed to the dust particle; 1.0 is the normal size.
     */
    private static final float PARTICLE_SIZE = 1.2F;

    private static final Map<UUID, SessionSettings> ACTIVE_SESSIONS = new HashMap<>();

    private ClaimParticleSessionManager() {
    }

    public static boolean isEnabled(ServerPlayer player) {
        return player != null && ACTIVE_SESSIONS.containsKey(player.getUUID());
    }

    /**
     * WHITE is returned whenever the player has no active session.
     */
    public static ClaimParticleColor getColor(ServerPlayer player) {
        SessionSettings settings = player == null
                ? null
                : ACTIVE_SESSIONS.get(player.getUUID());

        return settings == null
                ? ClaimParticleColor.WHITE
                : settings.color();
    }

    public static void enable(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // An already active session keeps its color; since disable removes the entry, turning the
        // view on again after disable starts with white.
        SessionSettings existing = ACTIVE_SESSIONS.get(player.getUUID());
        ClaimParticleColor color = existing == null
                ? ClaimParticleColor.WHITE
                : existing.color();

        ACTIVE_SESSIONS.put(player.getUUID(), new SessionSettings(color));
    }

    public static void disable(ServerPlayer player) {
        if (player == null) {
            return;
        }

        ACTIVE_SESSIONS.remove(player.getUUID());
    }

    public static void forget(UUID playerId) {
        if (playerId == null) {
            return;
        }

        ACTIVE_SESSIONS.remove(playerId);
    }

    /**
     * Puts an entry, so choosing a color also turns the view on.
     */
    public static void setColor(ServerPlayer player, ClaimParticleColor color) {
        if (player == null || color == null) {
            return;
        }

        ACTIVE_SESSIONS.put(player.getUUID(), new SessionSettings(color));
    }

    public static void tick(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        if (!isEnabled(player)) {
            return;
        }

        // Uses the player's own tick count, so players with the view on draw at different ticks
        // rather than all at once.
        if (player.tickCount % PARTICLE_INTERVAL_TICKS != 0) {
            return;
        }

        showClaimCorners(player);
    }

    private static void showClaimCorners(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ResourceLocation dimensionId = level.dimension().location();
        ChunkPos playerChunk = player.chunkPosition();
        ClaimsSavedData claimsData = ClaimsSavedData.get(player.getServer());

        ClaimParticleColor color = getColor(player);

        DustParticleOptions particle = new DustParticleOptions(
                color.toVector(),
                PARTICLE_SIZE
        );

        // A set, because neighbouring chunk sides share end points and each corner should get
        // particles once.
        Set<ChunkCorner> visibleCorners = new HashSet<>();

        // With a radius of 2 this scans a 5 by 5 square of chunks centred on the player's chunk,
        // for example x from 8 to 12 when the player is in chunk x 10.
        for (int chunkX = playerChunk.x - RADIUS_CHUNKS; chunkX <= playerChunk.x + RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = playerChunk.z - RADIUS_CHUNKS; chunkZ <= playerChunk.z + RADIUS_CHUNKS; chunkZ++) {
                ClaimedChunk claim = claimsData.getClaim(dimensionId, chunkX, chunkZ);

                if (claim == null) {
                    continue;
                }

                addOuterCorners(
                        claimsData,
                        dimensionId,
                        claim,
                        chunkX,
                        chunkZ,
                        visibleCorners
                );
            }
        }

        for (ChunkCorner corner : visibleCorners) {
            int blockX = corner.x();
            int blockZ = corner.z();

            // One block above the highest motion-blocking non-leaf block, so the particles sit on
            // the surface and not under trees.
            int y = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    blockX,
                    blockZ
            ) + 1;

            // Passing the player sends the particles to that player only. The true flag is the
            // long-distance option, and the particles are four dust puffs with a small horizontal
            // and larger vertical spread and speed 0.
            level.sendParticles(
                    player,
                    particle,
                    true,
                    blockX + 0.5D,
                    y + 0.10D,
                    blockZ + 0.5D,
                    4,
                    0.08D,
                    0.20D,
                    0.08D,
                    0.0D
            );
        }
    }

    private static void addOuterCorners(
            ClaimsSavedData claimsData,
            ResourceLocation dimensionId,
            ClaimedChunk claim,
            int chunkX,
            int chunkZ,
            Set<ChunkCorner> visibleCorners
    ) {
        // Shifting by 4 multiplies by 16 to get block coordinates. The max values are the first
        // block of the next chunk: chunkX -2 gives minX -32 and maxX -16.
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int maxX = minX + 16;
        int maxZ = minZ + 16;

        // North
        if (isOuterBorder(claimsData, dimensionId, claim, chunkX, chunkZ - 1)) {
            visibleCorners.add(new ChunkCorner(minX, minZ));
            visibleCorners.add(new ChunkCorner(maxX, minZ));
        }

        // South
        if (isOuterBorder(claimsData, dimensionId, claim, chunkX, chunkZ + 1)) {
            visibleCorners.add(new ChunkCorner(minX, maxZ));
            visibleCorners.add(new ChunkCorner(maxX, maxZ));
        }

        // West
        if (isOuterBorder(claimsData, dimensionId, claim, chunkX - 1, chunkZ)) {
            visibleCorners.add(new ChunkCorner(minX, minZ));
            visibleCorners.add(new ChunkCorner(minX, maxZ));
        }

        // East
        if (isOuterBorder(claimsData, dimensionId, claim, chunkX + 1, chunkZ)) {
            visibleCorners.add(new ChunkCorner(maxX, minZ));
            visibleCorners.add(new ChunkCorner(maxX, maxZ));
        }
    }

    /**
     * The neighbour is looked up directly, so chunks just outside the scanned square still count
     * correctly.
     */
    private static boolean isOuterBorder(
            ClaimsSavedData claimsData,
            ResourceLocation dimensionId,
            ClaimedChunk claim,
            int neighborChunkX,
            int neighborChunkZ
    ) {
        ClaimedChunk neighbor = claimsData.getClaim(dimensionId, neighborChunkX, neighborChunkZ);

        if (neighbor == null) {
            return true;
        }

        // Where two teams' claims touch, the shared edge is a border for both, and each side marks
        // it.
        return !neighbor.teamId().equals(claim.teamId());
    }

    private record SessionSettings(
            ClaimParticleColor color
    ) {
    }

    /**
     * Block coordinates of a corner; record equality is what lets the set drop duplicates.
     */
    private record ChunkCorner(
            int x,
            int z
    ) {
    }
}

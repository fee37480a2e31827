/*
 * Claims and frees the chunk a player stands in, finds the claim at a player's position, and
 * decides whether a player may act at a block position. claimCurrentChunk and unclaimCurrentChunk
 * check their preconditions in a fixed order: player, server, team, role, existing claim and, for
 * claiming, money. Only then do they change ClaimsSavedData, and each outcome is reported as a
 * ClaimResult. Ownership always compares the player's team UUID from TeamsSavedData with a claim's
 * teamId. getClaimAt and canPlayerUseChunk serve the tick and event handlers of the other claim
 * classes.
 */
package de.garritix.cityguard.claim;

import de.garritix.cityguard.Config;
import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.team.TeamData;
import de.garritix.cityguard.team.TeamRole;
import de.garritix.cityguard.team.TeamsSavedData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Einheitlicher Service für die Logik zum Claimen eines Chunks
 * und zum prüfen, ob ein Spieler den Chunk für Aktionen
 * nutzen darf.
 */
public final class ClaimManager {
    private ClaimManager() {
    }

    /**
     * Liefert den aktuellen Preis in Cents aus der Config.
     * @return Cents
     */
    public static long getClaimCostCents() {
        // The price is held in cents; MoneyFormatter turns it into display text.
        return Config.CLAIM_COST_CENTS.get();
    }

    /**
     * The target is the chunk containing the player's position. All refusals come before the
     * withdrawal, so money is taken only once every other check has passed.
     */
    public static ClaimResult claimCurrentChunk(ServerPlayer player) {
        if (player == null) {
            return ClaimResult.failure("Ungültiger Spieler.");
        }

        // Only claiming has this game-mode check; unclaimCurrentChunk does not refuse creative or
        // spectator players.
        if (player.isCreative() || player.isSpectator()) {
            return ClaimResult.failure("Du kannst im Creative- oder Spectator-Modus keine Chunks claimen.");
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return ClaimResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        ServerLevel level = player.serverLevel();
        ChunkPos chunkPos = player.chunkPosition();
        ResourceLocation dimensionId = level.dimension().location();

        TeamsSavedData teamsData = TeamsSavedData.get(server);
        TeamData team = teamsData.getTeamByPlayer(player.getUUID());

        if (team == null) {
            return ClaimResult.failure("Du bist in keinem Team.");
        }

        TeamRole role = team.getRole(player.getUUID());

        // A null role is refused just like a plain member.
        if (role == null || !role.isAdminOrOwner()) {
            return ClaimResult.failure("Nur Team-Owner und Team-Admins können Chunks claimen.");
        }

        ClaimsSavedData claimsData = ClaimsSavedData.get(server);
        ClaimedChunk existingClaim = claimsData.getClaim(dimensionId, chunkPos.x, chunkPos.z);

        if (existingClaim != null) {
            // The existing owner's team decides which of the two refusals is given.
            if (existingClaim.teamId().equals(team.getTeamId())) {
                return ClaimResult.failure("Dieser Chunk gehört bereits deinem Team.");
            }

            return ClaimResult.failure(
                    "Dieser Chunk gehört bereits dem Team "
                            + existingClaim.teamName()
                            + "."
            );
        }

        long cost = getClaimCostCents();

        if (!EconomyManager.hasEnough(server, player.getUUID(), cost)) {
            return ClaimResult.failure(
                    "Du brauchst " + MoneyFormatter.format(cost) + " zum Claimen eines Chunks."
            );
        }

        // The result of the withdrawal is checked on its own even after hasEnough, and on failure
        // no claim is created.
        boolean paid = EconomyManager.withdraw(server, player.getUUID(), cost);

        if (!paid) {
            return ClaimResult.failure("Die Zahlung konnte nicht durchgeführt werden.");
        }

        // The team's current name is stored in the claim, and notices later show that stored name.
        ClaimedChunk newClaim = new ClaimedChunk(
                dimensionId,
                chunkPos.x,
                chunkPos.z,
                team.getTeamId(),
                team.getName()
        );

        boolean added = claimsData.addClaim(newClaim);

        // If the data refuses the claim, the cost is deposited back so the player does not pay for
        // nothing.
        if (!added) {
            EconomyManager.deposit(server, player.getUUID(), cost);
            return ClaimResult.failure("Der Chunk konnte nicht geclaimt werden.");
        }

        // Example: team Nord claiming chunk [3, -2] gets "Chunk erfolgreich geclaimt. Team: Nord |
        // Chunk: [3, -2] | Kosten: ", followed by the formatted cost.
        return ClaimResult.success(
                "Chunk erfolgreich geclaimt. "
                        + "Team: " + team.getName()
                        + " | Chunk: [" + chunkPos.x + ", " + chunkPos.z + "]"
                        + " | Kosten: " + MoneyFormatter.format(cost)
        );
    }

    /**
     * Mirrors claimCurrentChunk, but nothing is paid back when a chunk is freed.
     */
    public static ClaimResult unclaimCurrentChunk(ServerPlayer player) {
        if (player == null) {
            return ClaimResult.failure("Ungültiger Spieler.");
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return ClaimResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        ServerLevel level = player.serverLevel();
        ChunkPos chunkPos = player.chunkPosition();
        ResourceLocation dimensionId = level.dimension().location();

        TeamsSavedData teamsData = TeamsSavedData.get(server);
        TeamData team = teamsData.getTeamByPlayer(player.getUUID());

        if (team == null) {
            return ClaimResult.failure("Du bist in keinem Team.");
        }

        TeamRole role = team.getRole(player.getUUID());

        if (role == null || !role.isAdminOrOwner()) {
            return ClaimResult.failure("Nur Team-Owner und Team-Admins können Chunks unclaimen.");
        }

        ClaimsSavedData claimsData = ClaimsSavedData.get(server);
        ClaimedChunk existingClaim = claimsData.getClaim(dimensionId, chunkPos.x, chunkPos.z);

        if (existingClaim == null) {
            return ClaimResult.failure("Dieser Chunk ist neutral.");
        }

        // Only the owning team may free a chunk, and even its admins and owners cannot free
        // another team's claim.
        if (!existingClaim.teamId().equals(team.getTeamId())) {
            return ClaimResult.failure(
                    "Dieser Chunk gehört dem Team "
                            + existingClaim.teamName()
                            + "."
            );
        }

        boolean removed = claimsData.removeClaim(dimensionId, chunkPos.x, chunkPos.z);

        if (!removed) {
            return ClaimResult.failure("Der Claim konnte nicht entfernt werden.");
        }

        return ClaimResult.success(
                "Chunk erfolgreich freigegeben. "
                        + "Chunk: ["
                        + chunkPos.x
                        + ", "
                        + chunkPos.z
                        + "]"
        );
    }

    /**
     * Returns null for neutral land and also when the player or server is missing.
     */
    public static ClaimedChunk getClaimAt(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return null;
        }

        ServerLevel level = player.serverLevel();
        ChunkPos chunkPos = player.chunkPosition();

        return ClaimsSavedData.get(player.getServer())
                .getClaim(level.dimension().location(), chunkPos.x, chunkPos.z);
    }

    /**
     * Interne Prüflogik.
     * Spielmechaniken reagieren auf die konkrete Block-Position,
     * nicht auf den Chunk, in dem der Spieler gerade steht.
     */
    public static boolean canPlayerUseChunk(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Missing inputs allow the action instead of blocking it.
        if (player == null || level == null || pos == null || player.getServer() == null) {
            return true;
        }

        ClaimedChunk claim = ClaimsSavedData.get(player.getServer()).getClaim(level, pos);

        if (claim == null) {
            return true;
        }

        UUID playerTeamId = TeamsSavedData.get(player.getServer()).getTeamIdByPlayer(player.getUUID());

        // A player without a team is refused in every claimed chunk, and so is a member of any
        // other team.
        return playerTeamId != null && playerTeamId.equals(claim.teamId());
    }

    /**
     * Shows the owning team's name above the hotbar; a null claim sends nothing.
     */
    public static void sendProtectionMessage(ServerPlayer player, ClaimedChunk claim) {
        if (player == null || claim == null) {
            return;
        }

        player.displayClientMessage(
                Component.literal(
                        "§cDieser Chunk gehört Team §e"
                                + claim.teamName()
                                + "§c."
                ),
                true
        );
    }

    /**
     * Carries the text to show in both outcomes, so callers can pass the message on whatever
     * success is.
     */
    public record ClaimResult(boolean success, String message) {
        public static ClaimResult success(String message) {
            return new ClaimResult(true, message);
        }

        public static ClaimResult failure(String message) {
            return new ClaimResult(false, message);
        }
    }
}

/*
 * Carries out players' team commands (create, invite, accept, deny, leave, promote, demote, kick,
 * disband) on top of the persisted TeamsSavedData. Each outcome is reported as a TeamResult
 * holding a success flag and a message. Every command first rejects null players and a missing
 * server, loads the saved data, then checks membership and roles before writing, so a failed check
 * returns before anything changes. Creating a team withdraws money through EconomyManager. An
 * owner leaving or disbanding removes the team's claims from ClaimsSavedData before the team
 * itself is deleted. getTeam and areInSameTeam are null-tolerant lookups for other code.
 */
package de.garritix.cityguard.team;

import de.garritix.cityguard.Config;
import de.garritix.cityguard.claim.ClaimsSavedData;
import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;

import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TeamManager {

    public static final long TEAM_CREATE_COST_CENTS_FALLBACK = 100_000L;

    /**
     * Whole-string match of 3 to 16 ASCII letters, digits, underscores or hyphens: "my-team_1"
     * passes, while "ab" and "Team Name" fail.
     */
    private static final Pattern TEAM_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_-]{3,16}$");

    private TeamManager() {
    }

    /**
     * Liest die Kosten aus Config.TEAM_CREATE_COST_CENTS.
     */
    public static long getTeamCreateCostCents() {
        // Read on every call, so a changed config value applies to the next team creation.
        return Config.TEAM_CREATE_COST_CENTS.get();
    }

    public static TeamResult createTeam(ServerPlayer player, String rawName) {
        if (player == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        // Creative and spectator players are refused before any data is loaded.
        if (player.isCreative() || player.isSpectator()) {
            return TeamResult.failure("Du kannst im Creative- oder Spectator-Modus kein Team erstellen.");
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        // Trimmed before validation, so "  Alpha  " is checked and stored as "Alpha". A null name
        // becomes an empty string, which the pattern rejects.
        String teamName = sanitizeTeamName(rawName);

        if (!isValidTeamName(teamName)) {
            return TeamResult.failure("Teamname ungültig. Erlaubt: 3-16 Zeichen, Buchstaben, Zahlen, _ und -.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        if (data.isInTeam(player.getUUID())) {
            return TeamResult.failure("Du bist bereits in einem Team.");
        }

        if (data.teamNameExists(teamName)) {
            return TeamResult.failure("Ein Team mit diesem Namen existiert bereits.");
        }

        long cost = getTeamCreateCostCents();

        // The balance is checked first so a player short of money is told the cost. The withdraw
        // result is still checked separately, because that call can fail on its own.
        if (!EconomyManager.hasEnough(server, player.getUUID(), cost)) {
            return TeamResult.failure("Du brauchst " + MoneyFormatter.format(cost) + " zum Erstellen eines Teams.");
        }

        boolean paid = EconomyManager.withdraw(server, player.getUUID(), cost);

        if (!paid) {
            return TeamResult.failure("Die Zahlung konnte nicht durchgeführt werden.");
        }

        // Payment happens before creation, so if createTeam returns null the cost is deposited
        // back, leaving the balance as it was.
        var team = data.createTeam(teamName, player.getUUID(), player.getGameProfile().getName());

        if (team == null) {
            EconomyManager.deposit(server, player.getUUID(), cost);
            return TeamResult.failure("Team konnte nicht erstellt werden.");
        }

        return TeamResult.success(
                "Team " + teamName + " wurde erstellt. Kosten: " + MoneyFormatter.format(cost) + "."
        );
    }

    public static TeamResult invite(ServerPlayer inviter, ServerPlayer target) {
        if (inviter == null || target == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        // Compared by UUID, so a player cannot invite themselves even under another display name.
        if (inviter.getUUID().equals(target.getUUID())) {
            return TeamResult.failure("Du kannst dich nicht selbst einladen.");
        }

        MinecraftServer server = inviter.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        TeamData team = data.getTeamByPlayer(inviter.getUUID());

        if (team == null) {
            return TeamResult.failure("Du bist in keinem Team.");
        }

        TeamRole inviterRole = team.getRole(inviter.getUUID());

        // Owners and admins may invite; a null role counts as no permission.
        if (inviterRole == null || !inviterRole.isAdminOrOwner()) {
            return TeamResult.failure("Nur Owner und Admins können Spieler einladen.");
        }

        // Only players outside every team can be invited.
        if (data.isInTeam(target.getUUID())) {
            return TeamResult.failure(target.getGameProfile().getName() + " ist bereits in einem Team.");
        }

        // The invite is stored before the target is messaged, so the accept and deny commands
        // named in the message can find it.
        data.createInvite(
                target.getUUID(),
                target.getGameProfile().getName(),
                team.getTeamId(),
                inviter.getUUID(),
                inviter.getGameProfile().getName()
        );

        target.sendSystemMessage(Component.literal(
                "Du wurdest von " + inviter.getGameProfile().getName()
                        + " in das Team " + team.getName()
                        + " eingeladen. Nutze /cityguard team accept oder /cityguard team deny."
        ));

        return TeamResult.success("Einladung an " + target.getGameProfile().getName() + " gesendet.");
    }

    public static TeamResult acceptInvite(ServerPlayer player) {
        if (player == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        // Checked before the invite lookup, so a player who has joined a team meanwhile cannot use
        // an old invite.
        if (data.isInTeam(player.getUUID())) {
            return TeamResult.failure("Du bist bereits in einem Team.");
        }

        TeamInvite invite = data.getInvite(player.getUUID());

        if (invite == null) {
            return TeamResult.failure("Du hast keine offene Team-Einladung.");
        }

        TeamData team = data.getTeam(invite.teamId());

        // The invite points at a team deleted in the meantime. It is cleared so that a later
        // accept reports no invite instead of repeating this error.
        if (team == null) {
            data.clearInvite(player.getUUID());
            return TeamResult.failure("Das Team dieser Einladung existiert nicht mehr.");
        }

        // No role is passed here; a false result leaves the player outside the team.
        boolean added = data.addMember(
                team.getTeamId(),
                player.getUUID(),
                player.getGameProfile().getName()
        );

        if (!added) {
            return TeamResult.failure("Du konntest dem Team nicht beitreten.");
        }

        return TeamResult.success("Du bist dem Team " + team.getName() + " beigetreten.");
    }

    public static TeamResult denyInvite(ServerPlayer player) {
        if (player == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        // clearInvite's result doubles as the existence check, so denying without an invite fails.
        boolean cleared = data.clearInvite(player.getUUID());

        if (!cleared) {
            return TeamResult.failure("Du hast keine offene Team-Einladung.");
        }

        return TeamResult.success("Team-Einladung abgelehnt.");
    }

    public static TeamResult leaveTeam(ServerPlayer player) {
        if (player == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);
        TeamData team = data.getTeamByPlayer(player.getUUID());

        if (team == null) {
            return TeamResult.failure("Du bist in keinem Team.");
        }

        TeamRole role = team.getRole(player.getUUID());

        // An owner may leave only a team with no other members; with a member count of 1, leaving
        // dissolves the team instead.
        if (role == TeamRole.OWNER && team.getMemberCount() > 1) {
            return TeamResult.failure("Owner können ein Team mit Mitgliedern nicht verlassen. Nutze /cityguard team disband oder kicke vorher Mitglieder.");
        }

        if (role == TeamRole.OWNER) {
            // Claims are removed while the team ID still exists, then the team is disbanded; the
            // number of removed claims goes into the message.
            int removedClaims = ClaimsSavedData.get(server).removeClaimsForTeam(team.getTeamId());
            data.disbandTeam(team.getTeamId());

            return TeamResult.success("Du hast dein Team aufgelöst. Entfernte Claims: " + removedClaims + ".");
        }

        // A non-owner simply leaves; the team and its claims remain.
        data.removeMember(player.getUUID());

        return TeamResult.success("Du hast das Team " + team.getName() + " verlassen.");
    }

    public static TeamResult promote(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        MinecraftServer server = actor.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        TeamData team = data.getTeamByPlayer(actor.getUUID());

        if (team == null) {
            return TeamResult.failure("Du bist in keinem Team.");
        }

        // The target's membership is checked before the actor's role, so a non-owner naming an
        // outsider gets the "not in your team" message.
        if (!team.hasMember(target.getUUID())) {
            return TeamResult.failure(target.getGameProfile().getName() + " ist nicht in deinem Team.");
        }

        TeamRole actorRole = team.getRole(actor.getUUID());

        // Only the owner promotes, so admins cannot create further admins.
        if (actorRole != TeamRole.OWNER) {
            return TeamResult.failure("Nur der Team-Owner kann Mitglieder befördern.");
        }

        TeamRole targetRole = team.getRole(target.getUUID());

        // Only a MEMBER target reaches setRole; the owner and existing admins are rejected with
        // separate messages.
        if (targetRole == TeamRole.OWNER) {
            return TeamResult.failure("Der Owner kann nicht befördert werden.");
        }

        if (targetRole == TeamRole.ADMIN) {
            return TeamResult.failure(target.getGameProfile().getName() + " ist bereits Admin.");
        }

        data.setRole(target.getUUID(), TeamRole.ADMIN);

        target.sendSystemMessage(Component.literal(
                "Du wurdest im Team " + team.getName() + " zum Admin befördert."
        ));

        return TeamResult.success(target.getGameProfile().getName() + " wurde zum Team-Admin befördert.");
    }

    public static TeamResult demote(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        MinecraftServer server = actor.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        TeamData team = data.getTeamByPlayer(actor.getUUID());

        if (team == null) {
            return TeamResult.failure("Du bist in keinem Team.");
        }

        if (!team.hasMember(target.getUUID())) {
            return TeamResult.failure(target.getGameProfile().getName() + " ist nicht in deinem Team.");
        }

        TeamRole actorRole = team.getRole(actor.getUUID());

        if (actorRole != TeamRole.OWNER) {
            return TeamResult.failure("Nur der Team-Owner kann Admins degradieren.");
        }

        TeamRole targetRole = team.getRole(target.getUUID());

        // Mirrors promote: only an ADMIN target is set back to MEMBER.
        if (targetRole == TeamRole.OWNER) {
            return TeamResult.failure("Der Owner kann nicht degradiert werden.");
        }

        if (targetRole == TeamRole.MEMBER) {
            return TeamResult.failure(target.getGameProfile().getName() + " ist bereits Mitglied.");
        }

        data.setRole(target.getUUID(), TeamRole.MEMBER);

        target.sendSystemMessage(Component.literal(
                "Du wurdest im Team " + team.getName() + " zum Mitglied degradiert."
        ));

        return TeamResult.success(target.getGameProfile().getName() + " wurde zum Mitglied degradiert.");
    }

    public static TeamResult kick(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        // Self-kick is refused before any lookup, and the message points to leave, which handles
        // the owner case.
        if (actor.getUUID().equals(target.getUUID())) {
            return TeamResult.failure("Du kannst dich nicht selbst kicken. Nutze /cityguard team leave.");
        }

        MinecraftServer server = actor.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        TeamData team = data.getTeamByPlayer(actor.getUUID());

        if (team == null) {
            return TeamResult.failure("Du bist in keinem Team.");
        }

        if (!team.hasMember(target.getUUID())) {
            return TeamResult.failure(target.getGameProfile().getName() + " ist nicht in deinem Team.");
        }

        TeamRole actorRole = team.getRole(actor.getUUID());
        TeamRole targetRole = team.getRole(target.getUUID());

        // Kick rules: the owner may kick admins and members, an admin may kick members only, and
        // nobody may kick the owner.
        if (actorRole == null || !actorRole.isAdminOrOwner()) {
            return TeamResult.failure("Nur Owner und Admins können Mitglieder kicken.");
        }

        if (targetRole == TeamRole.OWNER) {
            return TeamResult.failure("Der Owner kann nicht gekickt werden.");
        }

        if (actorRole == TeamRole.ADMIN && targetRole == TeamRole.ADMIN) {
            return TeamResult.failure("Admins können keine anderen Admins kicken.");
        }

        data.removeMember(target.getUUID());

        target.sendSystemMessage(Component.literal(
                "Du wurdest aus dem Team " + team.getName() + " entfernt."
        ));

        return TeamResult.success(target.getGameProfile().getName() + " wurde aus dem Team entfernt.");
    }

    public static TeamResult disband(ServerPlayer actor) {
        if (actor == null) {
            return TeamResult.failure("Ungültiger Spieler.");
        }

        MinecraftServer server = actor.getServer();

        if (server == null) {
            return TeamResult.failure("Serverdaten konnten nicht geladen werden.");
        }

        TeamsSavedData data = TeamsSavedData.get(server);
        TeamData team = data.getTeamByPlayer(actor.getUUID());

        if (team == null) {
            return TeamResult.failure("Du bist in keinem Team.");
        }

        TeamRole actorRole = team.getRole(actor.getUUID());

        if (actorRole != TeamRole.OWNER) {
            return TeamResult.failure("Nur der Owner kann das Team löschen.");
        }

        // The name is captured before disbandTeam removes the team, so it can still be used in the
        // message.
        String teamName = team.getName();
        // Unlike leaveTeam, the owner may disband while other members remain; claims are removed
        // first, then the team.
        int removedClaims = ClaimsSavedData.get(server).removeClaimsForTeam(team.getTeamId());

        data.disbandTeam(team.getTeamId());

        return TeamResult.success("Team " + teamName + " wurde gelöscht. Entfernte Claims: " + removedClaims + ".");
    }

    public static TeamData getTeam(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) {
            return null;
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        return data.getTeamByPlayer(playerId);
    }

    public static boolean areInSameTeam(MinecraftServer server, UUID firstPlayerId, UUID secondPlayerId) {
        if (server == null || firstPlayerId == null || secondPlayerId == null) {
            return false;
        }

        TeamsSavedData data = TeamsSavedData.get(server);

        // Each ID is resolved separately. Two players without a team both give null, and the
        // non-null check turns that into false rather than a match.
        UUID firstTeamId = data.getTeamIdByPlayer(firstPlayerId);
        UUID secondTeamId = data.getTeamIdByPlayer(secondPlayerId);

        return firstTeamId != null && firstTeamId.equals(secondTeamId);
    }

    private static String sanitizeTeamName(String rawName) {
        if (rawName == null) {
            return "";
        }

        return rawName.trim();
    }

    private static boolean isValidTeamName(String teamName) {
        // Null-tolerant even though sanitizeTeamName never returns null.
        return teamName != null && TEAM_NAME_PATTERN.matcher(teamName).matches();
    }

    /**
     * Outcome of a team command, with the message text to report for either a success or a
     * failure.
     */
    public record TeamResult(boolean success, String message) {

        public static TeamResult success(String message) {
            return new TeamResult(true, message);
        }

        public static TeamResult failure(String message) {
            return new TeamResult(false, message);
        }
    }
}

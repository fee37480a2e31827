/*
 * Builds the "team" branch of a Brigadier command tree and maps each literal to a static handler
 * that answers in chat. Most handlers resolve the calling player and then delegate to TeamManager,
 * ClaimManager or ClaimParticleSessionManager. Read-only views (info, members, claims) instead
 * query TeamsSavedData and ClaimsSavedData directly. Outcomes become chat feedback, and handlers
 * return 1 on success and 0 on failure as the command result. Handlers that call
 * getPlayerOrException throw CommandSyntaxException when run by a non-player source such as the
 * console.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.garritix.cityguard.claim.ClaimManager;
import de.garritix.cityguard.claim.ClaimParticleColor;
import de.garritix.cityguard.claim.ClaimParticleSessionManager;
import de.garritix.cityguard.claim.ClaimedChunk;
import de.garritix.cityguard.claim.ClaimsSavedData;
import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.team.TeamData;
import de.garritix.cityguard.team.TeamManager;
import de.garritix.cityguard.team.TeamMember;
import de.garritix.cityguard.team.TeamsSavedData;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stateless holder of static handlers; every method here reads or changes state only through the
 * manager and saved-data classes it calls.
 */
public final class TeamCommand {
    /**
     * Upper bound on chunk lines printed by listClaims; with 25 claims, 20 lines are printed
     * followed by a "... und 5 weitere Claims." line.
     */
    private static final int MAX_CLAIMS_LISTED = 20;

    /**
     * Private constructor so the class is only used through its static register method.
     */
    private TeamCommand() {
    }

    /**
     * Adds the subtree to the supplied builder, so it has to run before that builder is built and
     * registered with the dispatcher. Literals that take an argument (create, invite, promote,
     * demote, kick, color) have no executes of their own, so typing them without the argument
     * fails as a syntax error.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
        // The bare "team" literal runs showHelp; each following then() attaches one subcommand,
        // and the player-argument variants of info and members require permission level 3, so
        // lower-level sources never see or reach them.
        rootCommand.then(Commands.literal("team")
                .executes(context -> showHelp(context.getSource()))

                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> createTeam(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")
                                )))
                )

                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> invitePlayer(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                )))
                )

                .then(Commands.literal("accept")
                        .executes(context -> acceptInvite(context.getSource()))
                )

                .then(Commands.literal("deny")
                        .executes(context -> denyInvite(context.getSource()))
                )

                .then(Commands.literal("leave")
                        .executes(context -> leaveTeam(context.getSource()))
                )

                .then(Commands.literal("info")
                        .executes(context -> showOwnTeamInfo(context.getSource()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(3))
                                .executes(context -> showOtherTeamInfo(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                )))
                )

                .then(Commands.literal("members")
                        .executes(context -> showOwnMembers(context.getSource()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(3))
                                .executes(context -> showOtherMembers(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                )))
                )

                .then(Commands.literal("promote")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> promotePlayer(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                )))
                )

                .then(Commands.literal("demote")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> demotePlayer(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                )))
                )

                .then(Commands.literal("kick")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> kickPlayer(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                )))
                )

                .then(Commands.literal("disband")
                        .executes(context -> disbandTeam(context.getSource()))
                )

                .then(Commands.literal("claim")
                        .executes(context -> claimChunk(context.getSource()))
                )

                .then(Commands.literal("unclaim")
                        .executes(context -> unclaimChunk(context.getSource()))
                )

                .then(Commands.literal("claiminfo")
                        .executes(context -> claimInfo(context.getSource()))
                )

                .then(Commands.literal("claims")
                        .executes(context -> listClaims(context.getSource()))
                )

                .then(Commands.literal("claimparticles")
                        .executes(context -> showClaimParticlesStatus(context.getSource()))

                        .then(Commands.literal("on")
                                .executes(context -> enableClaimParticles(context.getSource()))
                        )

                        .then(Commands.literal("off")
                                .executes(context -> disableClaimParticles(context.getSource()))
                        )

                        .then(Commands.literal("color")
                                .then(Commands.argument("color", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(ClaimParticleColor.values())
                                                        .map(ClaimParticleColor::getId),
                                                builder
                                        ))
                                        .executes(context -> setClaimParticleColor(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "color")
                                        )))
                        )
                )
        );
    }

    /**
     * Prints one usage line per subcommand and always returns 1; passing false to sendSuccess
     * keeps the feedback from being broadcast to other operators.
     */
    private static int showHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("CityGuard Team:"), false);
        // The creation cost is read from TeamManager and formatted on every help call, so the
        // shown price follows whatever that method returns at that moment.
        source.sendSuccess(() -> Component.literal("/cityguard team create <name> - Erstellt ein Team für " + MoneyFormatter.format(TeamManager.getTeamCreateCostCents()) + "."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team invite <spieler> - Lädt einen Spieler ein."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team accept - Nimmt eine Einladung an."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team deny - Lehnt eine Einladung ab."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team leave - Verlässt dein Team."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team info - Zeigt dein Team."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team members - Zeigt Mitglieder."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team promote <spieler> - Befördert ein Mitglied zum Admin."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team demote <spieler> - Degradiert einen Admin zum Mitglied."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team kick <spieler> - Entfernt ein Mitglied."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team disband - Löscht dein Team."), false);
        // Same pattern for the claim price, taken from ClaimManager at call time.
        source.sendSuccess(() -> Component.literal("/cityguard team claim - Claimt deinen aktuellen Chunk für " + MoneyFormatter.format(ClaimManager.getClaimCostCents()) + "."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team unclaim - Gibt deinen aktuellen Team-Claim frei."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claiminfo - Zeigt Claim-Info zum aktuellen Chunk."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claims - Listet deine Team-Claims."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claimparticles - Zeigt Claim-Partikel-Status."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claimparticles on - Aktiviert Claim-Partikel für diese Sitzung."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claimparticles off - Deaktiviert Claim-Partikel."), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claimparticles color <farbe> - Setzt deine Partikelfarbe."), false);
        return 1;
    }

    /**
     * Delegating handlers all follow one shape: resolve the caller (throwing for non-players),
     * pass it to a TeamManager action, and let sendTeamResult turn the result into a message and a
     * 1/0 return.
     */
    private static int createTeam(CommandSourceStack source, String teamName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // All validation for the name (taken as a single word without spaces by the argument type)
        // and for cost handling is left to TeamManager.createTeam.
        return sendTeamResult(source, TeamManager.createTeam(player, teamName));
    }

    /**
     * The target is already resolved by EntityArgument.player(), which requires exactly one online
     * player; whether the inviter may invite is decided by TeamManager.invite.
     */
    private static int invitePlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer inviter = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.invite(inviter, target));
    }

    /**
     * Accept and deny take no argument, so which pending invite they act on is decided entirely
     * inside TeamManager from the player alone.
     */
    private static int acceptInvite(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.acceptInvite(player));
    }

    private static int denyInvite(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.denyInvite(player));
    }

    private static int leaveTeam(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.leaveTeam(player));
    }

    /**
     * Returns 1 even when the caller has no team, because sendTeamInfo reports that case as a
     * failure message but does not return a status.
     */
    private static int showOwnTeamInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        sendTeamInfo(source, player);
        return 1;
    }

    /**
     * Does not call getPlayerOrException, so a console or command block with permission level 3
     * can inspect any online player's team.
     */
    private static int showOtherTeamInfo(CommandSourceStack source, ServerPlayer target) {
        sendTeamInfo(source, target);
        return 1;
    }

    /**
     * Mirrors showOwnTeamInfo but lists members; it also returns 1 whether or not a team was
     * found.
     */
    private static int showOwnMembers(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        sendMembers(source, player);
        return 1;
    }

    private static int showOtherMembers(CommandSourceStack source, ServerPlayer target) {
        sendMembers(source, target);
        return 1;
    }

    /**
     * Promote, demote and kick pass both the acting player and the target; rank checks and
     * self-targeting rules live in TeamManager.
     */
    private static int promotePlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer actor = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.promote(actor, target));
    }

    private static int demotePlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer actor = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.demote(actor, target));
    }

    private static int kickPlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer actor = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.kick(actor, target));
    }

    /**
     * Disband acts on the caller's own team, so there is no target argument.
     */
    private static int disbandTeam(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer actor = source.getPlayerOrException();
        return sendTeamResult(source, TeamManager.disband(actor));
    }

    /**
     * On success the result message goes to chat and a short confirmation is also shown above the
     * hotbar, because displayClientMessage with true uses the action bar; failures only produce
     * the chat message and return 0.
     */
    private static int claimChunk(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ClaimManager.ClaimResult result = ClaimManager.claimCurrentChunk(player);

        if (result.success()) {
            source.sendSuccess(() -> Component.literal(result.message()), false);
            player.displayClientMessage(Component.literal("§aChunk erfolgreich geclaimt."), true);
            return 1;
        }

        source.sendFailure(Component.literal(result.message()));
        return 0;
    }

    /**
     * Same two-channel feedback as claimChunk; the § code only changes the text color of the
     * action-bar line.
     */
    private static int unclaimChunk(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ClaimManager.ClaimResult result = ClaimManager.unclaimCurrentChunk(player);

        if (result.success()) {
            source.sendSuccess(() -> Component.literal(result.message()), false);
            player.displayClientMessage(Component.literal("§eChunk erfolgreich entclaimt."), true);
            return 1;
        }

        source.sendFailure(Component.literal(result.message()));
        return 0;
    }

    /**
     * Looks up the claim at the player's position; a null claim is reported as a neutral chunk and
     * still counts as success.
     */
    private static int claimInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ClaimedChunk claim = ClaimManager.getClaimAt(player);

        if (claim == null) {
            source.sendSuccess(() -> Component.literal("Dieser Chunk ist neutral."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Claim-Info:"), false);
        // The claim record carries the team name itself, so no team lookup is needed for this
        // output.
        source.sendSuccess(() -> Component.literal("Team: " + claim.teamName()), false);
        source.sendSuccess(() -> Component.literal("Dimension: " + claim.dimensionId()), false);
        source.sendSuccess(() -> Component.literal(
                "Chunk: [" + claim.chunkX() + ", " + claim.chunkZ() + "]"
        ), false);
        return 1;
    }

    /**
     * Resolves the caller's team by UUID, then fetches that team's claims by team id; only the
     * caller's own team can be listed.
     */
    private static int listClaims(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        TeamData team = TeamsSavedData.get(source.getServer())
                .getTeamByPlayer(player.getUUID());

        // A player outside any team cannot own claims, so this is reported as a failure with
        // result 0.
        if (team == null) {
            source.sendFailure(Component.literal("Du bist in keinem Team."));
            return 0;
        }

        // Claims are printed in the order returned by getClaimsForTeam; nothing here sorts them.
        List<ClaimedChunk> claims = ClaimsSavedData.get(source.getServer())
                .getClaimsForTeam(team.getTeamId());

        // An empty list is not an error: the team simply has no claims, so the result is 1.
        if (claims.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Dein Team hat aktuell keine Claims."), false);
            return 1;
        }

        // The header shows the full claim count even when the listing below is cut at
        // MAX_CLAIMS_LISTED.
        source.sendSuccess(() -> Component.literal(
                "Claims von Team " + team.getName() + " (" + claims.size() + "):"
        ), false);

        // Counts printed lines so the loop can stop at the cap instead of flooding chat.
        int shown = 0;

        for (ClaimedChunk claim : claims) {
            // Breaking here ends the loop after the 20th line; the overflow is summarised after
            // the loop.
            if (shown >= MAX_CLAIMS_LISTED) {
                break;
            }

            // Built as a local variable so the sendSuccess lambda captures a fixed string for this
            // iteration.
            String line = "- " + claim.dimensionId()
                    + " [" + claim.chunkX() + ", " + claim.chunkZ() + "]";

            source.sendSuccess(() -> Component.literal(line), false);
            shown++;
        }

        // Runs only when the cap was hit; for exactly 20 claims no overflow line is printed.
        if (claims.size() > MAX_CLAIMS_LISTED) {
            // Kept as its own effectively final local so the lambda below can capture it; with 23
            // claims this gives 3.
            int remaining = claims.size() - MAX_CLAIMS_LISTED;
            source.sendSuccess(() -> Component.literal("... und " + remaining + " weitere Claims."), false);
        }

        return 1;
    }

    /**
     * Reports the caller's current particle state and colour from the session manager, then
     * repeats the three particle subcommands as a reminder.
     */
    private static int showClaimParticlesStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        boolean enabled = ClaimParticleSessionManager.isEnabled(player);
        ClaimParticleColor color = ClaimParticleSessionManager.getColor(player);

        source.sendSuccess(() -> Component.literal(
                "Claim-Partikel: " + (enabled ? "aktiv" : "inaktiv")
        ), false);

        // Shows both the readable name and the id, since the id is what the color subcommand
        // accepts and suggests.
        source.sendSuccess(() -> Component.literal(
                "Farbe: " + color.getDisplayName() + " (" + color.getId() + ")"
        ), false);

        source.sendSuccess(() -> Component.literal("/cityguard team claimparticles on"), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claimparticles off"), false);
        source.sendSuccess(() -> Component.literal("/cityguard team claimparticles color <farbe>"), false);
        return 1;
    }

    /**
     * Turns particles on via the session manager and confirms both in chat and on the action bar;
     * the chat text promises they stay on until logout or an explicit off.
     */
    private static int enableClaimParticles(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        ClaimParticleSessionManager.enable(player);

        source.sendSuccess(() -> Component.literal(
                "Claim-Partikel aktiviert. Sie bleiben bis zum Logout oder bis /cityguard team claimparticles off aktiv."
        ), false);

        player.displayClientMessage(Component.literal("§aClaim-Partikel aktiviert."), true);
        return 1;
    }

    /**
     * Counterpart of enableClaimParticles; it confirms even if particles were already off, since
     * the disable call's outcome is not checked.
     */
    private static int disableClaimParticles(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        ClaimParticleSessionManager.disable(player);

        source.sendSuccess(() -> Component.literal("Claim-Partikel deaktiviert."), false);
        player.displayClientMessage(Component.literal("§eClaim-Partikel deaktiviert."), true);
        return 1;
    }

    /**
     * The suggestions in the command tree do not restrict input, so any word reaches this method
     * and is validated here.
     */
    private static int setClaimParticleColor(CommandSourceStack source, String rawColor) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        // A null from fromInput is treated as an unknown colour.
        ClaimParticleColor color = ClaimParticleColor.fromInput(rawColor);

        // Rejects the input and lists the valid colours, returning 0 without changing the session
        // colour.
        if (color == null) {
            source.sendFailure(Component.literal(
                    "Unbekannte Farbe. Verfügbar: " + ClaimParticleColor.getAvailableColorsText()
            ));
            return 0;
        }

        // Only a recognised colour is stored; the status command later reads it back through
        // getColor.
        ClaimParticleSessionManager.setColor(player, color);

        source.sendSuccess(() -> Component.literal(
                "Claim-Partikelfarbe gesetzt: " + color.getDisplayName() + " (" + color.getId() + ")."
        ), false);

        // The first § code tints the label and the second switches the colour name to a different
        // text colour on the action bar.
        player.displayClientMessage(Component.literal("§aClaim-Partikelfarbe: §f" + color.getDisplayName()), true);
        return 1;
    }

    /**
     * Shared by the own and other variants of info; target is whose team is shown, while all
     * output goes to source, which may be a different player or the console.
     */
    private static void sendTeamInfo(CommandSourceStack source, ServerPlayer target) {
        TeamData team = TeamsSavedData.get(source.getServer()).getTeamByPlayer(target.getUUID());

        // No status is returned from here, so callers still report success after this failure
        // message.
        if (team == null) {
            source.sendFailure(Component.literal(target.getGameProfile().getName() + " ist in keinem Team."));
            return;
        }

        // Counted before the lambdas so the value is computed once and captured as a plain int.
        int claimCount = ClaimsSavedData.get(source.getServer()).getClaimCountForTeam(team.getTeamId());

        source.sendSuccess(() -> Component.literal("Team von " + target.getGameProfile().getName() + ":"), false);
        source.sendSuccess(() -> Component.literal("Name: " + team.getName()), false);
        source.sendSuccess(() -> Component.literal("Mitglieder: " + team.getMemberCount()), false);
        source.sendSuccess(() -> Component.literal("Claims: " + claimCount), false);

        // The rank line is added only if the team returns a member entry for the target's UUID;
        // otherwise the summary ends after the claim count.
        TeamMember member = team.getMember(target.getUUID());

        if (member != null) {
            source.sendSuccess(() -> Component.literal("Rang: " + member.role().getDisplayName()), false);
        }
    }

    /**
     * Shared by both members variants; like sendTeamInfo it sends a failure message for teamless
     * targets but cannot change the caller's return value.
     */
    private static void sendMembers(CommandSourceStack source, ServerPlayer target) {
        TeamData team = TeamsSavedData.get(source.getServer()).getTeamByPlayer(target.getUUID());

        if (team == null) {
            source.sendFailure(Component.literal(target.getGameProfile().getName() + " ist in keinem Team."));
            return;
        }

        source.sendSuccess(() -> Component.literal("Mitglieder von Team " + team.getName() + ":"), false);

        // Members appear in the order given by getMembersSorted, each with their role's display
        // name.
        for (TeamMember member : team.getMembersSorted()) {
            String line = "- " + member.playerName() + " [" + member.role().getDisplayName() + "]";
            source.sendSuccess(() -> Component.literal(line), false);
        }
    }

    /**
     * Central mapping from a TeamManager result to feedback: the message goes out as success or
     * failure text, and the method returns 1 or 0, which becomes the command's result.
     */
    private static int sendTeamResult(CommandSourceStack source, TeamManager.TeamResult result) {
        if (result.success()) {
            source.sendSuccess(() -> Component.literal(result.message()), false);
            return 1;
        }

        source.sendFailure(Component.literal(result.message()));
        return 0;
    }
}

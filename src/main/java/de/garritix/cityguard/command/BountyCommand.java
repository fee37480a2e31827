/*
 * Adds the bounty subcommands to a root command tree built elsewhere and sends each one to a
 * handler. Handlers either call BountyManager to place bounties or read and change BountySavedData
 * for the running server. Each handler reports through the command source, returning 0 on failure
 * and Command.SINGLE_SUCCESS otherwise, so callers such as command blocks can tell the outcomes
 * apart. Only sources with permission level 3 can use clear and clearall, and the help text shows
 * them only to such sources.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.garritix.cityguard.bounty.BountyData;
import de.garritix.cityguard.bounty.BountyManager;
import de.garritix.cityguard.bounty.BountyRules;
import de.garritix.cityguard.bounty.BountySavedData;
import de.garritix.cityguard.economy.MoneyFormatter;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class BountyCommand {
    /**
     * Caps how many entries the list subcommand asks BountySavedData for, so at most ten ranked
     * lines follow the header.
     */
    private static final int MAX_LISTED_BOUNTIES = 10;

    private BountyCommand() {
    }

    /**
     * StringArgumentType.word() ends at whitespace, so the amount arrives as one raw token for
     * MoneyFormatter to parse. EntityArgument.player() resolves exactly one online player before
     * any handler runs. The bare "bounty" literal has its own executes, so typing it alone shows
     * the help instead of failing.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
        rootCommand.then(Commands.literal("bounty")
                .executes(context -> showHelp(context.getSource()))
                .then(Commands.literal("set")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", StringArgumentType.word())
                                        .executes(context -> setBounty(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "player"),
                                                StringArgumentType.getString(context, "amount")
                                        )))))
                .then(Commands.literal("check")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> checkBounty(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                ))))
                .then(Commands.literal("list")
                        .executes(context -> listBounties(context.getSource())))
                .then(Commands.literal("clear")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> clearBounty(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                ))))
                .then(Commands.literal("clearall")
                        .requires(source -> source.hasPermission(3))
                        .executes(context -> clearAllBounties(context.getSource()))));
    }

    /**
     * The admin lines are gated by the same level-3 check used in register, so the help text lists
     * only commands the source can run.
     */
    private static int showHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("CityGuard Kopfgeld:"), false);
        source.sendSuccess(() -> Component.literal("/cityguard bounty set <spieler> <betrag> - Setzt oder erhöht ein Kopfgeld."), false);
        source.sendSuccess(() -> Component.literal("/cityguard bounty check <spieler> - Prüft das Kopfgeld eines Spielers."), false);
        source.sendSuccess(() -> Component.literal("/cityguard bounty list - Zeigt aktive Kopfgelder."), false);
        source.sendSuccess(() -> Component.literal("Mindest-Kopfgeld: "
                + MoneyFormatter.format(BountyRules.getMinimumBountyCents())), false);

        if (source.hasPermission(3)) {
            source.sendSuccess(() -> Component.literal("/cityguard bounty clear <spieler> - Löscht das Kopfgeld eines Spielers."), false);
            source.sendSuccess(() -> Component.literal("/cityguard bounty clearall - Löscht alle Kopfgelder."), false);
        }

        return Command.SINGLE_SUCCESS;
    }

    /**
     * getPlayerOrException throws a CommandSyntaxException for non-player sources such as the
     * console, because a bounty needs a paying contributor. A parse failure is caught and reported
     * with the raw input and return value 0. All other validation and the reply text come from
     * BountyManager, and this method only passes its message on as a failure or a success.
     */
    private static int setBounty(
            CommandSourceStack source,
            ServerPlayer target,
            String rawAmount
    ) throws CommandSyntaxException {
        ServerPlayer contributor = source.getPlayerOrException();
        long amountCents;

        try {
            amountCents = MoneyFormatter.parseToCents(rawAmount);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal("Ungültiger Betrag: " + rawAmount));
            return 0;
        }

        BountyManager.BountyResult result = BountyManager.placeBounty(
                contributor,
                target,
                amountCents
        );

        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }

        source.sendSuccess(() -> Component.literal(result.message()), false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * An amount of zero or below is reported as no bounty. That outcome still returns success,
     * because it answers the query rather than failing.
     */
    private static int checkBounty(CommandSourceStack source, ServerPlayer target) {
        long bounty = BountySavedData.get(source.getServer())
                .getTotalBounty(target.getUUID());

        if (bounty <= 0L) {
            source.sendSuccess(() -> Component.literal(
                    "Auf " + target.getGameProfile().getName() + " liegt kein Kopfgeld."
            ), false);

            return Command.SINGLE_SUCCESS;
        }

        source.sendSuccess(() -> Component.literal(
                "Kopfgeld auf " + target.getGameProfile().getName() + ": "
                        + MoneyFormatter.format(bounty)
        ), false);

        return Command.SINGLE_SUCCESS;
    }

    /**
     * An empty result gets its own message and is still a success. Otherwise the list has one line
     * per entry, in the order returned by getTopBounties.
     */
    private static int listBounties(CommandSourceStack source) {
        BountySavedData savedData = BountySavedData.get(source.getServer());
        List<BountyData> bounties = savedData.getTopBounties(MAX_LISTED_BOUNTIES);

        if (bounties.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                    "Es gibt aktuell keine aktiven Kopfgelder."
            ), false);

            return Command.SINGLE_SUCCESS;
        }

        source.sendSuccess(() -> Component.literal("Aktive Kopfgelder:"), false);

        int rank = 1;
        for (BountyData bounty : bounties) {
            // The lambda can only capture an effectively final value, so the mutable counter is
            // copied each pass; for example, the third entry prints "3. <name> - <amount>".
            int displayRank = rank;

            source.sendSuccess(() -> Component.literal(
                    displayRank + ". "
                            + bounty.targetName()
                            + " - "
                            + MoneyFormatter.format(bounty.amountCents())
            ), false);

            rank++;
        }

        return Command.SINGLE_SUCCESS;
    }

    /**
     * A false result from clearBounty becomes a failure with return value 0. A successful removal
     * passes true to sendSuccess, so other operators also see the message.
     */
    private static int clearBounty(CommandSourceStack source, ServerPlayer target) {
        boolean removed = BountySavedData.get(source.getServer())
                .clearBounty(target.getUUID());

        if (!removed) {
            source.sendFailure(Component.literal(
                    "Auf " + target.getGameProfile().getName() + " liegt kein Kopfgeld."
            ));

            return 0;
        }

        source.sendSuccess(() -> Component.literal(
                "Kopfgeld auf " + target.getGameProfile().getName() + " wurde gelöscht."
        ), true);

        return Command.SINGLE_SUCCESS;
    }

    /**
     * clearAll returns how many entries it removed, and the command reports success even when that
     * count is 0.
     */
    private static int clearAllBounties(CommandSourceStack source) {
        int count = BountySavedData.get(source.getServer()).clearAll();

        source.sendSuccess(() -> Component.literal(
                "Alle Kopfgelder wurden gelöscht. Entfernte Einträge: " + count + "."
        ), true);

        return Command.SINGLE_SUCCESS;
    }
}

/*
 * Adds the cmarket subcommands to a root command tree built elsewhere. The bare command sends a
 * player to the unlock menu or the buy menu, depending on the unlock flag stored in
 * CMarketSavedData. Status output combines that flag with the job average level from JobManager,
 * the unlock cost from CMarketRules and the balance from EconomyManager. Admin subcommands at
 * permission level 3 set the flag directly and tell the affected player.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.garritix.cityguard.cmarket.CMarketBuyMenu;
import de.garritix.cityguard.cmarket.CMarketRules;
import de.garritix.cityguard.cmarket.CMarketSavedData;
import de.garritix.cityguard.cmarket.CMarketUnlockMenu;
import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.jobs.JobManager;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CMarketCommand {
    private CMarketCommand() {
    }

    /**
     * The requires is on the player argument, not on "status", so anyone can check their own
     * status but only level-3 sources can name another player.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
        rootCommand.then(Commands.literal("cmarket")
                .executes(context -> openCMarket(context.getSource()))

                .then(Commands.literal("status")
                        .executes(context -> showOwnStatus(context.getSource()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(3))
                                .executes(context -> showOtherStatus(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                ))))

                .then(Commands.literal("unlock")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> adminUnlock(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                ))))

                .then(Commands.literal("lock")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> adminLock(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")
                                )))));
    }

    /**
     * Creative and spectator players are refused before any saved data is read. A locked player
     * gets the unlock menu, and an unlocked one gets the buy menu opened with 0 as its second
     * argument. Both menu paths count as success.
     */
    private static int openCMarket(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        if (player.isCreative() || player.isSpectator()) {
            source.sendFailure(Component.literal(
                    "Du kannst den CMarkt nicht im Creative- oder Spectator-Modus benutzen."
            ));

            return 0;
        }

        boolean unlocked = CMarketSavedData.get(source.getServer())
                .isUnlocked(player.getUUID());

        if (!unlocked) {
            CMarketUnlockMenu.open(player);
            return Command.SINGLE_SUCCESS;
        }

        CMarketBuyMenu.open(player, 0);
        return Command.SINGLE_SUCCESS;
    }

    private static int showOwnStatus(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        sendStatus(source, player);

        return Command.SINGLE_SUCCESS;
    }

    private static int showOtherStatus(CommandSourceStack source, ServerPlayer target) {
        sendStatus(source, target);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * All values are read before any message is sent, and the lambdas capture them. Locale.ROOT
     * with "%.2f" keeps a decimal point whatever the server locale, so an average of 3.5 prints as
     * "3.50".
     */
    private static void sendStatus(CommandSourceStack source, ServerPlayer target) {
        boolean unlocked = CMarketSavedData.get(source.getServer())
                .isUnlocked(target.getUUID());

        double averageLevel = JobManager.getAverageJobLevel(source.getServer(), target.getUUID());
        long balance = EconomyManager.getBalance(source.getServer(), target.getUUID());

        source.sendSuccess(() -> Component.literal(
                "CMarkt-Status von " + target.getGameProfile().getName() + ":"
        ), false);

        source.sendSuccess(() -> Component.literal(
                "Status: " + (unlocked ? "Freigeschaltet" : "Gesperrt")
        ), false);

        source.sendSuccess(() -> Component.literal(
                "Durchschnittslevel: "
                        + String.format(Locale.ROOT, "%.2f", averageLevel)
                        + " / "
                        + String.format(Locale.ROOT, "%.2f", CMarketRules.getRequiredAverageJobLevel())
        ), false);

        source.sendSuccess(() -> Component.literal(
                "Freischaltkosten: " + MoneyFormatter.format(CMarketRules.getUnlockCostCents())
        ), false);

        source.sendSuccess(() -> Component.literal(
                "Kontostand: " + MoneyFormatter.format(balance)
        ), false);
    }

    /**
     * Stores true directly, without charging CMarketRules' unlock cost or checking the job level
     * requirement. The confirmation goes to operators, and the target gets a separate system
     * message.
     */
    private static int adminUnlock(CommandSourceStack source, ServerPlayer target) {
        CMarketSavedData.get(source.getServer()).setUnlocked(target.getUUID(), true);

        source.sendSuccess(() -> Component.literal(
                "CMarkt für " + target.getGameProfile().getName() + " wurde freigeschaltet."
        ), true);

        target.sendSystemMessage(Component.literal(
                "Ein Admin hat deinen CMarkt freigeschaltet."
        ));

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Stores false with no check of the current state, so locking an already locked player still
     * reports success and notifies them.
     */
    private static int adminLock(CommandSourceStack source, ServerPlayer target) {
        CMarketSavedData.get(source.getServer()).setUnlocked(target.getUUID(), false);

        source.sendSuccess(() -> Component.literal(
                "CMarkt für " + target.getGameProfile().getName() + " wurde gesperrt."
        ), true);

        target.sendSystemMessage(Component.literal(
                "Ein Admin hat deinen CMarkt-Zugang gesperrt."
        ));

        return Command.SINGLE_SUCCESS;
    }
}

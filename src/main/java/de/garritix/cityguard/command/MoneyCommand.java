/*
 * Adds a money subcommand tree to a given root command and turns each branch into a call on
 * EconomyManager, with amounts shown through MoneyFormatter. Amounts arrive as one word and pass
 * through parseAmountOrFail, which either converts them to whole cents or reports the problem and
 * yields -1. Each handler checks that result before it touches any balance. Checking your own
 * balance and paying another player are open to everyone. Viewing someone else's balance and the
 * add, remove and set branches require EconomyManager.ADMIN_PERMISSION_LEVEL. Handlers return 1
 * when the operation went through and 0 otherwise.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class MoneyCommand {

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private MoneyCommand() {
    }

    /**
     * Attaches the money literal beneath rootCommand, so it must run before that root is
     * registered with the dispatcher; bare money and money balance both run showOwnBalance and
     * give the same reply.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {

        // The permission check sits on the player argument of balance rather than on balance
        // itself, so every player can still run money balance for themselves, while add, remove
        // and set restrict their whole branch to the admin level.
        rootCommand.then(
                Commands.literal("money")
                        .executes(MoneyCommand::showOwnBalance)
                        .then(
                                Commands.literal("balance")
                                        .executes(MoneyCommand::showOwnBalance)
                                        .then(
                                                Commands.argument("player", EntityArgument.player())
                                                        .requires(source -> source.hasPermission(EconomyManager.ADMIN_PERMISSION_LEVEL))
                                                        .executes(MoneyCommand::showOtherBalance)
                                        )
                        )
                        .then(
                                Commands.literal("pay")
                                        .then(
                                                Commands.argument("player", EntityArgument.player())
                                                        .then(
                                                                Commands.argument("amount", StringArgumentType.word())
                                                                        .executes(MoneyCommand::payPlayer)
                                                        )
                                        )
                        )
                        .then(
                                Commands.literal("add")
                                        .requires(source -> source.hasPermission(EconomyManager.ADMIN_PERMISSION_LEVEL))
                                        .then(
                                                Commands.argument("player", EntityArgument.player())
                                                        .then(
                                                                Commands.argument("amount", StringArgumentType.word())
                                                                        .executes(MoneyCommand::addMoney)
                                                        )
                                        )
                        )
                        .then(
                                Commands.literal("remove")
                                        .requires(source -> source.hasPermission(EconomyManager.ADMIN_PERMISSION_LEVEL))
                                        .then(
                                                Commands.argument("player", EntityArgument.player())
                                                        .then(
                                                                Commands.argument("amount", StringArgumentType.word())
                                                                        .executes(MoneyCommand::removeMoney)
                                                        )
                                        )
                        )
                        .then(
                                Commands.literal("set")
                                        .requires(source -> source.hasPermission(EconomyManager.ADMIN_PERMISSION_LEVEL))
                                        .then(
                                                Commands.argument("player", EntityArgument.player())
                                                        .then(
                                                                Commands.argument("amount", StringArgumentType.word())
                                                                        .executes(MoneyCommand::setMoney)
                                                        )
                                        )
                        )
        );
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, such as
     * the server console, so only players get their own balance this way.
     */
    private static int showOwnBalance(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();

        long balance = EconomyManager.getBalance(context.getSource().getServer(), player.getUUID());

        // false keeps the balance reply with the caller instead of relaying it to other operators.
        context.getSource().sendSuccess(
                () -> Component.literal("Dein Kontostand: " + MoneyFormatter.format(balance)),
                false
        );

        return 1;
    }

    /**
     * EntityArgument.player() resolves to exactly one online player, so the target of this lookup
     * must be online.
     */
    private static int showOtherBalance(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");

        long balance = EconomyManager.getBalance(context.getSource().getServer(), target.getUUID());

        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Kontostand von " + target.getGameProfile().getName() + ": " + MoneyFormatter.format(balance)
                ),
                false
        );

        return 1;
    }

    private static int payPlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Both sides must be players: the sender through getPlayerOrException and the receiver
        // through the single-player argument.
        ServerPlayer sender = context.getSource().getPlayerOrException();
        ServerPlayer receiver = EntityArgument.getPlayer(context, "player");
        MinecraftServer server = context.getSource().getServer();

        // Comparing UUIDs rejects a self-payment before the amount is parsed, so paying yourself
        // with an unreadable amount only reports the self-payment error.
        if (sender.getUUID().equals(receiver.getUUID())) {
            context.getSource().sendFailure(Component.literal("Du kannst dir nicht selbst Geld senden."));
            return 0;
        }

        long amountCents = parseAmountOrFail(context, "amount");

        // Zero is refused here, unlike in the admin branches. A parse failure also reaches this
        // branch as -1, so the caller then sees both the invalid-amount message and this one.
        if (amountCents <= 0) {
            context.getSource().sendFailure(Component.literal("Der Betrag muss größer als 0 sein."));
            return 0;
        }

        // Every false result from transfer gets the same message, so the cause is not told apart
        // here; both notices below are sent only after the transfer succeeded.
        if (!EconomyManager.transfer(server, sender.getUUID(), receiver.getUUID(), amountCents)) {
            context.getSource().sendFailure(Component.literal("Zahlung fehlgeschlagen. Prüfe deinen Kontostand."));
            return 0;
        }

        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Du hast " + receiver.getGameProfile().getName() + " " + MoneyFormatter.format(amountCents) + " gesendet."
                ),
                false
        );

        // The receiver is told with a direct system message, because the command feedback above
        // reaches only the sender.
        receiver.sendSystemMessage(
                Component.literal(
                        sender.getGameProfile().getName() + " hat dir " + MoneyFormatter.format(amountCents) + " gesendet."
                )
        );

        return 1;
    }

    private static int addMoney(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        long amountCents = parseAmountOrFail(context, "amount");

        // Only negative values stop here, silently. -1 is what parseAmountOrFail returns after it
        // has already sent its own error. An amount of 0 still goes on to deposit.
        if (amountCents < 0) {
            return 0;
        }

        if (!EconomyManager.deposit(context.getSource().getServer(), target.getUUID(), amountCents)) {
            context.getSource().sendFailure(Component.literal("Geld konnte nicht hinzugefügt werden."));
            return 0;
        }

        // The balance is read again after the deposit so that the reply shows the stored total,
        // not a value computed here.
        long balance = EconomyManager.getBalance(context.getSource().getServer(), target.getUUID());

        context.getSource().sendSuccess(
                () -> Component.literal(
                        target.getGameProfile().getName() + " wurden " + MoneyFormatter.format(amountCents)
                                + " hinzugefügt. Neuer Kontostand: " + MoneyFormatter.format(balance)
                ),
                true
        );

        return 1;
    }

    private static int removeMoney(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        long amountCents = parseAmountOrFail(context, "amount");

        // Same rule as in addMoney: a negative value means the error has already been reported,
        // and 0 is passed on to withdraw.
        if (amountCents < 0) {
            return 0;
        }

        if (!EconomyManager.withdraw(context.getSource().getServer(), target.getUUID(), amountCents)) {
            // withdraw only returns false, so the message can only suggest a missing balance as
            // one possible cause.
            context.getSource().sendFailure(Component.literal("Geld konnte nicht entfernt werden. Der Spieler hat eventuell nicht genug Geld."));
            return 0;
        }

        long balance = EconomyManager.getBalance(context.getSource().getServer(), target.getUUID());

        context.getSource().sendSuccess(
                () -> Component.literal(
                        target.getGameProfile().getName() + " wurden " + MoneyFormatter.format(amountCents)
                                + " entfernt. Neuer Kontostand: " + MoneyFormatter.format(balance)
                ),
                true
        );

        return 1;
    }

    private static int setMoney(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        long amountCents = parseAmountOrFail(context, "amount");

        // Same silent stop on a negative value as in addMoney; a balance of 0 can be set.
        if (amountCents < 0) {
            return 0;
        }

        if (!EconomyManager.setBalance(context.getSource().getServer(), target.getUUID(), amountCents)) {
            context.getSource().sendFailure(Component.literal("Kontostand konnte nicht gesetzt werden."));
            return 0;
        }

        // Unlike add and remove, the reply shows the requested amount rather than re-reading the
        // stored balance.
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Kontostand von " + target.getGameProfile().getName() + " wurde auf " + MoneyFormatter.format(amountCents) + " gesetzt."
                ),
                true
        );

        return 1;
    }

    // Returns -1 after reporting the error to the source if the amount cannot be parsed.
    private static long parseAmountOrFail(CommandContext<CommandSourceStack> context, String argumentName) {
        // The amount is read as a single word string, not a numeric argument, so MoneyFormatter
        // alone decides which formats are valid and how they map to cents.
        String rawAmount = StringArgumentType.getString(context, argumentName);

        try {
            return MoneyFormatter.parseToCents(rawAmount);
        } catch (IllegalArgumentException exception) {
            context.getSource().sendFailure(Component.literal("Ungültiger Betrag: " + rawAmount));
            return -1;
        }
    }
}

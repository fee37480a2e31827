/*
 * Adds a server subcommand tree whose four branches send a chat broadcast, an action bar message,
 * a screen title or a restart warning through ServerAnnouncementManager. Each branch requires
 * permission level 3. It reads its argument and hands it to a small handler, which checks the
 * input, calls the manager with the running server and reports the outcome to the sender. Handlers
 * return 1 after sending and 0 when they refuse the input.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.garritix.cityguard.server.ServerAnnouncementManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class ServerAnnouncementCommand {

    private ServerAnnouncementCommand() {
    }

    /**
     * The permission check sits on each branch rather than on the server literal, so any new
     * branch needs its own requires(3) call to stay restricted.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {

        // greedyString takes the rest of the line, spaces included, as the message. minuten is
        // limited to the range 1 to 1440 by the parser, so values such as 0 or 1441 are rejected
        // before restartWarning runs.
        rootCommand.then(
                Commands.literal("server")

                        .then(
                                Commands.literal("broadcast")
                                        .requires(source -> source.hasPermission(3))
                                        .then(
                                                Commands.argument("text", StringArgumentType.greedyString())
                                                        .executes(context -> broadcast(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "text")
                                                        ))
                                        )
                        )

                        .then(
                                Commands.literal("actionbar")
                                        .requires(source -> source.hasPermission(3))
                                        .then(
                                                Commands.argument("text", StringArgumentType.greedyString())
                                                        .executes(context -> actionbar(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "text")
                                                        ))
                                        )
                        )

                        .then(
                                Commands.literal("title")
                                        .requires(source -> source.hasPermission(3))
                                        .then(
                                                Commands.argument("text", StringArgumentType.greedyString())
                                                        .executes(context -> title(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "text")
                                                        ))
                                        )
                        )

                        .then(
                                Commands.literal("restartwarning")
                                        .requires(source -> source.hasPermission(3))
                                        .then(
                                                Commands.argument("minuten", IntegerArgumentType.integer(1, 1440))
                                                        .executes(context -> restartWarning(
                                                                context.getSource(),
                                                                IntegerArgumentType.getInteger(context, "minuten")
                                                        ))
                                        )
                        )
        );
    }

    private static int broadcast(CommandSourceStack source, String message) {
        // isBlank refuses empty and whitespace-only text. The null test matters only for direct
        // calls, because the parser always supplies a string.
        if (message == null || message.isBlank()) {
            // §c and §a are Minecraft formatting codes: red for this error and green for the
            // confirmations below.
            source.sendFailure(Component.literal("§cDie Nachricht darf nicht leer sein."));
            return 0;
        }

        ServerAnnouncementManager.broadcast(source.getServer(), message);

        // true relays the confirmation to other operators and the server log as well as to the
        // sender.
        source.sendSuccess(
                () -> Component.literal("§aBroadcast gesendet."),
                true
        );

        return 1;
    }

    /**
     * It applies the same checks as broadcast; only the manager call and the confirmation text
     * differ.
     */
    private static int actionbar(CommandSourceStack source, String message) {
        if (message == null || message.isBlank()) {
            source.sendFailure(Component.literal("§cDie Nachricht darf nicht leer sein."));
            return 0;
        }

        ServerAnnouncementManager.sendActionbar(source.getServer(), message);

        source.sendSuccess(
                () -> Component.literal("§aActionbar-Ankündigung gesendet."),
                true
        );

        return 1;
    }

    /**
     * It mirrors broadcast but hands the text to sendTitle.
     */
    private static int title(CommandSourceStack source, String message) {
        if (message == null || message.isBlank()) {
            source.sendFailure(Component.literal("§cDie Nachricht darf nicht leer sein."));
            return 0;
        }

        ServerAnnouncementManager.sendTitle(source.getServer(), message);

        source.sendSuccess(
                () -> Component.literal("§aTitel-Ankündigung gesendet."),
                true
        );

        return 1;
    }

    private static int restartWarning(CommandSourceStack source, int minutes) {
        // The argument range already keeps minutes between 1 and 1440, so this check applies only
        // when the method is reached some other way. The count is passed to sendRestartWarning
        // unchanged.
        if (minutes <= 0) {
            source.sendFailure(Component.literal("§cDie Minuten müssen größer als 0 sein."));
            return 0;
        }

        ServerAnnouncementManager.sendRestartWarning(source.getServer(), minutes);

        source.sendSuccess(
                () -> Component.literal("§aRestart-Warnung gesendet."),
                true
        );

        return 1;
    }
}

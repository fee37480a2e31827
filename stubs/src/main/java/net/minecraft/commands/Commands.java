// Stand-in for Minecraft 1.21.1's net.minecraft.commands.Commands: the dispatcher with the two vanilla commands that
// CityGuard issues itself, "tp <player> <x> <y> <z> [<yaw> <pitch>]" and "execute in <dimension> run <command>".
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("tp")
                .requires(source -> source.hasPermission(2))
                .then(argument("target", EntityArgument.player())
                        .then(argument("location", StringArgumentType.greedyString())
                                .executes(Commands::teleport))));
        // Only "execute in <dimension> run <command>" is built, and its run literal redirects
        // straight to the root. In the game, "in <dimension>" redirects back to the execute node
        // so that subcommands can chain, and run is its own branch.
        dispatcher.register(literal("execute")
                .requires(source -> source.hasPermission(2))
                .then(literal("in")
                        .then(argument("dimension", DimensionArgument.dimension())
                                .then(literal("run")
                                        .redirect(dispatcher.getRoot(), context -> context.getSource()
                                                .withLevel(DimensionArgument.getDimension(context, "dimension")))))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (a leading "/" is dropped); errors go to the source as in the game. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        // Only CommandSyntaxException is caught. The game also catches any other exception and
        // reports it to the source as an unexpected error instead of letting it propagate.
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getRawMessage().getString()));
            if (exception.getInput() != null && exception.getCursor() >= 0) {
                int cursor = Math.min(exception.getInput().length(), exception.getCursor());
                String before = exception.getInput().substring(Math.max(0, cursor - 10), cursor);
                // The marker follows at most ten characters before the cursor and nothing after
                // it. The game also shows the unread rest of the input, red and underlined, before
                // the "<--[HERE]" marker.
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "") + before + "<--[HERE]"));
            }
        }
    }

    private static int teleport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "target");
        // Plain numbers only, so "~" or "^" coordinates fail with NumberFormatException, while the
        // game's position argument accepts them.
        String[] parts = StringArgumentType.getString(context, "location").trim().split(" +");
        if (parts.length != 3 && parts.length != 5) {
            context.getSource().sendFailure(Component.literal("Expected <x> <y> <z> [<yaw> <pitch>]"));
            return 0;
        }
        try {
            double x = Double.parseDouble(parts[0]);
            double y = Double.parseDouble(parts[1]);
            double z = Double.parseDouble(parts[2]);
            float yaw = parts.length == 5 ? Float.parseFloat(parts[3]) : target.getYRot();
            float pitch = parts.length == 5 ? Float.parseFloat(parts[4]) : target.getXRot();
            target.teleportTo(context.getSource().getLevel(), x, y, z, yaw, pitch);
        } catch (NumberFormatException exception) {
            context.getSource().sendFailure(Component.literal("Invalid position: " + exception.getMessage()));
            return 0;
        }
        // The game's feedback also names the destination coordinates; here only the player's name
        // is given.
        context.getSource().sendSuccess(() -> Component.literal("Teleported " + target.getGameProfile().getName()), true);
        return 1;
    }
}

/*
 * Registers a "server" subcommand group under a caller-supplied root literal, offering chat
 * clearing, healing, feeding, game-mode switching and two pull-to-me teleports. Each leaf requires
 * permission level 3 and resolves its "spieler" argument to one online player before calling a
 * private handler. Handlers change player state, tell the affected player in the action bar and
 * report back to the command source. Both teleport handlers go through teleportPlayerToPlayer,
 * which builds a vanilla execute/tp command and runs it with a server-level source.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Server-Zusatzkommandos: Chat leeren, heilen, Hunger stillen, Spielmodus setzen
 * sowie Teleport-Werkzeuge.
 */
public final class ServerUtilityCommand {
    /**
     * Count of blank system messages sent per player, enough to scroll earlier chat out of the
     * visible window.
     */
    private static final int CLEAR_CHAT_LINES = 120;

    /**
     * Only static registration and handlers, so no instances are made.
     */
    private ServerUtilityCommand() {
    }

    /**
     * The bare "server" literal has no permission check and no executes, so it only groups the
     * leaves. EntityArgument.player() accepts a name or a selector but fails if the selector does
     * not match exactly one player.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
        rootCommand.then(Commands.literal("server")
                .then(Commands.literal("clearchat")
                        .requires(source -> source.hasPermission(3))
                        .executes(context -> clearChat(context.getSource())))
                .then(Commands.literal("heal")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .executes(context -> heal(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "spieler")))))
                .then(Commands.literal("feed")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .executes(context -> feed(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "spieler")))))
                .then(Commands.literal("gamemode")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .then(Commands.literal("survival")
                                        .executes(context -> setGameMode(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "spieler"),
                                                GameType.SURVIVAL,
                                                "Survival")))
                                .then(Commands.literal("creative")
                                        .executes(context -> setGameMode(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "spieler"),
                                                GameType.CREATIVE,
                                                "Creative")))
                                .then(Commands.literal("adventure")
                                        .executes(context -> setGameMode(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "spieler"),
                                                GameType.ADVENTURE,
                                                "Adventure")))
                                .then(Commands.literal("spectator")
                                        .executes(context -> setGameMode(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "spieler"),
                                                GameType.SPECTATOR,
                                                "Spectator")))))
                .then(Commands.literal("tphere")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .executes(context -> teleportHere(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "spieler")))))
                .then(Commands.literal("tpall")
                        .requires(source -> source.hasPermission(3))
                        .executes(context -> teleportAllHere(context.getSource()))));
    }

    /**
     * Every online player gets CLEAR_CHAT_LINES empty lines and then a notice, so with 5 players
     * 605 messages go out. Passing true to sendSuccess also lets the confirmation reach other
     * operators and the server log.
     */
    private static int clearChat(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (int i = 0; i < CLEAR_CHAT_LINES; i++) {
                player.sendSystemMessage(Component.literal(""));
            }
            player.sendSystemMessage(Component.literal("§7Der Chat wurde von einem Admin geleert."));
        }
        source.sendSuccess(() -> Component.literal("§aChat wurde geleert."), true);
        return 1;
    }

    /**
     * Restores health to the current maximum, so a raised or lowered max-health attribute is
     * respected. It also removes fire and every active effect, including beneficial ones.
     */
    private static int heal(CommandSourceStack source, ServerPlayer target) {
        target.setHealth(target.getMaxHealth());
        target.extinguishFire();
        target.removeAllEffects();

        // The true flag shows the text in the action bar instead of the chat.
        target.displayClientMessage(Component.literal("§aDu wurdest geheilt."), true);

        source.sendSuccess(
                () -> Component.literal("§a" + target.getGameProfile().getName() + " wurde geheilt."),
                true
        );

        return 1;
    }

    /**
     * Sets food to 20, the vanilla maximum, and saturation to 20. Zeroing exhaustion postpones the
     * next hunger drop.
     */
    private static int feed(CommandSourceStack source, ServerPlayer target) {
        target.getFoodData().setFoodLevel(20);
        target.getFoodData().setSaturation(20.0F);
        target.getFoodData().setExhaustion(0.0F);

        target.displayClientMessage(Component.literal("§aDein Hunger wurde aufgefüllt."), true);

        source.sendSuccess(
                () -> Component.literal("§a" + target.getGameProfile().getName() + " wurde gesättigt."),
                true
        );

        return 1;
    }

    /**
     * displayName is only used for the two messages; the actual mode comes from gameType, so the
     * two must be passed as a matching pair by the literals in register.
     */
    private static int setGameMode(
            CommandSourceStack source,
            ServerPlayer target,
            GameType gameType,
            String displayName
    ) {
        target.setGameMode(gameType);

        target.displayClientMessage(
                Component.literal("§aDein Spielmodus wurde auf §e" + displayName + " §agesetzt."),
                true
        );

        source.sendSuccess(
                () -> Component.literal("§aSpielmodus von §e" + target.getGameProfile().getName()
                        + " §aauf §e" + displayName + " §agesetzt."),
                true
        );

        return 1;
    }

    /**
     * getPlayerOrException throws when the command comes from a console or command block, so only
     * a player can pull someone to their own position. The handler returns 0 and sends a failure
     * only when the teleport helper reports false.
     */
    private static int teleportHere(CommandSourceStack source, ServerPlayer target)
            throws CommandSyntaxException {
        ServerPlayer admin = source.getPlayerOrException();

        boolean success = teleportPlayerToPlayer(source.getServer(), target, admin);

        if (!success) {
            source.sendFailure(Component.literal("§cTeleport fehlgeschlagen."));
            return 0;
        }

        target.displayClientMessage(
                Component.literal("§aDu wurdest zu §e" + admin.getGameProfile().getName()
                        + " §ateleportiert."),
                true
        );

        source.sendSuccess(
                () -> Component.literal("§a" + target.getGameProfile().getName()
                        + " wurde zu dir teleportiert."),
                true
        );

        return 1;
    }

    /**
     * The loop skips the caller by UUID and counts only players the helper reports as moved. The
     * command returns 1 even if count is 0, for example when the caller is the only one online.
     */
    private static int teleportAllHere(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer admin = source.getPlayerOrException();
        MinecraftServer server = source.getServer();

        int count = 0;

        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (target.getUUID().equals(admin.getUUID())) {
                continue;
            }

            if (teleportPlayerToPlayer(server, target, admin)) {
                target.displayClientMessage(
                        Component.literal("§aDu wurdest zu §e" + admin.getGameProfile().getName()
                                + " §ateleportiert."),
                        true
                );

                count++;
            }
        }

        // Copied into an effectively final variable because the sendSuccess lambda cannot capture
        // the mutable counter.
        int finalCount = count;

        source.sendSuccess(
                () -> Component.literal("§a" + finalCount + " Spieler wurden zu dir teleportiert."),
                true
        );

        return 1;
    }

    /**
     * Teleport ueber den normalen Vanilla-Befehl ausfuehren. So funktioniert es
     * einheitlich in Overworld, Nether, End und ueber mehrere Dimensionen.
     */
    private static boolean teleportPlayerToPlayer(
            MinecraftServer server,
            ServerPlayer target,
            ServerPlayer destination
    ) {
        // A null argument gives false without running any command.
        if (server == null || target == null || destination == null) {
            return false;
        }

        // The destination dimension comes first through "execute in" so the tp lands in the
        // destination's world even across dimensions. The coordinates are followed by yaw
        // (getYRot) then pitch (getXRot), matching the tp syntax, so the target also faces the
        // same direction. For a destination in the Nether at x 12.34567 the string starts "execute
        // in minecraft:the_nether run tp".
        String command = "execute in "
                + destination.level().dimension().location()
                + " run tp "
                + target.getGameProfile().getName()
                + " "
                + formatDouble(destination.getX())
                + " "
                + formatDouble(destination.getY())
                + " "
                + formatDouble(destination.getZ())
                + " "
                + formatFloat(destination.getYRot())
                + " "
                + formatFloat(destination.getXRot());

        // A fresh server source raised to permission 4 runs the tp whatever the caller's own
        // level. Suppressed output keeps the vanilla "Teleported ..." feedback from showing. The
        // result of the command is not checked, so true follows any non-null call.
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack()
                        .withPermission(4)
                        .withSuppressedOutput(),
                command
        );

        return true;
    }

    /**
     * Locale.US forces a dot as decimal separator, which the command parser needs; under a German
     * default locale 12.34567 would turn into "12,346" instead of "12.346".
     */
    private static String formatDouble(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    /**
     * Rotations get two decimals, so a yaw of -90.123 becomes "-90.12".
     */
    private static String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

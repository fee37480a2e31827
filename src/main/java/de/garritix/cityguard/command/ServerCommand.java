/*
 * Registers a "server" subcommand tree under a root node supplied by the caller and sends each
 * branch to a static handler. The handlers read or change server-wide settings through
 * ServerCoreManager and report the result to the command source. Branches that only read state
 * (info, spawn for oneself, rule listing, message display, first-join display, maintenance status)
 * have no permission check of their own. Every branch that changes state, or that teleports
 * another player, requires permission level 3. Each handler keeps no state between calls. It
 * fetches the saved data it needs on every call and returns 1 on success or 0 after sending a
 * failure message.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.garritix.cityguard.server.ServerCoreManager;
import de.garritix.cityguard.server.ServerCoreSavedData;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder for the command tree and its handlers. Instances are never created.
 */
public final class ServerCommand {
    /**
     * Private so the class cannot be instantiated. All entry points are static.
     */
    private ServerCommand() {
    }

    /**
     * Appends the whole tree to rootCommand with a single then call, so the caller must register
     * rootCommand with the dispatcher afterwards. A requires on a node also covers everything
     * below it. For example, "rules" is open to all, while "rules add" and its text argument need
     * level 3. Under "firstjoin", the requires sits on the "rules" and "spawn" literals, so both
     * on and off inherit it. The argument names "spieler", "text" and "nummer" must match the
     * names used in the getters, or lookup fails when the command runs.
     * IntegerArgumentType.integer(1) rejects 0 and negative numbers while parsing, so removeRule
     * never sees them. Each greedyString argument takes the rest of the input, spaces included, so
     * it must stay the last node on its branch. The bare "maintenance" literal and "maintenance
     * status" both route to showMaintenanceStatus.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
        rootCommand.then(
                Commands.literal("server")
                        .executes(context -> sendHelp(context.getSource()))

                        .then(Commands.literal("info")
                                .executes(context -> showInfo(context.getSource())))

                        .then(Commands.literal("setspawn")
                                .requires(source -> source.hasPermission(3))
                                .executes(context -> setSpawn(context.getSource())))

                        .then(Commands.literal("spawn")
                                .executes(context -> teleportSelf(context.getSource()))

                                .then(Commands.argument("spieler", EntityArgument.player())
                                        .requires(source -> source.hasPermission(3))
                                        .executes(context -> teleportOther(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "spieler")
                                        ))
                                )
                        )

                        .then(Commands.literal("rules")
                                .executes(context -> showRules(context.getSource()))

                                .then(Commands.literal("add")
                                        .requires(source -> source.hasPermission(3))
                                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                                .executes(context -> addRule(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "text")
                                                ))
                                        )
                                )

                                .then(Commands.literal("remove")
                                        .requires(source -> source.hasPermission(3))
                                        .then(Commands.argument("nummer", IntegerArgumentType.integer(1))
                                                .executes(context -> removeRule(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "nummer")
                                                ))
                                        )
                                )

                                .then(Commands.literal("clear")
                                        .requires(source -> source.hasPermission(3))
                                        .executes(context -> clearRules(context.getSource()))
                                )
                        )

                        .then(Commands.literal("welcome")
                                .executes(context -> showWelcome(context.getSource()))

                                .then(Commands.literal("set")
                                        .requires(source -> source.hasPermission(3))
                                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                                .executes(context -> setWelcome(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "text")
                                                ))
                                        )
                                )

                                .then(Commands.literal("clear")
                                        .requires(source -> source.hasPermission(3))
                                        .executes(context -> clearWelcome(context.getSource()))
                                )
                        )

                        .then(Commands.literal("joinmessage")
                                .executes(context -> showJoinMessage(context.getSource()))

                                .then(Commands.literal("set")
                                        .requires(source -> source.hasPermission(3))
                                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                                .executes(context -> setJoinMessage(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "text")
                                                ))
                                        )
                                )

                                .then(Commands.literal("clear")
                                        .requires(source -> source.hasPermission(3))
                                        .executes(context -> clearJoinMessage(context.getSource()))
                                )
                        )

                        .then(Commands.literal("leavemessage")
                                .executes(context -> showLeaveMessage(context.getSource()))

                                .then(Commands.literal("set")
                                        .requires(source -> source.hasPermission(3))
                                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                                .executes(context -> setLeaveMessage(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "text")
                                                ))
                                        )
                                )

                                .then(Commands.literal("clear")
                                        .requires(source -> source.hasPermission(3))
                                        .executes(context -> clearLeaveMessage(context.getSource()))
                                )
                        )

                        .then(Commands.literal("firstjoin")
                                .executes(context -> showFirstJoin(context.getSource()))

                                .then(Commands.literal("rules")
                                        .requires(source -> source.hasPermission(3))
                                        .then(Commands.literal("on")
                                                .executes(context -> setFirstJoinRules(
                                                        context.getSource(),
                                                        true
                                                ))
                                        )
                                        .then(Commands.literal("off")
                                                .executes(context -> setFirstJoinRules(
                                                        context.getSource(),
                                                        false
                                                ))
                                        )
                                )

                                .then(Commands.literal("spawn")
                                        .requires(source -> source.hasPermission(3))
                                        .then(Commands.literal("on")
                                                .executes(context -> setFirstJoinSpawn(
                                                        context.getSource(),
                                                        true
                                                ))
                                        )
                                        .then(Commands.literal("off")
                                                .executes(context -> setFirstJoinSpawn(
                                                        context.getSource(),
                                                        false
                                                ))
                                        )
                                )
                        )

                        .then(Commands.literal("maintenance")
                                .executes(context -> showMaintenanceStatus(context.getSource()))

                                .then(Commands.literal("status")
                                        .executes(context -> showMaintenanceStatus(context.getSource()))
                                )

                                .then(Commands.literal("on")
                                        .requires(source -> source.hasPermission(3))
                                        .executes(context -> setMaintenance(context.getSource(), true))
                                )

                                .then(Commands.literal("off")
                                        .requires(source -> source.hasPermission(3))
                                        .executes(context -> setMaintenance(context.getSource(), false))
                                )
                        )
        );
    }

    /**
     * Runs when "server" is typed with no subcommand. The lines go only to the caller (broadcast
     * flag false), and the method always returns 1.
     */
    private static int sendHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§6CityGuard Server-Befehle:"), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server info §7- Zeigt Server-Core-Informationen."), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server spawn §7- Teleportiert dich zum Server-Spawn."), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server rules §7- Zeigt die Server-Regeln."), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server welcome §7- Zeigt die Willkommensnachricht."), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server joinmessage §7- Zeigt die Join-Meldung."), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server leavemessage §7- Zeigt die Leave-Meldung."), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server firstjoin §7- Zeigt First-Join-Einstellungen."), false);
        source.sendSuccess(() -> Component.literal("§e/cityguard server maintenance status §7- Zeigt den Wartungsmodus-Status."), false);

        // Uses the same level 3 as the requires checks in register, so the admin block appears
        // only for sources that pass those checks.
        if (source.hasPermission(3)) {
            source.sendSuccess(() -> Component.literal("§cAdmin:"), false);
            source.sendSuccess(() -> Component.literal("§e/cityguard server setspawn §7- Setzt den Server-Spawn."), false);
            source.sendSuccess(() -> Component.literal("§e/cityguard server rules add/remove/clear §7- Verwaltet Regeln."), false);
            source.sendSuccess(() -> Component.literal("§e/cityguard server welcome set/clear §7- Verwaltet Willkommensnachricht."), false);
            source.sendSuccess(() -> Component.literal("§e/cityguard server joinmessage set/clear §7- Verwaltet Join-Meldung."), false);
            source.sendSuccess(() -> Component.literal("§e/cityguard server leavemessage set/clear §7- Verwaltet Leave-Meldung."), false);
            source.sendSuccess(() -> Component.literal("§e/cityguard server firstjoin rules/spawn on/off §7- Verwaltet First-Join-Aktionen."), false);
            source.sendSuccess(() -> Component.literal("§e/cityguard server maintenance on/off §7- Aktiviert oder deaktiviert Wartungsmodus."), false);
        }

        return 1;
    }

    /**
     * Loads the saved data once and builds every status line from that one object, so all lines
     * describe the same data instance.
     */
    private static int showInfo(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        ServerCoreSavedData data = ServerCoreManager.getData(server);

        source.sendSuccess(() -> Component.literal("§6CityGuard Server-Core:"), false);

        // Coordinates are printed only when a spawn is stored. Otherwise a "not set" line replaces
        // them, so the spawn getters are never shown without a stored spawn. Each coordinate goes
        // through round, so 100.5 prints as "100.50".
        if (data.hasSpawn()) {
            source.sendSuccess(() -> Component.literal(
                    "§7Spawn: §a" + data.getSpawnDimension()
                            + " §7X: §e" + round(data.getSpawnX())
                            + " §7Y: §e" + round(data.getSpawnY())
                            + " §7Z: §e" + round(data.getSpawnZ())
            ), false);
        } else {
            source.sendSuccess(() -> Component.literal("§7Spawn: §cNicht gesetzt"), false);
        }

        // Shows only the number of rules. The texts are listed by showRules.
        source.sendSuccess(() -> Component.literal("§7Regeln: §e" + data.getRules().size()), false);
        source.sendSuccess(() -> Component.literal(
                "§7Willkommensnachricht: " + (data.hasWelcomeMessage() ? "§aGesetzt" : "§cNicht gesetzt")
        ), false);

        source.sendSuccess(() -> Component.literal(
                "§7Join-Meldung: " + (data.hasJoinMessage() ? "§aGesetzt" : "§cNicht gesetzt")
        ), false);

        source.sendSuccess(() -> Component.literal(
                "§7Leave-Meldung: " + (data.hasLeaveMessage() ? "§aGesetzt" : "§cNicht gesetzt")
        ), false);

        source.sendSuccess(() -> Component.literal(
                "§7First-Join-Regeln: " + (data.isShowRulesOnFirstJoin() ? "§aAktiv" : "§cInaktiv")
        ), false);

        source.sendSuccess(() -> Component.literal(
                "§7First-Join-Spawn: " + (data.isTeleportToSpawnOnFirstJoin() ? "§aAktiv" : "§cInaktiv")
        ), false);

        // The colours are the reverse of the other flags: an active maintenance mode shows in red
        // (§c) and an inactive one in green (§a).
        source.sendSuccess(() -> Component.literal(
                "§7Wartungsmodus: " + (data.isMaintenanceEnabled() ? "§cAktiv" : "§aInaktiv")
        ), false);

        return 1;
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, for
     * example the console. Brigadier reports that as a command error, so the spawn can only be set
     * from in game. The spawn is taken from the player who runs the command. Feedback is sent with
     * broadcast true, so other operators who receive command feedback also see it.
     */
    private static int setSpawn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        ServerCoreManager.setSpawn(player);

        source.sendSuccess(() -> Component.literal("§aServer-Spawn wurde gesetzt."), true);

        return 1;
    }

    /**
     * Teleports the caller. Like setSpawn, it throws when the source is not a player.
     */
    private static int teleportSelf(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        boolean success = ServerCoreManager.teleportToSpawn(player);

        // teleportToSpawn returning false is the only case this method treats as a failure. It
        // then returns 0 and sends no success line.
        if (!success) {
            source.sendFailure(Component.literal("§cEs wurde noch kein Server-Spawn gesetzt."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("§aDu wurdest zum Server-Spawn teleportiert."), false);

        return 1;
    }

    /**
     * The target comes from EntityArgument.player(). If the selector does not resolve to exactly
     * one player, parsing already fails and this method is never called. This method needs no
     * player source, so the console can use it.
     */
    private static int teleportOther(CommandSourceStack source, ServerPlayer target) {
        boolean success = ServerCoreManager.teleportToSpawn(target);

        if (!success) {
            source.sendFailure(Component.literal("§cEs wurde noch kein Server-Spawn gesetzt."));
            return 0;
        }

        // Sent with broadcast true, because this is an admin action on someone else's player.
        source.sendSuccess(
                () -> Component.literal("§a" + target.getGameProfile().getName() + " wurde zum Server-Spawn teleportiert."),
                true
        );

        // The target gets a notice as well. With the overlay flag true, Minecraft shows it on the
        // action bar above the hotbar instead of in chat.
        target.displayClientMessage(
                Component.literal("§aDu wurdest zum Server-Spawn teleportiert."),
                true
        );

        return 1;
    }

    /**
     * Lists the rules with 1-based numbers, the same numbering that "rules remove" takes. An empty
     * list is reported as information and still returns 1.
     */
    private static int showRules(CommandSourceStack source) {
        List<String> rules = ServerCoreManager.getRules(source.getServer());

        if (rules.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7Es wurden noch keine Server-Regeln festgelegt."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("§6Server-Regeln:"), false);

        for (int i = 0; i < rules.size(); i++) {
            // The 1-based number is copied into a new effectively final local on each pass. The
            // supplier lambda cannot capture the changing loop variable i. For example, index 0 is
            // shown as "1." and index 2 as "3.".
            int number = i + 1;
            String rule = rules.get(i);

            source.sendSuccess(
                    () -> Component.literal("§e" + number + ". §f" + rule),
                    false
            );
        }

        return 1;
    }

    /**
     * Adds one rule from the greedy text argument and echoes the stored text back with broadcast
     * true.
     */
    private static int addRule(CommandSourceStack source, String rule) {
        // Rejects null or whitespace-only text before it reaches the manager and returns 0, so no
        // blank rule is stored.
        if (rule == null || rule.isBlank()) {
            source.sendFailure(Component.literal("§cDie Regel darf nicht leer sein."));
            return 0;
        }

        ServerCoreManager.addRule(source.getServer(), rule);

        source.sendSuccess(() -> Component.literal("§aRegel hinzugefügt: §f" + rule), true);

        return 1;
    }

    /**
     * ruleNumber is at least 1 because of the argument bounds in register. A null return from the
     * manager is treated as "nothing removed". In that case the method returns 0 and sends one of
     * two messages.
     */
    private static int removeRule(CommandSourceStack source, int ruleNumber) {
        String removedRule = ServerCoreManager.removeRule(source.getServer(), ruleNumber);

        if (removedRule == null) {
            // Counts the rules again after the failed removal to choose between the two messages.
            // For example, with three rules and the number 5, the message says valid numbers run
            // from 1 to 3. With no rules at all, it says there is nothing to remove.
            int ruleCount = ServerCoreManager.getRules(source.getServer()).size();

            if (ruleCount <= 0) {
                source.sendFailure(Component.literal("§cEs gibt aktuell keine Regeln, die entfernt werden können."));
            } else {
                source.sendFailure(Component.literal(
                        "§cUngültige Regelnummer. Gültig ist 1 bis " + ruleCount + "."
                ));
            }

            return 0;
        }

        // On success the removed text is echoed back, so the admin can check that the intended
        // rule was removed.
        source.sendSuccess(
                () -> Component.literal("§aRegel entfernt: §f" + removedRule),
                true
        );

        return 1;
    }

    /**
     * Clears every rule without confirmation. It reports success even when the list was already
     * empty.
     */
    private static int clearRules(CommandSourceStack source) {
        ServerCoreManager.clearRules(source.getServer());

        source.sendSuccess(() -> Component.literal("§aAlle Server-Regeln wurden gelöscht."), true);

        return 1;
    }

    /**
     * Shows the stored welcome message to the caller only. When none is set, the method returns 1
     * with an informational line, because viewing an empty setting is not an error.
     */
    private static int showWelcome(CommandSourceStack source) {
        ServerCoreSavedData data = ServerCoreManager.getData(source.getServer());

        if (!data.hasWelcomeMessage()) {
            source.sendSuccess(() -> Component.literal("§7Es wurde keine Willkommensnachricht gesetzt."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("§6Willkommensnachricht:"), false);
        // The stored text is prefixed with §f, so it starts out white. Any § codes inside the text
        // still apply after that.
        source.sendSuccess(() -> Component.literal("§f" + data.getWelcomeMessage()), false);

        return 1;
    }

    /**
     * Passes the greedy text to the manager unchanged and reports success with broadcast true.
     */
    private static int setWelcome(CommandSourceStack source, String message) {
        ServerCoreManager.setWelcomeMessage(source.getServer(), message);

        source.sendSuccess(() -> Component.literal("§aWillkommensnachricht gesetzt."), true);

        return 1;
    }

    /**
     * Removes the welcome message through the manager. It always returns 1.
     */
    private static int clearWelcome(CommandSourceStack source) {
        ServerCoreManager.clearWelcomeMessage(source.getServer());

        source.sendSuccess(() -> Component.literal("§aWillkommensnachricht gelöscht."), true);

        return 1;
    }

    /**
     * Uses the same pattern as showWelcome, here with the join message: an informational line when
     * none is set, otherwise a header and the text.
     */
    private static int showJoinMessage(CommandSourceStack source) {
        ServerCoreSavedData data = ServerCoreManager.getData(source.getServer());

        if (!data.hasJoinMessage()) {
            source.sendSuccess(() -> Component.literal("§7Es wurde keine Join-Meldung gesetzt."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("§6Join-Meldung:"), false);
        source.sendSuccess(() -> Component.literal("§f" + data.getJoinMessage()), false);

        return 1;
    }

    /**
     * Stores the whole remaining input as the join message. This method does not check the text.
     */
    private static int setJoinMessage(CommandSourceStack source, String message) {
        ServerCoreManager.setJoinMessage(source.getServer(), message);

        source.sendSuccess(() -> Component.literal("§aJoin-Meldung gesetzt."), true);

        return 1;
    }

    /**
     * Clears the join message and reports success with broadcast true.
     */
    private static int clearJoinMessage(CommandSourceStack source) {
        ServerCoreManager.clearJoinMessage(source.getServer());

        source.sendSuccess(() -> Component.literal("§aJoin-Meldung gelöscht."), true);

        return 1;
    }

    /**
     * Uses the same pattern as showWelcome, here with the leave message.
     */
    private static int showLeaveMessage(CommandSourceStack source) {
        ServerCoreSavedData data = ServerCoreManager.getData(source.getServer());

        if (!data.hasLeaveMessage()) {
            source.sendSuccess(() -> Component.literal("§7Es wurde keine Leave-Meldung gesetzt."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("§6Leave-Meldung:"), false);
        source.sendSuccess(() -> Component.literal("§f" + data.getLeaveMessage()), false);

        return 1;
    }

    /**
     * Stores the greedy text as the leave message through the manager.
     */
    private static int setLeaveMessage(CommandSourceStack source, String message) {
        ServerCoreManager.setLeaveMessage(source.getServer(), message);

        source.sendSuccess(() -> Component.literal("§aLeave-Meldung gesetzt."), true);

        return 1;
    }

    /**
     * Clears the leave message. It always returns 1.
     */
    private static int clearLeaveMessage(CommandSourceStack source) {
        ServerCoreManager.clearLeaveMessage(source.getServer());

        source.sendSuccess(() -> Component.literal("§aLeave-Meldung gelöscht."), true);

        return 1;
    }

    /**
     * Reports both first-join flags from one data snapshot. Their values are shown as active or
     * inactive.
     */
    private static int showFirstJoin(CommandSourceStack source) {
        ServerCoreSavedData data = ServerCoreManager.getData(source.getServer());

        source.sendSuccess(() -> Component.literal("§6First-Join-Einstellungen:"), false);

        source.sendSuccess(() -> Component.literal(
                "§7Regeln beim ersten Join anzeigen: " + (data.isShowRulesOnFirstJoin() ? "§aAktiv" : "§cInaktiv")
        ), false);

        source.sendSuccess(() -> Component.literal(
                "§7Beim ersten Join zum Spawn teleportieren: " + (data.isTeleportToSpawnOnFirstJoin() ? "§aAktiv" : "§cInaktiv")
        ), false);

        return 1;
    }

    /**
     * Shared by the "on" and "off" literals under "firstjoin rules". The boolean is fixed in
     * register, not parsed from user input.
     */
    private static int setFirstJoinRules(CommandSourceStack source, boolean enabled) {
        ServerCoreManager.setShowRulesOnFirstJoin(source.getServer(), enabled);

        source.sendSuccess(
                () -> Component.literal("§aFirst-Join-Regelanzeige: " + (enabled ? "aktiviert." : "deaktiviert.")),
                true
        );

        return 1;
    }

    /**
     * Shared by "firstjoin spawn on" and "firstjoin spawn off". The flag is stored through the
     * manager, and the confirmation wording follows the same boolean.
     */
    private static int setFirstJoinSpawn(CommandSourceStack source, boolean enabled) {
        ServerCoreManager.setTeleportToSpawnOnFirstJoin(source.getServer(), enabled);

        source.sendSuccess(
                () -> Component.literal("§aFirst-Join-Spawn-Teleport: " + (enabled ? "aktiviert." : "deaktiviert.")),
                true
        );

        return 1;
    }

    /**
     * Has no permission check of its own, so any source that reaches the command can read the
     * status. It uses the same inverted colours as showInfo.
     */
    private static int showMaintenanceStatus(CommandSourceStack source) {
        boolean enabled = ServerCoreManager.isMaintenanceEnabled(source.getServer());

        source.sendSuccess(
                () -> Component.literal("§7Wartungsmodus: " + (enabled ? "§cAktiv" : "§aInaktiv")),
                false
        );

        return 1;
    }

    /**
     * The flag is stored first, and only then is the confirmation chosen. Both branches broadcast
     * so other operators see the change. The message text depends only on the boolean passed in
     * from register.
     */
    private static int setMaintenance(CommandSourceStack source, boolean enabled) {
        ServerCoreManager.setMaintenanceEnabled(source.getServer(), enabled);

        if (enabled) {
            source.sendSuccess(
                    () -> Component.literal("§cWartungsmodus wurde aktiviert. Neue normale Spieler werden blockiert."),
                    true
            );
        } else {
            source.sendSuccess(
                    () -> Component.literal("§aWartungsmodus wurde deaktiviert."),
                    true
            );
        }

        return 1;
    }

    /**
     * Formats a coordinate with two decimals. Locale.US forces a dot as the decimal separator
     * whatever the server's default locale is. For example, -12.345678 becomes "-12.35" and 64.0
     * becomes "64.00", where a German locale would give "64,00".
     */
    private static String round(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

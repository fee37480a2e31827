/*
 * Adds a "restart" branch under the "server" literal to view, start or cancel a restart countdown.
 * The countdown state lives in ServerRestartManager and is looked up by MinecraftServer. Any
 * source may view the status, while start and cancel need permission level 3. Start and cancel
 * first check isActive, so a second countdown is refused and a missing one is reported. A false
 * result from the manager is still treated as failure afterwards.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.garritix.cityguard.server.ServerRestartManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class ServerRestartCommand {
	private ServerRestartCommand() {
	}

	public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
		// A bare "restart" and "restart status" run the same handler, so the status view works
		// with or without the extra word.
		rootCommand.then(
				Commands.literal("server")
						.then(Commands.literal("restart")
								.executes(context -> showStatus(context.getSource()))
								.then(Commands.literal("status")
										.executes(context -> showStatus(context.getSource())))
								.then(Commands.literal("start")
										.requires(source -> source.hasPermission(3))
										.then(Commands.argument("minuten", IntegerArgumentType.integer(1, 1440))
												.executes(context -> startCountdown(
														context.getSource(),
														IntegerArgumentType.getInteger(context, "minuten")
												))))
								.then(Commands.literal("cancel")
										.requires(source -> source.hasPermission(3))
										.executes(context -> cancelCountdown(context.getSource())))
						)
		);
	}

	/**
	 * The argument type already bounds minutes to 1..1440, so a countdown lasts at most one day.
	 */
	private static int startCountdown(CommandSourceStack source, int minutes) {
		MinecraftServer server = source.getServer();

		// If a countdown is already running, it is left untouched. The error quotes its remaining
		// time and the method returns 0.
		if (ServerRestartManager.isActive(server)) {
			int remainingSeconds = ServerRestartManager.getRemainingSeconds(server);
			String remainingTime = ServerRestartManager.formatDuration(remainingSeconds);

			source.sendFailure(
					Component.literal("§cEs läuft bereits ein Neustart-Countdown. Verbleibende Zeit: §e" + remainingTime)
			);

			return 0;
		}

		// The sender's display name is stored as the starter, and the status view shows it later.
		String startedBy = source.getDisplayName().getString();

		boolean started = ServerRestartManager.startCountdown(
				server,
				minutes,
				startedBy
		);

		if (!started) {
			source.sendFailure(
					Component.literal("§cDer Neustart-Countdown konnte nicht gestartet werden.")
			);

			return 0;
		}

		// The duration is passed in seconds, so 5 minutes becomes 300. The 60L makes the product a
		// long.
		String duration = ServerRestartManager.formatDuration(minutes * 60L);

		source.sendSuccess(
				() -> Component.literal("§aNeustart-Countdown gestartet: §e" + duration),
				true
		);

		return 1;
	}

	private static int cancelCountdown(CommandSourceStack source) {
		MinecraftServer server = source.getServer();

		if (!ServerRestartManager.isActive(server)) {
			source.sendFailure(
					Component.literal("§cAktuell läuft kein Neustart-Countdown.")
			);

			return 0;
		}

		// The canceller's display name goes to the manager alongside the server.
		String cancelledBy = source.getDisplayName().getString();

		boolean cancelled = ServerRestartManager.cancelCountdown(
				server,
				cancelledBy
		);

		if (!cancelled) {
			source.sendFailure(
					Component.literal("§cDer Neustart-Countdown konnte nicht abgebrochen werden.")
			);

			return 0;
		}

		source.sendSuccess(
				() -> Component.literal("§aNeustart-Countdown wurde abgebrochen."),
				true
		);

		return 1;
	}

	/**
	 * Status replies go only to the sender (false). The method returns 1 even when no countdown
	 * runs, because an idle state is not an error.
	 */
	private static int showStatus(CommandSourceStack source) {
		MinecraftServer server = source.getServer();

		if (!ServerRestartManager.isActive(server)) {
			source.sendSuccess(
					() -> Component.literal("§7Aktuell läuft kein Neustart-Countdown."),
					false
			);

			return 1;
		}

		int remainingSeconds = ServerRestartManager.getRemainingSeconds(server);
		String remainingTime = ServerRestartManager.formatDuration(remainingSeconds);
		String startedBy = ServerRestartManager.getStartedBy(server);

		source.sendSuccess(
				() -> Component.literal("§6Server-Neustart:"),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Verbleibende Zeit: §e" + remainingTime),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Gestartet von: §e" + startedBy),
				false
		);

		// This line is fixed text and reads no manager state.
		source.sendSuccess(
				() -> Component.literal("§7Automatischer Server-Stopp: §cDeaktiviert"),
				false
		);

		return 1;
	}
}

/*
 * Adds read-only "server" subcommands that report players, a single player's details, the online
 * count, uptime and JVM memory. Each handler reads live values from the MinecraftServer, the
 * player or Runtime and sends them to the sender line by line without broadcasting. Uptime is
 * measured from START_TIME_MILLIS. Shared helpers turn milliseconds into a compact duration,
 * convert bytes to MiB and format numbers with two decimals. Every handler returns 1, since
 * reporting cannot fail once the command parses.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.garritix.cityguard.server.ServerModerationManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class ServerStatusCommand {
	// Set when the class is loaded, which serves as the mod start time for uptime.
	private static final long START_TIME_MILLIS = System.currentTimeMillis();

	private ServerStatusCommand() {
	}

	/**
	 * The players, playerinfo and performance branches require permission level 3. The online and
	 * uptime branches are open to every source.
	 */
	public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
		rootCommand.then(
				Commands.literal("server")
						.then(Commands.literal("players")
								.requires(source -> source.hasPermission(3))
								.executes(context -> showPlayers(context.getSource())))
						.then(Commands.literal("playerinfo")
								.requires(source -> source.hasPermission(3))
								.then(Commands.argument("spieler", EntityArgument.player())
										.executes(context -> showPlayerInfo(
												context.getSource(),
												EntityArgument.getPlayer(context, "spieler")
										))))
						.then(Commands.literal("online")
								.executes(context -> showOnline(context.getSource())))
						.then(Commands.literal("uptime")
								.executes(context -> showUptime(context.getSource())))
						.then(Commands.literal("performance")
								.requires(source -> source.hasPermission(3))
								.executes(context -> showPerformance(context.getSource())))
		);
	}

	private static int showPlayers(CommandSourceStack source) {
		MinecraftServer server = source.getServer();

		// The list is copied so the sort below works on a private list, not the one the player
		// list returns.
		List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
		// A case-insensitive order sorts "bob" before "Carl", which plain String order would
		// reverse.
		players.sort(Comparator.comparing(player -> player.getGameProfile().getName(), String.CASE_INSENSITIVE_ORDER));

		int online = players.size();
		int maxPlayers = server.getMaxPlayers();

		source.sendSuccess(
				() -> Component.literal("§6Online-Spieler: §e" + online + "§7/§e" + maxPlayers),
				false
		);

		// The count header is always sent first, so an empty server shows "0/max" followed by this
		// note.
		if (players.isEmpty()) {
			source.sendSuccess(
					() -> Component.literal("§7Aktuell ist kein Spieler online."),
					false
			);

			return 1;
		}

		for (ServerPlayer player : players) {
			String name = player.getGameProfile().getName();
			// The dimension is shown as its namespaced id, for example minecraft:overworld.
			String dimension = player.level().dimension().location().toString();
			GameType gameType = player.gameMode.getGameModeForPlayer();

			source.sendSuccess(
					() -> Component.literal("§e- " + name + " §7| Modus: §f" + formatGameMode(gameType) + " §7| Welt: §f" + dimension),
					false
			);
		}

		return 1;
	}

	private static int showPlayerInfo(CommandSourceStack source, ServerPlayer target) {
		String name = target.getGameProfile().getName();
		String uuid = target.getUUID().toString();
		String dimension = target.level().dimension().location().toString();
		GameType gameType = target.gameMode.getGameModeForPlayer();

		double x = target.getX();
		double y = target.getY();
		double z = target.getZ();

		float health = target.getHealth();
		float maxHealth = target.getMaxHealth();
		int food = target.getFoodData().getFoodLevel();
		float saturation = target.getFoodData().getSaturationLevel();

		// The frozen flag comes from the moderation manager. mayfly (whether flight is allowed)
		// and flying (whether the player is in the air now) are read straight from the player's
		// abilities.
		boolean frozen = ServerModerationManager.isFrozen(target);
		boolean mayFly = target.getAbilities().mayfly;
		boolean flying = target.getAbilities().flying;

		source.sendSuccess(
				() -> Component.literal("§6Spielerinfo: §e" + name),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7UUID: §f" + uuid),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Welt: §f" + dimension),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Position: §eX " + round(x) + " §eY " + round(y) + " §eZ " + round(z)),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Spielmodus: §f" + formatGameMode(gameType)),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Leben: §c" + round(health) + "§7/§c" + round(maxHealth)),
				false
		);

		// The hunger maximum is written as a fixed 20, not read from the player.
		source.sendSuccess(
				() -> Component.literal("§7Hunger: §6" + food + "§7/§620"),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Sättigung: §e" + round(saturation)),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Eingefroren: " + (frozen ? "§cJa" : "§aNein")),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Fly erlaubt: " + (mayFly ? "§aJa" : "§cNein")),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Fliegt aktuell: " + (flying ? "§aJa" : "§cNein")),
				false
		);

		return 1;
	}

	private static int showOnline(CommandSourceStack source) {
		MinecraftServer server = source.getServer();

		int online = server.getPlayerCount();
		int maxPlayers = server.getMaxPlayers();

		source.sendSuccess(
				() -> Component.literal("§7Online: §e" + online + "§7/§e" + maxPlayers),
				false
		);

		return 1;
	}

	private static int showUptime(CommandSourceStack source) {
		// Clamping at 0 keeps a wall-clock step backwards from producing a negative uptime.
		long uptimeMillis = Math.max(0L, System.currentTimeMillis() - START_TIME_MILLIS);
		String formattedUptime = formatDuration(uptimeMillis);

		source.sendSuccess(
				() -> Component.literal("§7Server-Laufzeit seit Mod-Start: §a" + formattedUptime),
				false
		);

		return 1;
	}

	private static int showPerformance(CommandSourceStack source) {
		MinecraftServer server = source.getServer();

		Runtime runtime = Runtime.getRuntime();

		long maxMemory = runtime.maxMemory();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		// Used memory is the part of the currently reserved heap that is not free.
		long usedMemory = totalMemory - freeMemory;

		double usedMb = bytesToMiB(usedMemory);
		double totalMb = bytesToMiB(totalMemory);
		double maxMb = bytesToMiB(maxMemory);

		// The percentage is measured against the limit, not the reserved total. For example, 512
		// MiB used of a 2048 MiB limit shows 25.00%. A limit of zero or less yields 0 instead of
		// dividing.
		double memoryPercent = maxMemory <= 0L ? 0.0 : (usedMemory * 100.0) / maxMemory;

		int online = server.getPlayerCount();
		int maxPlayers = server.getMaxPlayers();
		int loadedLevels = 0;

		// getAllLevels is only iterated, so the levels are counted by walking them.
		for (ServerLevel ignored : server.getAllLevels()) {
			loadedLevels++;
		}

		// The count is copied into a variable that never changes, because the sendSuccess lambdas
		// can only capture effectively final locals.
		int loadedLevelCount = loadedLevels;

		long uptimeMillis = Math.max(0L, System.currentTimeMillis() - START_TIME_MILLIS);
		String formattedUptime = formatDuration(uptimeMillis);

		source.sendSuccess(
				() -> Component.literal("§6CityGuard Server-Performance:"),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Online-Spieler: §e" + online + "§7/§e" + maxPlayers),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Geladene Server-Welten: §e" + loadedLevelCount),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7RAM genutzt: §e" + round(usedMb) + " MiB §7/ aktuell reserviert §e" + round(totalMb) + " MiB"),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7RAM-Limit: §e" + round(maxMb) + " MiB"),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7RAM-Auslastung: §e" + round(memoryPercent) + "%"),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§7Laufzeit: §a" + formattedUptime),
				false
		);

		return 1;
	}

	private static String formatGameMode(GameType gameType) {
		// Switching on a null enum would throw, so null is handled first. The switch lists every
		// GameType constant and needs no default.
		if (gameType == null) {
			return "Unbekannt";
		}

        return switch (gameType) {
            case SURVIVAL -> "Survival";
            case CREATIVE -> "Creative";
            case ADVENTURE -> "Adventure";
            case SPECTATOR -> "Spectator";
		};

	}

	/**
	 * Partial seconds are dropped, and leading zero units are omitted. For example, 3725000 ms
	 * gives 3725 s, which is 0 days, 1 hour, 125/60 = 2 minutes and 5 seconds, so "1h 2m 5s".
	 * 90061000 ms gives "1d 1h 1m 1s".
	 */
	private static String formatDuration(long millis) {
		long totalSeconds = millis / 1000L;

		long days = totalSeconds / 86400L;
		long hours = (totalSeconds % 86400L) / 3600L;
		// Taking the remainder by 3600 directly already removes whole days as well as whole hours.
		long minutes = (totalSeconds % 3600L) / 60L;
		long seconds = totalSeconds % 60L;

		if (days > 0L) {
			return days + "d " + hours + "h " + minutes + "m " + seconds + "s";
		}

		if (hours > 0L) {
			return hours + "h " + minutes + "m " + seconds + "s";
		}

		if (minutes > 0L) {
			return minutes + "m " + seconds + "s";
		}

		return seconds + "s";
	}

	private static double bytesToMiB(long bytes) {
		// Dividing by 1024 twice yields MiB, so 536870912 bytes becomes 512.0.
		return bytes / 1024.0 / 1024.0;
	}

	private static String round(double value) {
		// Locale.US forces a dot separator whatever the server's locale, so 12.5 prints as
		// "12.50".
		return String.format(Locale.US, "%.2f", value);
	}

	private static String round(float value) {
		return String.format(Locale.US, "%.2f", value);
	}
}

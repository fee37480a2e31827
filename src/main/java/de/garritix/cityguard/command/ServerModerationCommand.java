/*
 * Adds admin subcommands under a "server" literal that freeze, unfreeze or switch flight for one
 * online player, each requiring permission level 3. Each branch resolves the "spieler" argument to
 * a ServerPlayer and passes it to a private handler. The handler changes state through
 * ServerModerationManager and then messages both the target and the sender. Handlers return 1 on
 * success and 0 when nothing changed, which Brigadier uses as the result count.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.garritix.cityguard.server.ServerModerationManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ServerModerationCommand {
	private ServerModerationCommand() {
	}

	/**
	 * The requires check sits on each subcommand literal, so sources below level 3 can neither see
	 * nor run that branch. The fly branch needs an explicit on or off literal after the player.
	 */
	public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
		rootCommand.then(
				Commands.literal("server")

						.then(Commands.literal("freeze")
								.requires(source -> source.hasPermission(3))
								.then(Commands.argument("spieler", EntityArgument.player())
										.executes(context -> freeze(
												context.getSource(),
												EntityArgument.getPlayer(context, "spieler")
										))))

						.then(Commands.literal("unfreeze")
								.requires(source -> source.hasPermission(3))
								.then(Commands.argument("spieler", EntityArgument.player())
										.executes(context -> unfreeze(
												context.getSource(),
												EntityArgument.getPlayer(context, "spieler")
										))))

						.then(Commands.literal("fly")
								.requires(source -> source.hasPermission(3))
								.then(Commands.argument("spieler", EntityArgument.player())
										.then(Commands.literal("on")
												.executes(context -> setFly(
														context.getSource(),
														EntityArgument.getPlayer(context, "spieler"),
														true
												)))
										.then(Commands.literal("off")
												.executes(context -> setFly(
														context.getSource(),
														EntityArgument.getPlayer(context, "spieler"),
														false
												))))
						)
		);
	}

	/**
	 * Unlike unfreeze, this handler checks no prior state before reporting success.
	 */
	private static int freeze(CommandSourceStack source, ServerPlayer target) {
		ServerModerationManager.freeze(target);

		// false puts the notice in the target's chat, not the action bar.
		target.displayClientMessage(
				Component.literal("§cDu wurdest von einem Admin eingefroren."),
				false
		);

		// true also reports the action to other operators and the server log.
		source.sendSuccess(
				() -> Component.literal("§a" + target.getGameProfile().getName() + " wurde eingefroren."),
				true
		);

		return 1;
	}

	private static int unfreeze(CommandSourceStack source, ServerPlayer target) {
		// The manager reports whether the player was frozen. If not, the target is left unnotified
		// and 0 signals failure.
		boolean wasFrozen = ServerModerationManager.unfreeze(target);

		if (!wasFrozen) {
			source.sendFailure(
					Component.literal("§cDieser Spieler war nicht eingefroren.")
			);

			return 0;
		}

		target.displayClientMessage(
				Component.literal("§aDu wurdest freigegeben."),
				false
		);

		source.sendSuccess(
				() -> Component.literal("§a" + target.getGameProfile().getName() + " wurde freigegeben."),
				true
		);

		return 1;
	}

	/**
	 * Fly notices go to the target's action bar (true), while freeze notices go to chat.
	 */
	private static int setFly(CommandSourceStack source, ServerPlayer target, boolean enabled) {
		ServerModerationManager.setFly(target, enabled);

		if (enabled) {
			target.displayClientMessage(
					Component.literal("§aFly wurde aktiviert."),
					true
			);

			source.sendSuccess(
					() -> Component.literal("§aFly für " + target.getGameProfile().getName() + " aktiviert."),
					true
			);
		} else {
			target.displayClientMessage(
					Component.literal("§cFly wurde deaktiviert."),
					true
			);

			source.sendSuccess(
					() -> Component.literal("§aFly für " + target.getGameProfile().getName() + " deaktiviert."),
					true
			);
		}

		return 1;
	}
}

// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack: who runs a command, with which
// permission level and in which level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, int permissionLevel, String textName,
            Component displayName, Entity entity, boolean silent) {
        this.server = server;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.entity = entity;
        this.silent = silent;
    }

    /** The source of a player typing a command. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), player.serverLevel(), player.getServer().getProfilePermissions(player.getGameProfile()),
                player.getGameProfile().getName(), Component.literal(player.getGameProfile().getName()), player, false);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return new CommandSourceStack(server, level, permissionLevel, textName, displayName, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, level, permissionLevel, textName, displayName, entity, true);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        // Only the level is swapped; the game's version also rescales the source position by the
        // two dimensions' coordinate scale, and this stub has no position at all.
        return new CommandSourceStack(server, level, permissionLevel, textName, displayName, entity, silent);
    }

    private CommandSource receiver() {
        return entity != null ? entity : server;
    }

    /** Tells the sender; with allowLogging the other operators see it too, as "[name: text]". */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        if (silent) {
            return;
        }

        Component message = messageSupplier.get();
        receiver().sendSystemMessage(message);
        // Unlike the game, no game rule is consulted here (sendCommandFeedback, logAdminCommands).
        // Operators are chosen by permission level 2 rather than by the operator list. The relayed
        // line is plain "[name: text]" text, not the game's grey italic admin-chat message built
        // from the display name.
        if (allowLogging) {
            Component adminMessage = Component.literal("[" + textName + ": " + message.getString() + "]");
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != entity && player.hasPermissions(2)) {
                    player.sendSystemMessage(adminMessage);
                }
            }
            if (entity != null) {
                server.sendSystemMessage(adminMessage);
            }
        }
    }

    /** Failures are shown red, which the stand-in prints as the colour code §c. */
    public void sendFailure(Component message) {
        if (!silent) {
            receiver().sendSystemMessage(Component.literal("§c" + message.getString()));
        }
    }
}

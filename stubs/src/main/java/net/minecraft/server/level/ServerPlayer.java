// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer (only the members CityGuard and the host call).
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    public boolean setGameMode(GameType gameType) {
        if (!gameMode.changeGameModeForPlayer(gameType)) {
            return false;
        }

        // The game also sets invulnerable for creative and spectator and turns flying on in
        // spectator; this stub leaves invulnerable unchanged and only ever turns flying off.
        getAbilities().mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        getAbilities().flying = getAbilities().flying && getAbilities().mayfly;
        getAbilities().instabuild = gameType == GameType.CREATIVE;
        connection.print("game mode", gameType.getName());
        return true;
    }

    @Override
    public void onUpdateAbilities() {
        connection.print("abilities", "mayfly=" + getAbilities().mayfly + " flying=" + getAbilities().flying);
    }

    /** Moves the player, changing the level if the target is another dimension. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel oldLevel = serverLevel();
        level = newLevel;
        moveTo(x, y, z, yRot, xRot);
        connection.print("position", String.format(java.util.Locale.ROOT, "%s %.2f %.2f %.2f", newLevel.dimension().location(), x, y, z));
        if (oldLevel != newLevel) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.print("chat", message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            connection.send(new ClientboundSetActionBarTextPacket(message));
        } else {
            sendSystemMessage(message);
        }
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }

        if (containerMenu != null) {
            closeContainer();
        }

        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }

        containerMenu = menu;
        connection.print("menu opened", provider.getDisplayName().getString());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            connection.print("menu closed", "");
        }

        super.closeContainer();
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayerGameMode: the player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }

        // Unlike the game, the previous game mode is not kept.
        gameModeForPlayer = gameType;
        return true;
    }
}

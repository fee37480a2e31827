// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: three flat levels whose saved data and clock live
// under <server folder>/world, the player list, the ops' permission levels, the commands and the tick loop. It is no game
// server: there is no network, no terrain and no mobs beyond what the host console makes.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final Path serverDirectory;
    private final Consumer<String> output;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<UUID, Integer> operators = new HashMap<>();
    /**
     * Capped at 20 in this stub, whereas the game takes the cap from max-players in
     * server.properties.
     */
    private final PlayerList playerList = new PlayerList(this, 20);
    private final Commands commands = new Commands();

    public MinecraftServer(Path serverDirectory, Consumer<String> output) {
        this.serverDirectory = serverDirectory;
        this.output = output;
        File world = serverDirectory.resolve("world").toFile();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new File(world, "data"), registries));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new File(world, "DIM-1/data"), registries));
        levels.put(Level.END, new ServerLevel(this, Level.END, new File(world, "DIM1/data"), registries));
        try {
            Path levelDat = world.toPath().resolve("level.dat");
            if (levelDat.toFile().exists()) {
                long time = NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap()).getCompound("Data").getLong("Time");
                levels.values().forEach(level -> level.setGameTime(time));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public Consumer<String> getOutput() {
        return output;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public Commands getCommands() {
        return commands;
    }

    public void setOperator(UUID playerId, int permissionLevel) {
        operators.put(playerId, permissionLevel);
    }

    public int getProfilePermissions(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), 4, "Server", Component.literal("Server"), null, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        output.accept("[Server] " + message.getString());
    }

    /** One server tick: the levels' clocks, the players, then the server tick event. */
    public void tickServer() {
        // Only Post events are posted here, whereas NeoForge also posts ServerTickEvent.Pre and
        // PlayerTickEvent.Pre before each tick's work.
        for (ServerLevel level : levels.values()) {
            level.tickTime();
        }
        for (ServerPlayer player : playerList.getPlayers().toArray(new ServerPlayer[0])) {
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes every level's saved data. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        CompoundTag data = new CompoundTag();
        // level.dat holds only the game time here, whereas the game's level.dat also keeps the
        // world's settings, spawn and rules.
        data.putLong("Time", overworld().getGameTime());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, serverDirectory.resolve("world").resolve("level.dat"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

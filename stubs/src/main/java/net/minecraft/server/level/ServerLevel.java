// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel (only the members CityGuard and the host call).
package net.minecraft.server.level;

import java.io.File;
import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder, HolderLookup.Provider registries) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, registries);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return getSurfaceHeight(x, z);
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    /** Sends the particles to that one player; returns whether they were sent. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // The game also skips players more than 32 blocks from the point, or 512 with
        // longDistance; this stub ignores distance and longDistance.
        if (player.level() != this) {
            return false;
        }

        player.connection.print("particles", String.format(Locale.ROOT, "%s x%d at %.2f %.2f %.2f", particle, count, x, y, z));
        return true;
    }
}

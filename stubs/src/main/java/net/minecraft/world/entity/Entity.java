// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity (only the members CityGuard and the host call).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class Entity implements CommandSource {
    public int tickCount;
    public float fallDistance;
    public boolean hasImpulse;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private double deltaX;
    private double deltaY;
    private double deltaZ;

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaX = x;
        deltaY = y;
        deltaZ = z;
    }

    /** Applies one tick of the current motion. */
    public void tick() {
        tickCount++;
        // The game's base Entity.tick does not apply motion itself; here every tick adds the delta
        // straight to the position, with no collision or drag.
        moveTo(x + deltaX, y + deltaY, z + deltaZ, yRot, xRot);
    }

    /** Nothing burns in the stand-in's world, so there is no fire to put out. */
    public void extinguishFire() {
    }

    @Override
    public void sendSystemMessage(Component message) {
    }
}

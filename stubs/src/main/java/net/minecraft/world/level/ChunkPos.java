// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos (only the members CityGuard calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos chunk && chunk.x == x && chunk.z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level: a flat world whose changed blocks are kept in a
// map (ground: bedrock at -64, stone up to 60, dirt, grass at 63), with its game time and the entities dropped in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    protected static final int GROUND_TOP = 63;

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract MinecraftServer getServer();

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        if (changed != null) {
            return changed;
        }

        int y = pos.getY();
        if (y == -64) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y < -64 || y > GROUND_TOP) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == GROUND_TOP) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return y > 60 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Always stores the state and returns true, and the flags are ignored; the game's setBlock
        // uses the flags for block updates and returns false outside the build height.
        changedBlocks.put(pos, state);
        return true;
    }

    /** The highest y above a solid block in that column (leaves count as air). */
    protected int getSurfaceHeight(int x, int z) {
        int top = changedBlocks.keySet().stream()
                .filter(pos -> pos.getX() == x && pos.getZ() == z)
                .mapToInt(BlockPos::getY)
                .max()
                .orElse(GROUND_TOP);

        for (int y = Math.max(top, GROUND_TOP); y >= -64; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (!state.is(Blocks.AIR) && !state.getBlock().builtInRegistryHolder().key().location().getPath().endsWith("leaves")) {
                return y + 1;
            }
        }
        return -64;
    }

    public boolean addFreshEntity(Entity entity) {
        // Always accepts the entity and returns true; the game's server level refuses an entity
        // that is already removed and returns false.
        entities.add(entity);
        return true;
    }
}

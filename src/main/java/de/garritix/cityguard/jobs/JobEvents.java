/*
 * Pays job rewards for actions on the server. Breaking untracked blocks pays farmer, lumberjack,
 * miner or digger, placing qualifying blocks pays builder, and killing a non-player entity pays
 * hunter. Each handler runs at lowest priority and ignores cancelled events, non-server levels and
 * actors that are not server players. It then hands the job, a money amount and an experience
 * amount to JobManager.reward. Placement records each position through PlacedBlockTracker, and a
 * break at a position the tracker reports as placed clears that record and pays nothing.
 */
package de.garritix.cityguard.jobs;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class JobEvents {
    /**
     * Ores that pay the miner job. getMinerMoney and getMinerExperience pick the tier, and
     * isBuilderBlock excludes these from builder pay.
     */
    private static final Set<Block> MINER_BLOCKS = Set.of(
            Blocks.COAL_ORE,
            Blocks.DEEPSLATE_COAL_ORE,
            Blocks.COPPER_ORE,
            Blocks.DEEPSLATE_COPPER_ORE,
            Blocks.IRON_ORE,
            Blocks.DEEPSLATE_IRON_ORE,
            Blocks.GOLD_ORE,
            Blocks.DEEPSLATE_GOLD_ORE,
            Blocks.REDSTONE_ORE,
            Blocks.DEEPSLATE_REDSTONE_ORE,
            Blocks.LAPIS_ORE,
            Blocks.DEEPSLATE_LAPIS_ORE,
            Blocks.DIAMOND_ORE,
            Blocks.DEEPSLATE_DIAMOND_ORE,
            Blocks.EMERALD_ORE,
            Blocks.DEEPSLATE_EMERALD_ORE,
            Blocks.NETHER_GOLD_ORE,
            Blocks.NETHER_QUARTZ_ORE,
            Blocks.ANCIENT_DEBRIS
    );

    private static final Set<Block> DIGGER_BLOCKS = Set.of(
            Blocks.DIRT,
            Blocks.GRASS_BLOCK,
            Blocks.COARSE_DIRT,
            Blocks.ROOTED_DIRT,
            Blocks.MUD,
            Blocks.CLAY,
            Blocks.SAND,
            Blocks.RED_SAND,
            Blocks.GRAVEL,
            Blocks.SOUL_SAND,
            Blocks.SOUL_SOIL
    );

    /**
     * Lowest priority means other handlers have already run, so a break they cancel is caught by
     * the check below and never paid.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled()) {
            return;
        }

        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        Block block = state.getBlock();

        // Checked before any job match, so a placed ore or log pays nothing when it is broken.
        boolean wasPlaced = PlacedBlockTracker.wasPlayerPlaced(level, pos);

        // Player-placed blocks give no reward when broken
        if (wasPlaced) {
            PlacedBlockTracker.removePlaced(level, pos);
            return;
        }

        // Checks run in a fixed order and the first match returns, so a block matching several
        // groups is paid once. Only CropBlock states at their maximum age count, so an unripe crop
        // pays nothing.
        if (isMatureCrop(state)) {
            JobManager.reward(player, JobType.FARMER, 120L, 2L);
            return;
        }

        if (state.is(BlockTags.LOGS)) {
            JobManager.reward(player, JobType.LUMBERJACK, 150L, 2L);
            return;
        }

        // For example, deepslate diamond ore pays 500 money and 5 experience, while coal ore falls
        // to the defaults of 150 and 2.
        if (MINER_BLOCKS.contains(block)) {
            JobManager.reward(player, JobType.MINER, getMinerMoney(block), getMinerExperience(block));
            return;
        }

        if (DIGGER_BLOCKS.contains(block)) {
            JobManager.reward(player, JobType.DIGGER, 80L, 1L);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = event.getPlacedBlock();

        // The position is recorded before the builder check, so it counts as placed even when no
        // builder reward follows.
        PlacedBlockTracker.markPlaced(level, pos, state);

        if (!PlacedBlockTracker.shouldRewardBuilder(level, pos, state)) {
            return;
        }

        if (isBuilderBlock(state)) {
            JobManager.reward(player, JobType.BUILDER, 60L, 1L);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }

        // The damage source's getEntity gives the responsible attacker rather than the direct one,
        // so a player's arrow kill still pays. Kills by mobs or the environment have no
        // ServerPlayer and pay nothing.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }

        // Killing a player never pays. Only other living entities count.
        if (victim instanceof Player) {
            return;
        }

        JobManager.reward(player, JobType.HUNTER, 250L, 4L);
    }

    private static boolean isMatureCrop(BlockState state) {
        if (state.getBlock() instanceof CropBlock cropBlock) {
            return cropBlock.isMaxAge(state);
        }

        return false;
    }

    /**
     * Logs, crops and every miner or digger block are refused first, so those pay only through
     * break rewards. Anything else counts only if it is tagged mineable with a pickaxe, axe or
     * shovel.
     */
    private static boolean isBuilderBlock(BlockState state) {
        Block block = state.getBlock();

        if (state.is(BlockTags.LOGS)) {
            return false;
        }

        if (block instanceof CropBlock) {
            return false;
        }

        if (MINER_BLOCKS.contains(block) || DIGGER_BLOCKS.contains(block)) {
            return false;
        }

        return state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(BlockTags.MINEABLE_WITH_AXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL);
    }

    private static long getMinerMoney(Block block) {
        if (block == Blocks.DIAMOND_ORE
                || block == Blocks.DEEPSLATE_DIAMOND_ORE
                || block == Blocks.ANCIENT_DEBRIS) {
            return 500L;
        }

        if (block == Blocks.EMERALD_ORE
                || block == Blocks.DEEPSLATE_EMERALD_ORE) {
            return 450L;
        }

        if (block == Blocks.GOLD_ORE
                || block == Blocks.DEEPSLATE_GOLD_ORE
                || block == Blocks.NETHER_GOLD_ORE) {
            return 300L;
        }

        if (block == Blocks.IRON_ORE
                || block == Blocks.DEEPSLATE_IRON_ORE) {
            return 200L;
        }

        return 150L;
    }

    /**
     * Iron has no tier of its own here, so it earns the default 2 experience, like coal, copper,
     * redstone, lapis and quartz.
     */
    private static long getMinerExperience(Block block) {
        if (block == Blocks.DIAMOND_ORE
                || block == Blocks.DEEPSLATE_DIAMOND_ORE
                || block == Blocks.ANCIENT_DEBRIS) {
            return 5L;
        }

        if (block == Blocks.EMERALD_ORE
                || block == Blocks.DEEPSLATE_EMERALD_ORE) {
            return 4L;
        }

        if (block == Blocks.GOLD_ORE
                || block == Blocks.DEEPSLATE_GOLD_ORE
                || block == Blocks.NETHER_GOLD_ORE) {
            return 3L;
        }

        return 2L;
    }
}

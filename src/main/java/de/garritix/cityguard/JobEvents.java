/*
 * Listens to block break, block place and living-death events on the server and turns qualifying
 * ones into job rewards passed to JobManager.reward. Each handler first drops canceled events,
 * non-ServerPlayer actors and players for whom m_7500_ or m_5833_ is true; the block handlers also
 * drop levels that are not a ServerLevel. Each handler then asks JobRewardRegistry for a reward.
 * The place and break handlers share PlacedBlockTrackerSavedData: placing marks a position so that
 * a later break there pays nothing. Placing also counts builder placements per position and stops
 * paying after three.
 */
package de.garritix.cityguard;

import de.garritix.cityguard.jobs.PlacedBlockTrackerSavedData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class JobEvents {
    private static final int MAX_PAID_BUILDER_PLACEMENTS_PER_POSITION = 3;

    /**
     * LOWEST priority makes these handlers run after the others on the bus, so isCanceled already
     * reflects those handlers' decisions.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        /*
         * Von Spielern gesetzte Blöcke geben beim Abbau keine Break-Jobbelohnung;
         * die Markierung der Position wird dabei verbraucht.
         */
        if (event.isCanceled()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockState brokenState = event.getState();
        JobReward reward = JobRewardRegistry.getBreakReward(brokenState);
        // The tracker is only consulted once a break reward exists, so breaking a marked block
        // that has no break reward leaves the tracker untouched.
        if (reward == null) return;

        PlacedBlockTrackerSavedData tracker = PlacedBlockTrackerSavedData.get(level.m_7654_());
        boolean prePlacedByPlayer = tracker.consumeIfPlaced(level, event.getPos());
        if (prePlacedByPlayer) return;

        JobManager.reward(player, reward);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockState placedState = event.getPlacedBlock();

        PlacedBlockTrackerSavedData tracker = PlacedBlockTrackerSavedData.get(level.m_7654_());

        /*
         * Trackbare Blöcke werden als vom Spieler gesetzt markiert.
         * Ab dem vierten Aufbau an derselben Position wird für diese Position nicht mehr bezahlt.
         */
        if (JobRewardRegistry.shouldTrackPlacedBlockForBreakRewards(placedState)) {
            // Marking happens before the place-reward lookup, so a trackable block is marked even
            // when placing it pays nothing.
            tracker.markPlaced(level, event.getPos());
        }

        JobReward reward = JobRewardRegistry.getPlaceReward(placedState);
        if (reward == null) return;

        // Only BUILDER rewards are capped per position; other job types are paid on every
        // placement.
        if (reward.jobType() == JobType.BUILDER) {
            int placements = tracker.incrementAndGetBuilderPlacementCount(
                    level,
                    event.getPos(),
                    placedState,
                    player.m_20148_()
            );

            if (placements > MAX_PAID_BUILDER_PLACEMENTS_PER_POSITION) {
                // Only the first unpaid placement, count 4 with the cap of 3, shows the message;
                // counts 5 and up return silently.
                if (placements == MAX_PAID_BUILDER_PLACEMENTS_PER_POSITION + 1) {
                    player.m_5661_(Component.m_237113_("§cBuilder: Diese Position zahlt für diesen Block nicht mehr."), true);
                }
                return;
            }
        }

        JobManager.reward(player, reward);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Killing another player never pays, even if the registry would return a reward for it.
        if (event.getEntity() instanceof Player) return;

        JobReward reward = JobRewardRegistry.getKillReward(event.getEntity().m_6095_());
        if (reward == null) return;

        JobManager.reward(player, reward);
    }
}

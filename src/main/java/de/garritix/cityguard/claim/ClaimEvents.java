/*
 * Cancels block breaking, block placing and right-clicks on blocks when a server player acts at a
 * position they may not use. Each of the three handlers follows the same path: skip events already
 * canceled, actors that are not server players and levels that are not server levels. It then asks
 * ClaimManager.canPlayerUseChunk about the target block, and on refusal cancels the event and
 * shows the owning team's name. The handlers are instance methods at HIGHEST priority, so they run
 * before lower-priority listeners once an instance is registered on the event bus.
 */
package de.garritix.cityguard.claim;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ClaimEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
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

        BlockPos blockPos = event.getPos();

        // The check uses the block's position, not the player's, so a player standing in their own
        // chunk still cannot break a block just across a claim border.
        if (ClaimManager.canPlayerUseChunk(player, level, blockPos)) {
            return;
        }

        // The claim is looked up again only to name its team in the notice; if it is null,
        // sendProtectionMessage shows nothing, but the event stays canceled.
        ClaimedChunk claim = ClaimsSavedData.get(level.getServer()).getClaim(level, blockPos);

        event.setCanceled(true);

        ClaimManager.sendProtectionMessage(player, claim);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled()) {
            return;
        }

        // Placements by other entities pass unchecked, since only server players are tested.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos blockPos = event.getPos();

        if (ClaimManager.canPlayerUseChunk(player, level, blockPos)) {
            return;
        }

        ClaimedChunk claim = ClaimsSavedData.get(level.getServer()).getClaim(level, blockPos);

        event.setCanceled(true);

        ClaimManager.sendProtectionMessage(player, claim);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos blockPos = event.getPos();

        if (ClaimManager.canPlayerUseChunk(player, level, blockPos)) {
            return;
        }

        ClaimedChunk claim = ClaimsSavedData.get(level.getServer()).getClaim(level, blockPos);

        event.setCanceled(true);
        // Besides canceling, the interaction is reported back as failed.
        event.setCancellationResult(InteractionResult.FAIL);

        ClaimManager.sendProtectionMessage(player, claim);
    }
}

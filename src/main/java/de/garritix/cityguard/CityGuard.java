/*
 * Wires the mod into NeoForge by registering the common config spec and putting this class and the
 * job, bounty and claim event handlers on the game event bus. After each server tick, every online
 * player is passed in turn to the sidebar, claim-particle and claim-enter-message managers. Those
 * managers keep per-player state keyed by UUID. Logout removes it from all three. Respawn and
 * dimension change reset and redraw the sidebar at once and clear the enter-message state, because
 * the player entity or its world has changed. Commands are added each time the game fires its
 * command registration event.
 */
package de.garritix.cityguard;

import com.mojang.logging.LogUtils;

import de.garritix.cityguard.bounty.BountyEvents;
import de.garritix.cityguard.claim.ClaimEnterMessageManager;
import de.garritix.cityguard.claim.ClaimEvents;
import de.garritix.cityguard.claim.ClaimParticleSessionManager;
import de.garritix.cityguard.command.ModCommands;
import de.garritix.cityguard.jobs.JobEvents;
import de.garritix.cityguard.sidebar.BalanceSidebarManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(CityGuard.MODID)
public class CityGuard {
    public static final String MODID = "cityguard";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registering Config.SPEC as COMMON config is what loads every value read through Config,
     * including the bounty minimum used by BountyRules.
     */
    public CityGuard(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Without this registration the @SubscribeEvent methods below would never be called, so
        // there would be no ticking, no sidebar updates and no commands.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new JobEvents());
        NeoForge.EVENT_BUS.register(new BountyEvents());
        NeoForge.EVENT_BUS.register(new ClaimEvents());

        LOGGER.info("CityGuard NeoForge wurde geladen.");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ModCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        // Runs once per tick for each online player, so the cost of the three tick calls grows
        // with the player count.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BalanceSidebarManager.tick(player);
            ClaimParticleSessionManager.tick(player);
            ClaimEnterMessageManager.tick(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The sidebar is drawn only for server-side players, so other entity types are skipped.
        if (event.getEntity() instanceof ServerPlayer player) {
            BalanceSidebarManager.forceUpdate(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Keyed by UUID so each manager can drop its entry for the leaving player without needing
        // the entity itself.
        BalanceSidebarManager.forget(event.getEntity().getUUID());
        ClaimParticleSessionManager.forget(event.getEntity().getUUID());
        ClaimEnterMessageManager.forget(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The cached sidebar state is discarded first, so forceUpdate rebuilds it for the new
            // player entity instead of reusing state from before death.
            BalanceSidebarManager.reset(player.getUUID());
            BalanceSidebarManager.forceUpdate(player);
            ClaimEnterMessageManager.forget(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Same reset-then-redraw sequence as on respawn, because the player now lives in a
            // different level.
            BalanceSidebarManager.reset(player.getUUID());
            BalanceSidebarManager.forceUpdate(player);
            ClaimEnterMessageManager.forget(player.getUUID());
        }
    }
}

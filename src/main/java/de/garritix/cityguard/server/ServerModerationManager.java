/*
 * Handles admin freeze and fly toggles for players. Freeze records live in ServerAdminSavedData
 * keyed by the player's UUID: freeze stores one, applies heavy effects and zeroes motion, and
 * unfreeze removes the record and the effects. tickFrozenPlayer, called from
 * ServerModerationEvents after each player tick, treats a missing stored position as not frozen;
 * otherwise it zeroes motion every tick, refreshes the effects every 20 ticks and teleports the
 * player back through a command when they move away or change dimension.
 */
package de.garritix.cityguard.server;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

public final class ServerModerationManager {
    private ServerModerationManager() {
    }

    /**
     * A player with no server counts as not frozen.
     */
    public static boolean isFrozen(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return false;
        }

        return ServerAdminSavedData.get(player.getServer()).isFrozen(player.getUUID());
    }

    public static void freeze(ServerPlayer target) {
        if (target == null || target.getServer() == null) {
            return;
        }

        ServerAdminSavedData.get(target.getServer()).freeze(target);
        applyFreezeEffects(target);
        stopMovement(target);
    }

    /**
     * The three effects are removed even when no freeze record existed, including any from other
     * sources; the result only tells whether the stored data removed a record.
     */
    public static boolean unfreeze(ServerPlayer target) {
        if (target == null || target.getServer() == null) {
            return false;
        }

        boolean removed = ServerAdminSavedData.get(target.getServer()).unfreeze(target.getUUID());
        removeFreezeEffects(target);
        return removed;
    }

    public static void tickFrozenPlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        ServerAdminSavedData data = ServerAdminSavedData.get(player.getServer());
        ServerAdminSavedData.FrozenPosition position = data.getFrozenPosition(player.getUUID());
        if (position == null) {
            return;
        }

        // Motion is zeroed on every tick before the position check, so most drift never reaches
        // the teleport threshold.
        stopMovement(player);

        // The effects last 80 ticks, so renewing them every 20 ticks of the player's own counter
        // keeps them from running out.
        if (player.tickCount % 20 == 0) {
            applyFreezeEffects(player);
        }

        String currentDimension = player.level().dimension().location().toString();
        boolean wrongDimension = !currentDimension.equals(position.dimension());
        double dx = player.getX() - position.x();
        double dy = player.getY() - position.y();
        double dz = player.getZ() - position.z();
        // Squared distance avoids a square root: drifting 0.1 on x and 0.2 on y gives 0.01 + 0.04
        // = 0.05, which is above 0.04 and triggers a teleport.
        double distanceSquared = dx * dx + dy * dy + dz * dz;

        // Pull the player back once they drift more than 0.2 blocks or change dimension
        if (wrongDimension || distanceSquared > 0.04D) {
            teleportToFrozenPosition(player.getServer(), player, position);
        }
    }

    /**
     * Enabling grants flight and starts flying at once; disabling in creative or spectator keeps
     * mayfly and leaves current flying untouched, while other modes lose both. Each branch ends
     * with onUpdateAbilities so the client gets the new abilities.
     */
    public static void setFly(ServerPlayer target, boolean enabled) {
        if (target == null) {
            return;
        }

        if (enabled) {
            target.getAbilities().mayfly = true;
            target.getAbilities().flying = true;
            target.onUpdateAbilities();
            return;
        }

        if (isCreativeOrSpectator(target)) {
            target.getAbilities().mayfly = true;
            target.onUpdateAbilities();
            return;
        }

        target.getAbilities().flying = false;
        target.getAbilities().mayfly = false;
        target.onUpdateAbilities();
    }

    private static boolean isCreativeOrSpectator(ServerPlayer player) {
        GameType gameType = player.gameMode.getGameModeForPlayer();
        return gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
    }

    private static void applyFreezeEffects(ServerPlayer player) {
        // Each effect runs 80 ticks at amplifier 255, and the three false flags hide the ambient
        // look, the particles and the icon.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 255, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 80, 255, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 255, false, false, false));
    }

    private static void removeFreezeEffects(ServerPlayer player) {
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.removeEffect(MobEffects.WEAKNESS);
    }

    /**
     * Resetting fallDistance stops fall damage from building up while the player is held, and
     * hasImpulse makes the server send the zeroed velocity to the client.
     */
    private static void stopMovement(ServerPlayer player) {
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.fallDistance = 0.0F;
        player.hasImpulse = true;
    }

    /**
     * Teleports by running "execute in <dimension> run tp <name> x y z yaw pitch" at permission
     * level 4 with output suppressed, targeting the player by profile name.
     */
    private static void teleportToFrozenPosition(MinecraftServer server, ServerPlayer player, ServerAdminSavedData.FrozenPosition position) {
        if (server == null || player == null || position == null) {
            return;
        }

        String command = "execute in " + position.dimension()
                + " run tp " + player.getGameProfile().getName()
                + " " + formatDouble(position.x())
                + " " + formatDouble(position.y())
                + " " + formatDouble(position.z())
                + " " + formatFloat(position.yaw())
                + " " + formatFloat(position.pitch());

        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withPermission(4).withSuppressedOutput(),
                command
        );
    }

    /**
     * Locale.US forces a dot as the decimal separator, because a locale that uses a comma would
     * give "10,500", which is not a valid command coordinate; positions keep three decimals and
     * rotations two.
     */
    private static String formatDouble(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    private static String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

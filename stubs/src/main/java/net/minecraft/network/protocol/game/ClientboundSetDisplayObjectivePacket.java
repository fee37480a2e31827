// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.network.protocol.Packet;

/**
 * Holds the slot and name only, with no stream codec or client handling as in the game's packet.
 */
public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, String objectiveName) implements Packet<ClientGamePacketListener> {
    public ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) {
        this(slot, objective == null ? "" : objective.getName());
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundResetScorePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Holds the fields only, with no stream codec or client handling as in the game's packet.
 */
public record ClientboundResetScorePacket(String owner, String objectiveName) implements Packet<ClientGamePacketListener> {
}

// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetScorePacket.
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.protocol.Packet;

/**
 * Fields only, with no stream codec or client handling as in the game's packet.
 */
public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display, Optional<NumberFormat> numberFormat) implements Packet<ClientGamePacketListener> {
}

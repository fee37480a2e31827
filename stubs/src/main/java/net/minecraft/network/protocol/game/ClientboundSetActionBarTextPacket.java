// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Fields only: the game's packet also encodes itself and is handled by the client.
 */
public record ClientboundSetActionBarTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}

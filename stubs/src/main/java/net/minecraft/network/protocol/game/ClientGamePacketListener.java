// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientGamePacketListener: the client side of the game packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}

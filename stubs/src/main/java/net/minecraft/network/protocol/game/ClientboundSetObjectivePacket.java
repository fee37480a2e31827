// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetObjectivePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

public class ClientboundSetObjectivePacket implements Packet<ClientGamePacketListener> {
    public static final int METHOD_ADD = 0;
    public static final int METHOD_REMOVE = 1;
    public static final int METHOD_CHANGE = 2;

    private final String objectiveName;
    private final Component displayName;
    private final int method;

    /**
     * Keeps no render type or number format, whereas the game's packet carries both from the
     * objective.
     */
    public ClientboundSetObjectivePacket(Objective objective, int method) {
        this.objectiveName = objective.getName();
        this.displayName = objective.getDisplayName();
        this.method = method;
    }

    public String getObjectiveName() {
        return objectiveName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public int getMethod() {
        return method;
    }
}

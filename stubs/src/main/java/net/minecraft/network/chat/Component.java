// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component (only the members CityGuard calls).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}

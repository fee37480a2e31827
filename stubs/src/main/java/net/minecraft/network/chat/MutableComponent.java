// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent: plain text with its appended siblings.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) {
        // A null text gives empty text here, whereas the game's Component.literal throws on null.
        this.text = new StringBuilder(text == null ? "" : text);
    }

    public MutableComponent append(Component sibling) {
        text.append(sibling.getString());
        return this;
    }

    public MutableComponent append(String sibling) {
        text.append(sibling);
        return this;
    }

    @Override
    public String getString() {
        return text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.numbers.BlankFormat: shows no number.
package net.minecraft.network.chat.numbers;

public final class BlankFormat implements NumberFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();

    private BlankFormat() {
    }

    @Override
    public String format(int number) {
        return "";
    }
}

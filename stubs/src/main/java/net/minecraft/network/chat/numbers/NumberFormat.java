// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.numbers.NumberFormat: how a score's number is shown.
package net.minecraft.network.chat.numbers;

public interface NumberFormat {
    String format(int number);
}

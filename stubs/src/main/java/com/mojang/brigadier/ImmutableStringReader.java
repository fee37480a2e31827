// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader (as used by Minecraft 1.21.1).
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getRemainingLength();

    int getTotalLength();

    int getCursor();

    String getRead();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();

    char peek(int offset);
}

// Stand-in for Brigadier's com.mojang.brigadier.Message (as used by Minecraft 1.21.1).
package com.mojang.brigadier;

public interface Message {
    String getString();
}

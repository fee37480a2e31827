// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSource: whoever receives a command's feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}

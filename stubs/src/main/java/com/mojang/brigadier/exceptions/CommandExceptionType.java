// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType (as used by Minecraft 1.21.1).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

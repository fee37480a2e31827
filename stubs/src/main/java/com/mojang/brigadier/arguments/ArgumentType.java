// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType (as used by Minecraft 1.21.1; suggestions/examples omitted).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Source-aware parse; by default ignores the source. */
    default <S> T parse(StringReader reader, S source) throws CommandSyntaxException {
        return parse(reader);
    }
}

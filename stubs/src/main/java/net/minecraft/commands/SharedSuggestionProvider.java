// Stand-in for Minecraft 1.21.1's net.minecraft.commands.SharedSuggestionProvider (only the suggest overload CityGuard calls).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** Suggests every candidate that starts with what has been typed so far (case-insensitive). */
    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        // Candidates match only when they begin with the typed text. The game also matches at the
        // start of each part after a separator such as '_'.
        candidates.filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }
}

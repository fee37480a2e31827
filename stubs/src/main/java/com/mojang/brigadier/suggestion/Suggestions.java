// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (as used by Minecraft 1.21.1).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Deduplicates and sorts the suggestions (case-insensitively by text); the range spans all of them. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        // The command argument is ignored: each suggestion keeps its own range and text, whereas
        // Brigadier first widens every suggestion to the shared range by filling in text from the
        // command and only then removes duplicates and sorts.
        List<Suggestion> sorted = new ArrayList<>(new LinkedHashSet<>(suggestions));
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        StringRange range = sorted.get(0).getRange();
        for (Suggestion suggestion : sorted) {
            range = StringRange.encompassing(range, suggestion.getRange());
        }
        return new Suggestions(range, sorted);
    }

    @Override
    public String toString() {
        return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}";
    }
}

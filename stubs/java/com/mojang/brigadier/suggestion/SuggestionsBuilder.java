// Stand-in for Brigadier's SuggestionsBuilder: collects candidates for the input from a start position on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final Set<String> texts = new LinkedHashSet<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    /** The part of the input being completed. */
    public String getRemaining() {
        return remaining;
    }

    /** Adds a candidate, unless it is exactly what has been typed already. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining))
            texts.add(text);
        return this;
    }

    /** The candidates, without repeats, sorted ignoring case. */
    public Suggestions build() {
        List<String> sorted = new ArrayList<>(texts);
        sorted.sort(String::compareToIgnoreCase);
        List<Suggestion> list = new ArrayList<>();
        for (String text : sorted)
            list.add(new Suggestion(text));
        return new Suggestions(list);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}

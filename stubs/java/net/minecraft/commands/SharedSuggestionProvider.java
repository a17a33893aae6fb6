// Stand-in for Minecraft's SharedSuggestionProvider: suggesting from a list of candidates.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts, ignoring case, with the text being completed. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Prefix only; Minecraft also matches after any underscore.
        for (String candidate : candidates)
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed))
                builder.suggest(candidate);
        return builder.buildFuture();
    }
}

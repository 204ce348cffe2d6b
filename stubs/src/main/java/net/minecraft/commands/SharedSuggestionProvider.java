// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.SharedSuggestionProvider): plain state, no game mechanics.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    boolean hasPermission(int level);

    /** True when the input matches the candidate from its start or from just after a '.', '_' or ':'. */
    static boolean matchesSubStr(String input, String candidate) {
        // Vanilla splits only at '.' and '_'. The ':' break is extra in this stub, so "stone"
        // matches "minecraft:stone": i jumps to the colon at 9, then 10 starts the match. Vanilla
        // returns false for that pair.
        for (int i = 0; !candidate.startsWith(input, i); i++) {
            int dot = candidate.indexOf('.', i), underscore = candidate.indexOf('_', i), colon = candidate.indexOf(':', i);
            int next = Integer.MAX_VALUE;
            for (int at : new int[] { dot, underscore, colon }) if (at >= 0) next = Math.min(next, at);
            if (next == Integer.MAX_VALUE) return false;
            i = next;
        }
        return true;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : strings) if (matchesSubStr(remaining, value.toLowerCase(Locale.ROOT))) builder.suggest(value);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        strings.filter(value -> matchesSubStr(remaining, value.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : strings) if (matchesSubStr(remaining, value.toLowerCase(Locale.ROOT))) builder.suggest(value);
        return builder.buildFuture();
    }
}

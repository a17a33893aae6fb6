// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses, runs and completes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** The source is taken for the shape of the API; no node here checks it (nothing uses requires). */
    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), List.of(), Map.of());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        StringReader reader = parse.reader;
        if (reader.canRead()) {
            if (parse.exceptions.size() == 1)
                throw parse.exceptions.values().iterator().next();
            if (parse.nodes.isEmpty())
                throw new CommandSyntaxException("Unknown command", input, reader.getCursor());
            throw new CommandSyntaxException("Incorrect argument for command", input, reader.getCursor());
        }
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1).node().getCommand();
        if (command == null)
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        return command.run(new CommandContext<>(parse.arguments));
    }

    /** Suggestions for the word the input ends in (or the next word, after a trailing space). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.reader.getString();
        int cursor = input.length();
        CommandNode<S> parent = root;
        int start = 0;
        List<ParseResults.ParsedNode<S>> nodes = parse.nodes;
        if (!nodes.isEmpty()) {
            ParseResults.ParsedNode<S> last = nodes.get(nodes.size() - 1);
            if (last.end() < cursor) {
                // The last matched word is complete: suggest what may follow it.
                parent = last.node();
                start = last.end() + 1;
            } else {
                // The cursor is still inside the last matched word: suggest its alternatives.
                parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2).node() : root;
                start = last.start();
            }
        }

        CommandContext<S> context = new CommandContext<>(parse.arguments);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot suggest anything adds nothing.
            }
        }
        int from = start;
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            SuggestionsBuilder merged = new SuggestionsBuilder(input, from);
            for (CompletableFuture<Suggestions> future : futures)
                for (Suggestion suggestion : future.join().getList())
                    merged.suggest(suggestion.getText());
            return merged.build();
        });
    }

    /**
     * Tries the children of {@code node} at the reader's cursor and returns the best outcome: the one that
     * read the most of the input without errors. If no child matches, returns what was matched so far together
     * with the children's errors.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, List<ParseResults.ParsedNode<S>> nodes,
                                       Map<String, Object> arguments) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int start = original.getCursor();
        for (CommandNode<S> child : relevantChildren(node, original)) {
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != SEPARATOR)
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<ParseResults.ParsedNode<S>> childNodes = new ArrayList<>(nodes);
            childNodes.add(new ParseResults.ParsedNode<>(child, start, reader.getCursor()));
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, childNodes, childArguments);
            } else {
                result = new ParseResults<>(childNodes, childArguments, reader, Map.of());
            }
            if (best == null || isBetter(result, best))
                best = result;
        }
        return best != null ? best : new ParseResults<>(nodes, arguments, original, errors);
    }

    private static boolean isBetter(ParseResults<?> a, ParseResults<?> b) {
        if (a.reader.canRead() != b.reader.canRead())
            return !a.reader.canRead();
        if (a.exceptions.isEmpty() != b.exceptions.isEmpty())
            return a.exceptions.isEmpty();
        return a.reader.getCursor() > b.reader.getCursor();
    }

    /** The literal child named by the next word, if any; otherwise all argument children. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(SEPARATOR);
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<?>) {
                if (child.getName().equals(word))
                    return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }
}

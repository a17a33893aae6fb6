// Stand-in for Brigadier's CommandNode: a node of the command tree with its children and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    /** Reads this node's word at the reader's cursor, storing any argument value under its name. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds a child; a child with the same name as an existing one is merged into it. */
    public void addChild(CommandNode<S> node) {
        // Brigadier throws when a RootCommandNode is added as a child; this stub accepts it.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null)
            existing.command = node.command;
        for (CommandNode<S> grandchild : node.getChildren())
            existing.addChild(grandchild);
    }
}

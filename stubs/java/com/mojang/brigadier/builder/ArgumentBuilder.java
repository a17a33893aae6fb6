// Stand-in for Brigadier's ArgumentBuilder: the fluent builder shared by literal and argument nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final List<CommandNode<S>> children = new ArrayList<>();
    Command<S> command;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /**
     * Unlike Brigadier's, this builder has no requires, redirect or fork.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Hangs the children given through then() below a freshly built node. */
    <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : children)
            node.addChild(child);
        return node;
    }
}

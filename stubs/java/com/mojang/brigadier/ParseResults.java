// Stand-in for Brigadier's ParseResults: how far CommandDispatcher.parse got through a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /** A node that matched, with the part of the input it took. */
    record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    final List<ParsedNode<S>> nodes;
    final Map<String, Object> arguments;
    final StringReader reader;
    final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(List<ParsedNode<S>> nodes, Map<String, Object> arguments, StringReader reader,
                 Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.nodes = nodes;
        this.arguments = arguments;
        this.reader = reader;
        this.exceptions = exceptions;
    }
}

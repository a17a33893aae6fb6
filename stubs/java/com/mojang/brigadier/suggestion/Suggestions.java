// Stand-in for Brigadier's Suggestions: the completion candidates for one word of a command line.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }
}

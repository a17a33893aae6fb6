// Stand-in for Brigadier's CommandSyntaxException: why a command line could not be parsed or run, and where.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The reason, followed by the input up to the failing position, e.g. "... at position 18: ...analyze <--[HERE]". */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (input == null || cursor < 0)
            return message;
        int position = Math.min(cursor, input.length());
        int from = Math.max(0, position - CONTEXT_AMOUNT);
        return message + " at position " + position + ": " + (from > 0 ? "..." : "")
                + input.substring(from, position) + "<--[HERE]";
    }
}

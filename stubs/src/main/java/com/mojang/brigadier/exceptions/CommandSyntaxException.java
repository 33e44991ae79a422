// Stand-in for Brigadier's CommandSyntaxException: written from the mod's calls, only what they use.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at {@code cursor} in the command line {@code input}. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by the position and the line up to it when they are known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message;
        }
        return message + " at position " + cursor + ": "
                + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }

    public String getRawMessage() {
        return message;
    }

    /** The position in the line, or -1 when the error has none. */
    public int getCursor() {
        return cursor;
    }
}

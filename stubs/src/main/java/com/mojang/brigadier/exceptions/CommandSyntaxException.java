// Stand-in for Brigadier's CommandSyntaxException: only the members this project calls.
package com.mojang.brigadier.exceptions;

/** A command line that could not be parsed or run; its message is the error line shown to the source. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public int getCursor() {
        return cursor;
    }

    /** The raw message followed by where in the line it went wrong, e.g. "... at position 8: ...ecial_tpa<--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int at = Math.min(cursor, input.length());
        String before = at > 10 ? "..." + input.substring(at - 10, at) : input.substring(0, at);
        return rawMessage + " at position " + at + ": " + before + "<--[HERE]";
    }
}

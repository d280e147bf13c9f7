// Stand-in for Brigadier's CommandDispatcher: only the members this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree; parses a line against it and runs the command the line ends on. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses {@code input} (without a leading slash) and runs its command for {@code source}; returns the
     * command's result. An unknown command, a node the source may not use, or a bad argument throws with an
     * error line saying which.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Errors errors = new Errors(input);
        Match<S> match = walk(root, reader, source, new HashMap<>(), errors, true);
        if (match == null) {
            throw errors.best();
        }
        return match.node.getCommand().run(new CommandContext<>(source, match.arguments));
    }

    /**
     * Tries each child of {@code node} at the reader's cursor, depth first. Returns the node where the line
     * ends (with a command, if {@code needCommand}) and the argument values on the way, or null after
     * offering what went wrong to {@code errors}.
     */
    private Match<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                          Errors errors, boolean needCommand) {
        int start = reader.getCursor();
        if (node.getChildren().isEmpty()) {
            errors.offer("Incorrect argument for command", start, 0, start);
            return null;
        }
        int wordEnd = reader.getString().indexOf(' ', start);
        if (wordEnd < 0) {
            wordEnd = reader.getString().length();
        }
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    errors.offer("Expected whitespace to end one argument, but found trailing data", reader.getCursor(), 2, reader.getCursor());
                    continue;
                }
            } catch (CommandSyntaxException e) {
                if (child instanceof LiteralCommandNode) {
                    errors.offer("Unknown or incomplete command", start, 0, wordEnd);
                } else {
                    int at = e.getCursor() < 0 ? start : e.getCursor();
                    errors.offer(e.getRawMessage(), at, 2, at);
                }
                continue;
            }
            if (!child.canUse(source)) {
                errors.offer("You do not have permission to use this command", start, 1, reader.getCursor());
                continue;
            }
            Map<String, Object> childArguments = arguments;
            if (child instanceof ArgumentCommandNode) {
                childArguments = new HashMap<>(arguments);
                childArguments.put(child.getName(), value);
            }
            if (!reader.canRead()) {
                if (!needCommand || child.getCommand() != null) {
                    return new Match<>(child, childArguments);
                }
                errors.offer("Unknown or incomplete command", reader.getCursor(), 0, reader.getCursor());
                continue;
            }
            reader.skip();
            Match<S> match = walk(child, reader, source, childArguments, errors, needCommand);
            if (match != null) {
                return match;
            }
        }
        reader.setCursor(start);
        return null;
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    /**
     * Keeps the error that got furthest into the line; at the same place a bad argument beats a permission beats
     * "unknown". Each error is shown pointing at {@code shown} (e.g. the end of an unknown word).
     */
    private static final class Errors {
        private final String input;
        private String message = "Unknown or incomplete command";
        private int cursor;
        private int priority = -1;
        private int shown;

        Errors(String input) {
            this.input = input;
        }

        void offer(String message, int cursor, int priority, int shown) {
            if (cursor > this.cursor || (cursor == this.cursor && priority > this.priority)) {
                this.message = message;
                this.cursor = cursor;
                this.priority = priority;
                this.shown = shown;
            }
        }

        CommandSyntaxException best() {
            return new CommandSyntaxException(message, input, shown);
        }
    }
}

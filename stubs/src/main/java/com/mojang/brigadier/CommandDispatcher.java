// Stand-in for Brigadier's CommandDispatcher: written from the mod's calls, only what they use.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs command lines against it. The tree is walked with backtracking:
 * at each node the children are tried (literals, then arguments in registration order, as Brigadier
 * breaks a tie between arguments that both read the rest of the line) and the first branch that
 * consumes the whole line at a node with a command wins.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    /** Adds the literal's tree under the root; a literal registered twice is merged. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        CommandNode<S> found = parse(root, reader, source, arguments, error);
        if (found == null) {
            throw error[0];
        }
        return found.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Parses from just after {@code node}'s own text. Returns the node whose command should run, or
     * null with the furthest error seen kept in {@code error[0]}.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> arguments, CommandSyntaxException[] error) {
        String input = reader.getString();
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return node;
            }
            fail(error, new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor()));
            return null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                fail(error, new CommandSyntaxException("Expected a space after the argument", input, reader.getCursor()));
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparingInt(CommandDispatcher::order));
        for (CommandNode<S> child : children) {
            if (!child.getRequirement().test(source)) continue;
            reader.setCursor(start);
            if (child.isLiteral()) {
                String name = child.getName();
                int end = start + name.length();
                if (!input.startsWith(name, start) || (end < input.length() && input.charAt(end) != ' ')) continue;
                reader.setCursor(end);
            } else {
                try {
                    arguments.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    fail(error, e.getCursor() < 0 ? new CommandSyntaxException(e.getRawMessage(), input, start) : e);
                    continue;
                }
            }
            CommandNode<S> found = parse(child, reader, source, arguments, error);
            if (found != null) {
                return found;
            }
            if (!child.isLiteral()) {
                arguments.remove(child.getName());
            }
        }
        String message = node == root ? "Unknown or incomplete command" : "Incorrect argument for command";
        fail(error, new CommandSyntaxException(message, input, start));
        return null;
    }

    private static int order(CommandNode<?> node) {
        return node.isLiteral() ? 0 : 1;
    }

    // Keeps the error that got furthest into the line; the first one wins a tie.
    private static void fail(CommandSyntaxException[] error, CommandSyntaxException e) {
        if (error[0] == null || e.getCursor() > error[0].getCursor()) {
            error[0] = e;
        }
    }
}

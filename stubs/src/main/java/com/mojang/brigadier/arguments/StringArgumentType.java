// Stand-in for Brigadier's StringArgumentType: written from the mod's calls, only what they use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType(false);
    private static final StringArgumentType GREEDY = new StringArgumentType(true);

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word: the characters up to the next space. */
    public static StringArgumentType word() {
        return WORD;
    }

    /** The rest of the line, spaces included. */
    public static StringArgumentType greedyString() {
        return GREEDY;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value;
        if (greedy) {
            value = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            value = reader.readUnquotedString();
        }
        if (value.isEmpty()) {
            throw new CommandSyntaxException(greedy ? "Expected text" : "Expected a word", reader.getString(), start);
        }
        return value;
    }
}

// Stand-in for Brigadier's LongArgumentType: written from the mod's calls, only what they use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private static final LongArgumentType LONG = new LongArgumentType();

    private LongArgumentType() {
    }

    public static LongArgumentType longArg() {
        return LONG;
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        // Unlike Brigadier's parse, there is no minimum or maximum check, which the full-range
        // longArg() makes moot.
        return reader.readLong();
    }
}

// Stand-in for Brigadier's CommandContext: written from the mod's calls, only what they use.
package com.mojang.brigadier.context;

import java.util.Map;

/** What a command sees when it runs: the source, the line and the arguments parsed on its path. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No argument '" + name + "' on this command");
        }
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getName()
                    + ", not a " + clazz.getName());
        }
        return clazz.cast(value);
    }
}

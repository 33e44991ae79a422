/*
 * Builds a Brigadier command tree from CommandRegistrationContext calls by keeping a stack of open
 * builders whose top is the node that new children attach to. literal pushes a new node, runs the
 * callback so that nested literal and stringArgument calls attach beneath it, then pops the node
 * and attaches it to its parent. stringArgument attaches a greedy string leaf directly to the
 * current top. The stack is shared, unsynchronized state, and argument handlers reach the command
 * source through the Actor record.
 */
package net.allalia.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import net.allalia.api.ext.CommandRegistrationContext;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Translates {@link CommandRegistrationContext} into Brigadier tree building.
 */
final class CommandRegistrationBridge implements CommandRegistrationContext {
    /**
     * The bottom element is the root passed to the constructor, and literal only pops what it
     * pushed, so peek() in literal and stringArgument always finds a parent.
     */
    private final Deque<ArgumentBuilder<class_2168, ?>> stack = new ArrayDeque<>();

    CommandRegistrationBridge(LiteralArgumentBuilder<class_2168> root) {
        this.stack.push(root);
    }

    @Override
    public void literal(String name, Runnable registerChildren) {
        final LiteralArgumentBuilder<class_2168> literal = class_2170.method_9247(name);
        this.stack.push(literal);
        // The try/finally restores the stack top to the parent even when the callback throws, and
        // the literal is still attached in that case.
        try {
            if (registerChildren != null) {
                registerChildren.run();
            }
        } finally {
            // If the branch has no children, make it an executable leaf.
            this.stack.pop();
            if (literal.getArguments().isEmpty()) {
                literal.executes(ctx -> 1);
            }
            // After the pop, the top is the enclosing node, so the literal is attached to its
            // parent only once its own children are in place.
            this.stack.peek().then(literal);
        }
    }

    @Override
    public void stringArgument(String argumentName, StringArgumentHandler handler) {
        // greedyString consumes the rest of the input, so nothing can follow this argument; the
        // executes lambda reads the value under the same name it was registered with.
        final RequiredArgumentBuilder<class_2168, String> argument =
                class_2170.method_9244(argumentName, StringArgumentType.greedyString())
                        .executes(ctx -> {
                            final String value = StringArgumentType.getString(ctx, argumentName);
                            return handler.run(new Actor(ctx.getSource()), value);
                        });
        this.stack.peek().then(argument);
    }

    /**
     * Adapts the command source to CommandActor: playerId is null unless method_9228 returns a
     * class_3222, and sendFeedback sends an empty literal text for a null message.
     */
    private record Actor(class_2168 source) implements CommandActor {
        @Override
        public UUID playerId() {
            return this.source.method_9228() instanceof class_3222 player ? player.method_5667() : null;
        }

        @Override
        public String name() {
            return this.source.method_9214();
        }

        @Override
        public void sendFeedback(String message) {
            this.source.method_9226(() -> class_2561.method_43470(message == null ? "" : message), false);
        }
    }
}

// Stand-in for Brigadier's ArgumentBuilder: written from the mod's calls, only what they use.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Builds one node of the tree; {@code then} builds the child at once, so add its children first. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    protected abstract CommandNode<S> createNode(Command<S> command, Predicate<S> requirement);

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** The child nodes added so far. */
    public Collection<CommandNode<S>> getArguments() {
        return arguments;
    }

    public CommandNode<S> build() {
        CommandNode<S> node = createNode(command, requirement);
        for (CommandNode<S> argument : arguments) {
            node.addChild(argument);
        }
        return node;
    }
}

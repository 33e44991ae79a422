// Stand-in for Brigadier's command tree node: written from the mod's calls, only what they use.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** One node of the tree: a literal word when {@code type} is null, else a typed argument. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestionsProvider;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                       SuggestionProvider<S> suggestionsProvider) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestionsProvider = suggestionsProvider;
    }

    /** Adds a child; a child of the same kind and name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            if (child.name.equals(node.name) && child.isLiteral() == node.isLiteral()) {
                if (node.command != null) {
                    child.command = node.command;
                }
                for (CommandNode<S> grandchild : node.children) {
                    child.addChild(grandchild);
                }
                return;
            }
        }
        children.add(node);
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public SuggestionProvider<S> getSuggestionsProvider() {
        return suggestionsProvider;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children;
    }
}

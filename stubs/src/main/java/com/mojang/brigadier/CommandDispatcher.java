// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (as used by Minecraft 1.21.1; only the members needed).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Adds the literal to the root; an existing literal of the same name is merged into. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Brigadier's dispatcher also reports each command's success or failure to its result
     * consumer; this stub has no consumer and only returns the summed results, or the count of
     * successes when forked.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getRange().isEmpty()) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            }
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }

        List<CommandContext<S>> contexts = List.of(parse.getContext().build(reader.getString()));
        boolean forked = false;
        boolean foundCommand = false;
        int result = 0;
        int successes = 0;
        while (!contexts.isEmpty()) {
            List<CommandContext<S>> next = new ArrayList<>();
            for (CommandContext<S> context : contexts) {
                CommandContext<S> child = context.getChild();
                if (child != null) {
                    // The context ends in a redirect: continue with the child, source(s) given by the modifier.
                    forked |= context.isForked();
                    if (!child.hasNodes()) {
                        continue;
                    }
                    foundCommand = true;
                    RedirectModifier<S> modifier = context.getRedirectModifier();
                    if (modifier == null) {
                        next.add(child.copyFor(context.getSource()));
                        continue;
                    }
                    try {
                        for (S source : modifier.apply(context)) {
                            next.add(child.copyFor(source));
                        }
                    } catch (CommandSyntaxException e) {
                        if (!forked) {
                            throw e;
                        }
                    }
                } else if (context.getCommand() != null) {
                    foundCommand = true;
                    try {
                        result += context.getCommand().run(context);
                        successes++;
                    } catch (CommandSyntaxException e) {
                        if (!forked) {
                            throw e;
                        }
                    }
                }
            }
            contexts = next;
        }
        if (!foundCommand) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        }
        return forked ? successes : result;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();

        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                try {
                    child.parse(reader, context);
                } catch (RuntimeException e) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException().createWithContext(reader, e.getMessage());
                }
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }

            context.withCommand(child.getCommand());
            CommandNode<S> redirect = child.getRedirect();
            if (reader.canRead(redirect == null ? 2 : 1)) {
                reader.skip();
                if (redirect != null) {
                    CommandContextBuilder<S> childContext = new CommandContextBuilder<>(this, source, redirect, reader.getCursor());
                    ParseResults<S> parse = parseNodes(redirect, reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Collections.emptyMap()));
            }
        }

        if (!potentials.isEmpty()) {
            // Prefer a parse that consumed all input, then one without errors; first registered wins ties.
            return potentials.stream()
                    .min(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                            .thenComparing(p -> !p.getExceptions().isEmpty()))
                    .get();
        }
        originalReader.setCursor(cursor);
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }
}

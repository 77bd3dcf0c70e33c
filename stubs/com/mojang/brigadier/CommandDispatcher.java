// Stand-in for Brigadier's CommandDispatcher: walks a typed line word by word down the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input.split(" ", -1), source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Suggests for the last word of the input, from the children of the node the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.split(" ", -1);
        ArgumentBuilder<S, ?> node = walk(Arrays.copyOf(words, words.length - 1), source, arguments);
        List<String> result = new ArrayList<>();
        if (node != null) {
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (child.canUse(source)) {
                    result.addAll(child.listSuggestions(context, new SuggestionsBuilder(words[words.length - 1])).join().list());
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    /** Returns the node the words lead to, or null where no child the source may use takes a word. */
    private ArgumentBuilder<S, ?> walk(String[] words, S source, Map<String, Object> arguments) {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            node = node.getChildren().stream()
                    .filter(child -> child.canUse(source) && child.parse(word, arguments))
                    .findFirst().orElse(null);
            if (node == null) {
                return null;
            }
        }
        return node;
    }
}

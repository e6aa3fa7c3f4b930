// Stand-in for Minecraft's Component (not served by any registry): a styled text tree.
package net.minecraft.network.chat;

import java.util.Optional;

/** A piece of text with a style and appended siblings; every component is a {@link MutableComponent}. */
public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    /** Resolved lazily from the en_us.json lang files on the class path, each time it is read. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    MutableComponent copy();

    /** Hands every non-empty styled part, in order, to the consumer with its merged style; stops at the first answer. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of every part, without any styling. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}

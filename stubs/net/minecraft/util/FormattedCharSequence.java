// Stand-in for Minecraft's FormattedCharSequence (not served by any registry): a laid-out line of styled text.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Hands each styled run to the sink in order; false when the sink stopped it. */
    boolean accept(Sink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> text.isEmpty() || sink.accept(style, text);
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }

    @FunctionalInterface
    interface Sink {
        /** False stops the walk. */
        boolean accept(Style style, String text);
    }
}

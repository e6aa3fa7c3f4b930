// Stand-in for Minecraft's Font (not served by any registry): a fixed-advance font, 6 px a character and 9 px a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Pixels from one character to the next. */
    public static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / ADVANCE);
        return text.codePointCount(0, text.length()) <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /**
     * Word-wraps {@code text} into lines no wider than {@code maxWidth}, keeping each part's style. A line
     * breaks at its last space (which is dropped), or mid-word when it has none; "\n" always breaks.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<int[]> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(c -> {
                chars.add(new int[] {c, styles.size()});
            });
            styles.add(style);
            return Optional.empty();
        }, Style.EMPTY);

        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i < chars.size(); i++) {
            int c = chars.get(i)[0];
            if (c == '\n') {
                lines.add(line(chars, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if ((i + 1 - start) * ADVANCE > maxWidth && i > start) {
                if (c == ' ') {
                    lines.add(line(chars, styles, start, i));
                    start = i + 1;
                    lastSpace = -1;
                    continue;
                }
                if (lastSpace >= start) {
                    lines.add(line(chars, styles, start, lastSpace));
                    start = lastSpace + 1;
                } else {
                    lines.add(line(chars, styles, start, i));
                    start = i;
                }
                lastSpace = -1;
            }
            if (c == ' ') {
                lastSpace = i;
            }
        }
        if (start < chars.size() || lines.isEmpty() || chars.get(chars.size() - 1)[0] == '\n') {
            lines.add(line(chars, styles, start, chars.size()));
        }
        return lines;
    }

    /** The characters [from, to) as runs of equal style. */
    private static FormattedCharSequence line(List<int[]> chars, List<Style> styles, int from, int to) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        int runStyle = -1;
        for (int i = from; i < to; i++) {
            int[] c = chars.get(i);
            if (c[1] != runStyle && run.length() > 0) {
                runs.add(FormattedCharSequence.forward(run.toString(), styles.get(runStyle)));
                run.setLength(0);
            }
            runStyle = c[1];
            run.appendCodePoint(c[0]);
        }
        if (run.length() > 0) {
            runs.add(FormattedCharSequence.forward(run.toString(), styles.get(runStyle)));
        }
        return runs.size() == 1 ? runs.get(0) : FormattedCharSequence.composite(runs);
    }

    /** The text of a laid-out line, without its styles. */
    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((style, part) -> {
            out.append(part);
            return true;
        });
        return out.toString();
    }
}

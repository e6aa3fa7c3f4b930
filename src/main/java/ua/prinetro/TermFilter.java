package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A comma-separated filter over a piece of text, with two extra powers: a leading {@code -}
 * (or {@code !}) excludes whatever a term matches, and wrapping a term in quotes makes it match
 * the whole value instead of just a part - so {@code "Wollte", -Ding} keeps a block whose item is
 * exactly {@code wollte} and leaves one whose item is {@code holz} out. One positive term must
 * match, when there are any (any one candidate is enough), and no negative term may. An empty
 * filter matches everything.
 */
public final class TermFilter {

    private record Term(String text, boolean negated, boolean exact) {

        boolean hits(String candidate) {
            return exact ? candidate.equals(text) : candidate.contains(text);
        }
    }

    private static final TermFilter EMPTY = new TermFilter(List.of(), "");

    private final List<Term> terms;
    private final String source;

    private TermFilter(List<Term> terms, String source) {
        this.terms = terms;
        this.source = source;
    }

    /** The raw text the filter was parsed from. */
    public String source() {
        return source;
    }

    public static TermFilter parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return EMPTY;
        }
        List<Term> parsed = new ArrayList<>();
        // Terms are split on every comma, so a term can never contain one. Blank pieces, as in
        // "a,,b", are skipped.
        for (String piece : raw.split(",")) {
            String text = piece.strip();
            if (text.isEmpty()) {
                continue;
            }
            // The sign is removed before quotes are checked. So -"x" excludes exact matches of x,
            // while "-x" matches the exact text -x.
            boolean negated = text.startsWith("-") || text.startsWith("!");
            if (negated) {
                text = text.substring(1).strip();
            }
            boolean exact = text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"");
            if (exact) {
                text = text.substring(1, text.length() - 1).strip();
            }
            // A lone "-" or an empty pair of quotes leaves nothing behind and adds no term.
            if (!text.isEmpty()) {
                parsed.add(new Term(text.toLowerCase(Locale.ROOT), negated, exact));
            }
        }
        // Input made only of commas and signs yields EMPTY, whose source() is "" rather than the
        // raw text.
        return parsed.isEmpty() ? EMPTY : new TermFilter(parsed, raw.strip());
    }

    public boolean isEmpty() {
        return terms.isEmpty();
    }

    /** {@code true} when this block passes the filter. Every candidate may be {@code null}. */
    public boolean matches(List<String> candidates) {
        if (terms.isEmpty()) {
            return true;
        }
        // A block passes when no negative term hits and, if any positive term exists, at least one
        // of them hits. Null candidates never hit. With no candidates at all, any positive term
        // makes the block fail.
        boolean hasPositive = false;
        boolean satisfied = false;
        for (Term term : terms) {
            boolean hit = false;
            for (String candidate : candidates) {
                if (candidate != null && term.hits(candidate.toLowerCase(Locale.ROOT))) {
                    hit = true;
                    break;
                }
            }
            if (term.negated()) {
                if (hit) {
                    return false;
                }
            } else {
                hasPositive = true;
                satisfied |= hit;
            }
        }
        return !hasPositive || satisfied;
    }
}

package ua.prinetro;

import java.util.ArrayList;
import java.util.List;

/**
 * The hashtag flags a command can carry, offered as a checklist. Only the flags that apply to the
 * current verb are listed.
 */
public final class Flags {

    private Flags() {
    }

    /**
     * One flag a player can reach for.
     *
     * @param hashtag  the word after {@code #}, as typed into the command
     * @param labelKey lang key for the flag's name
     * @param hintKey  lang key for what it does
     * @param verbs    the verbs it applies to
     */
    public record Flag(String hashtag, String labelKey, String hintKey, List<String> verbs) {

        /**
         * Exact, case-sensitive match; an unknown verb matches nothing.
         */
        boolean appliesTo(String verb) {
            return verbs.contains(verb);
        }
    }

    private static final List<String> SEARCHING = List.of("lookup", "rollback", "restore");

    public static final List<Flag> ALL = List.of(
            new Flag("count", "cpg.commands.flag.count", "cpg.commands.flag.count.hint", SEARCHING),
            new Flag("verbose", "cpg.commands.flag.verbose", "cpg.commands.flag.verbose.hint", SEARCHING),
            new Flag("rolledback", "cpg.commands.flag.rolledback", "cpg.commands.flag.rolledback.hint", List.of("lookup")),
            new Flag("restored", "cpg.commands.flag.restored", "cpg.commands.flag.restored.hint", List.of("lookup")));

    /** The flags that mean something under the verb currently being built. */
    public static List<Flag> forVerb(String verb) {
        // Keeps the order of ALL. An unrecognised verb yields an empty, mutable list.
        List<Flag> out = new ArrayList<>();
        for (Flag flag : ALL) {
            if (flag.appliesTo(verb)) {
                out.add(flag);
            }
        }
        return out;
    }

    /**
     * Toggles a flag in the caller's list in place.
     *
     * <p>{@code #rolledback} and {@code #restored} are mutually exclusive, so switching one on drops
     * the other.
     */
    public static void toggle(List<String> chosen, String hashtag) {
        // A flag already present is switched off. Only the first copy is removed, so a list
        // holding duplicates keeps one.
        if (chosen.remove(hashtag)) {
            return;
        }
        // The exclusion applies only when switching on, so turning either flag off never touches
        // the other.
        if (hashtag.equals("rolledback")) {
            chosen.remove("restored");
        } else if (hashtag.equals("restored")) {
            chosen.remove("rolledback");
        }
        // New flags go last, so the summary lists them in the order they were switched on.
        chosen.add(hashtag);
    }

    /** Renders the list as typed on a command line, each hashtag prefixed with {@code #}. */
    public static String summary(List<String> chosen) {
        // An empty list gives an empty string rather than a lone #.
        if (chosen.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String hashtag : chosen) {
            if (out.length() > 0) {
                out.append(' ');
            }
            // For example, [count, verbose] gives "#count #verbose".
            out.append('#').append(hashtag);
        }
        return out.toString();
    }
}

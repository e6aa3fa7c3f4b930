package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One row of {@code /co help}, already split into the pieces the help screen draws: the command,
 * what it takes, and what it does.
 *
 * <p>The server only sends text meant for a player to read; the fields here are what was read out
 * of that text.
 *
 * @param subcommand  the bare subcommand name, or {@code null} for a line that is not a command
 *                    (the "Available Commands:" heading, a continuation line, ...)
 * @param placeholder the server's first argument placeholder verbatim (e.g. {@code <user>}),
 *                    or {@code null} — shown as-is so nothing needs translating
 * @param description the command's own prose, verbatim
 * @param rawLine     the line exactly as it arrived
 */
public record HelpEntry(
        String subcommand,
        String placeholder,
        String description,
        String rawLine) {

    /** Lines shaped like {@code /co <verb>... - <desc>}, which is every command row. */
    private static final Pattern LINE = Pattern.compile("^/co\\s+(\\S+)(?:\\s+(<[^>]+>))?\\s+-\\s+(.+)$");

    /** Verbs whose arguments the mod asks for through a dialog. */
    private static final Set<String> KNOWN_SCREENS = Set.of("lookup", "rollback", "restore", "purge");

    /** Verbs the player can run from here with a click, without arguments. */
    private static final Set<String> BARE_RUNNABLE = Set.of("reload", "status");

    /** Whether a click opens a dialog of this mod's rather than sending anything. */
    public boolean opensScreen() {
        // contains(null) on a Set.of set throws, so lines without a command are checked for null
        // first.
        return subcommand != null && KNOWN_SCREENS.contains(subcommand);
    }

    /** Whether a click may send this bare — true for {@code reload} and {@code status}. */
    public boolean runsBare() {
        // Same null guard as opensScreen.
        return subcommand != null && BARE_RUNNABLE.contains(subcommand);
    }

    /** Verbs that have a translated hint of their own. */
    private static final Set<String> DESCRIBED = Set.of(
            "lookup", "rollback", "restore", "purge", "reload", "status", "help", "inspect");

    /**
     * The text to put in the row's place.
     *
     * <p>For the verbs this mod knows, a translated hint replaces the server's prose; any other
     * line keeps its own description.
     */
    public String describe() {
        if (subcommand != null && DESCRIBED.contains(subcommand)) {
            // The key is built from the verb. For example, lookup reads cpg.commands.lookup.hint.
            return Lang.str("cpg.commands." + subcommand + ".hint");
        }
        return description;
    }

    /**
     * Parse the body of a {@code /co help} response.
     *
     * <p>The title and footer are not kept: the help screen has its own, and only the command
     * rows carry information.
     */
    public static List<HelpEntry> parse(List<String> lines) {
        List<HelpEntry> entries = new ArrayList<>();
        for (String raw : lines) {
            // Matching uses the stripped line, while rawLine keeps the original spacing.
            String line = raw.strip();
            if (line.isEmpty()) continue;
            if (CoProtParser.parseHeader(line) != null) continue;
            if (CoProtParser.isFooter(line)) continue;

            // Only one placeholder right after the verb is captured. A row like /co x <a> <b> - y
            // does not match and stays plain text.
            Matcher m = LINE.matcher(line);
            if (m.matches()) {
                // Lower-casing uses the root locale, so the verb never depends on the player's
                // language.
                entries.add(new HelpEntry(m.group(1).toLowerCase(Locale.ROOT), m.group(2), m.group(3), raw));
            } else {
                // Shown rather than dropped, as plain text without a command.
                entries.add(new HelpEntry(null, null, line, raw));
            }
        }
        return entries;
    }
}

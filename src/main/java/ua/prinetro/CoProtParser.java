package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text parser for CoreProtect pages. Pure: takes a chat line, returns data. No Minecraft types. */
public final class CoProtParser {
    private CoProtParser() {}

    private static final Pattern COLOURS = Pattern.compile("§[0-9a-fk-orA-FK-OR]");
    /**
     * A time such as "12:34" or "12:34:56" counts only when whitespace follows it.
     */
    private static final Pattern CHAT_TIMESTAMP = Pattern.compile("^\\s*\\d{1,2}:\\d{2}(:\\d{2})?\\s+");
    /** A literal "[Name head]" placeholder in the chat text; removed as text. */
    private static final Pattern HEAD_PLACEHOLDER = Pattern.compile("\\[[^\\]]{1,20} head\\]");
    // Dashes around the title, followed by the coordinates "(x…/y…/z…)".
    private static final Pattern HEADER = Pattern.compile(
            "^-{3,}\\s*(.+?)\\s*-{3,}\\s*\\(x(-?\\d+)/y(-?\\d+)/z(-?\\d+)\\)\\s*$");
    /**
     * The same header, but with no coordinates at the end. Such a header has no location to
     * point a waypoint at. The line must also carry the header keyword, or every ordinary
     * chat rule of dashes around a word would be taken for a header.
     */
    private static final Pattern HEADER_NO_COORDS = Pattern.compile("^-{3,}\\s*(.+?)\\s*-{3,}\\s*$");
    /**
     * Example: "^ (x10/y64/z-5/world) (a:break)"; world and action are optional.
     */
    private static final Pattern LOCATION =
            Pattern.compile("^\\^\\s*\\(x(-?\\d+)/y(-?\\d+)/z(-?\\d+)(?:/([^)]+))?\\)(?:\\s*\\(a:([^)]+)\\))?\\s*$");
    private static final Pattern FOOTER = Pattern.compile("^-{3,}\\s*$");
    /**
     * Only vocabulary-built patterns take these flags; fixed patterns such as the "x" in LOCATION
     * stay case-sensitive.
     */
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

    // Everything built from the vocabulary. Rebuilt once per change of it, never per line.
    private static Pattern page;
    private static Pattern pageAfter;
    private static Pattern entry;
    private static Pattern sign;
    private record VerbFinal(Pattern pattern, boolean counted, boolean targeted) {}

    private static List<VerbFinal> verbFinal;
    private static int builtForRevision = -1;
    /** A reloaded or reset config is a new object whose revision starts again from 0. */
    private static Config builtFor;

    private static synchronized void rebuildIfStale() {
        Config config = Config.get();
        int revision = config.revision;
        // The null check forces the first build even if the revision happens to equal the initial
        // -1.
        if (page != null && config == builtFor && revision == builtForRevision) return;
        builtFor = config;
        builtForRevision = revision;
        // Page word before the digits.
        page = Pattern.compile("^[^\\p{L}\\p{N}]*(?:" + Vocabulary.pagePattern()
                + ")\\s+(\\d+)\\s*/\\s*(\\d+).*$", FLAGS);
        // Digits before the page word.
        pageAfter = Pattern.compile("^[^\\p{L}\\p{N}]*(\\d+)\\s*/\\s*(\\d+)\\s*(?:"
                + Vocabulary.pageAfterPattern() + ").*$", FLAGS);

        String ago = "(?:" + Vocabulary.agoPattern() + ")";
        // "2d" and "2d ago"; the unit must not run on into further ASCII letters.
        String when = "(?:" + ago + "\\s+)?(\\d+(?:\\.\\d+)?)\\s*(?:("
                + Vocabulary.timeUnitPattern() + ")(?![A-Za-z]))(?:\\s*" + ago + ")?";
        // Groups are read by position (1 time, 2 unit, 3 sign, 4 actor, 5 verb, 6 count, 7 target,
        // 8 repeat), so vocabulary fragments must hold only non-capturing groups or every later
        // index shifts.
        entry = Pattern.compile("^" + when + "\\s+([+-])\\s+(\\S+?)\\s+("
                + Vocabulary.verbPattern()
                + ")(?:\\s+(?:x(\\d+)\\s+)?([A-Za-z0-9_.:#]+?))?[.\u3002]?(?:\\s*\\(x(\\d+)\\))?\\s*$", FLAGS);
        sign = Pattern.compile("^" + when + "\\s+([+-])\\s+(\\S+?):\\s?(.*?)(?:\\s*\\(x(\\d+)\\))?\\s*$", FLAGS);

        // One pattern per grammar body. Each group carries its own name, so no position decides one.
        String namedWhen = "(?:" + ago + "\\s+)?(?<time>\\d+(?:\\.\\d+)?)\\s*(?<unit>"
                + Vocabulary.timeUnitPattern() + ")(?![A-Za-z])(?:\\s*" + ago + ")?";
        List<VerbFinal> shapes = new ArrayList<>();
        for (Grammar.Body body : Grammar.bodies())
            shapes.add(new VerbFinal(
                    Pattern.compile("^" + namedWhen + "\\s+(?<sign>[+-])\\s+" + body.regex()
                            + "[.\u3002]?(?:\\s*\\(x(?<repeat>\\d+)\\))?\\s*$", FLAGS),
                    body.counted(), body.targeted()));
        // The list is copied into an unmodifiable one, so it cannot change after the build.
        verbFinal = List.copyOf(shapes);
    }

    /** A leading "[!]" marker. */
    private static final Pattern UNREAD_MARKER = Pattern.compile("^\\s*\\[!]\\s*");

    /** Strips colour codes, head placeholders, leading "[!]" markers and chat timestamps. */
    public static String clean(String raw) {
        // Colour codes go first so they cannot break the anchored patterns that follow.
        String s = COLOURS.matcher(raw).replaceAll("");
        s = HEAD_PLACEHOLDER.matcher(s).replaceAll("");
        // Markers and timestamps may be stacked; peel them off for a few rounds.
        for (int i = 0; i < 4; i++) {
            String before = s;
            s = UNREAD_MARKER.matcher(s).replaceAll("");
            s = CHAT_TIMESTAMP.matcher(s).replaceAll("");
            // Within a round the marker goes before the timestamp, so "12:30 [!] text" takes two
            // rounds; four rounds bound the work and the loop stops early once nothing changes.
            if (s.equals(before)) break;
        }
        return s.strip();
    }

    // ----- header / location -------------------------------------------------------------------

    /**
     * A header is split into two kinds: WITH coordinates and WITHOUT.
     */
    public record Header(String type, int x, int y, int z, boolean located) {
        /** The normal case: coordinates are known. */
        public Header(String type, int x, int y, int z) {
            this(type, x, y, z, true);
        }
    }

    public static Header parseHeader(String cleaned) {
        Matcher m = HEADER.matcher(cleaned);
        if (m.matches()) {
            return new Header(cleanType(m.group(1)),
                    Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
        }
        Matcher noCoords = HEADER_NO_COORDS.matcher(cleaned);
        // Without the footer check, a long all-dash line could split into dashes, "-", dashes. An
        // empty keyword is contained in every title, so any dashed title then passes.
        if (noCoords.matches() && !noCoords.group(1).isBlank() && !isFooter(cleaned)
                && noCoords.group(1).toLowerCase(Locale.ROOT).contains(
                        Config.get().headerKeyword.toLowerCase(Locale.ROOT)))
            return new Header(cleanType(noCoords.group(1)), 0, 0, 0, false);
        return null;
    }

    /** Takes the type name out of the header: the text after the last '|', if any. */
    private static String cleanType(String raw) {
        String text = raw.strip();
        // "A | B | Type" gives "Type"; text without a bar is only stripped.
        int bar = text.lastIndexOf('|');
        if (bar >= 0) text = text.substring(bar + 1).strip();
        return text;
    }

    /**
     * The location line: coordinates, optional world, optional action word.
     *
     * @param action action word the line carries, or "" if it has none
     */
    public record Location(int x, int y, int z, String world, String action) {
        @Override
        public String toString() {
            // World and action are left out; only the three coordinates print.
            return x + ", " + y + ", " + z;
        }
    }

    public static Location parseLocation(String cleaned) {
        Matcher m = LOCATION.matcher(cleaned);
        if (!m.matches()) return null;
        // A missing world or action becomes "", never null.
        return new Location(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), m.group(4) == null ? "" : m.group(4),
                m.group(5) == null ? "" : m.group(5));
    }

    public static boolean isFooter(String cleaned) {
        return FOOTER.matcher(cleaned).matches();
    }

    // ----- page --------------------------------------------------------------------------------

    public record Page(int current, int total) {}

    public static Page parsePage(String cleaned) {
        rebuildIfStale();
        Matcher m = page.matcher(cleaned);
        // The word-before form is tried first, then the digits-before form.
        if (!m.matches()) {
            m = pageAfter.matcher(cleaned);
            if (!m.matches()) return null;
        }
        return new Page(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }

    /**
     * The "current / total" notation itself, without any word around it. Only a pair with
     * 1 &lt;= current &lt;= total counts.
     */
    private static final Pattern PAGE_NUMBERS = Pattern.compile("(?<![\\d.])(\\d{1,5})\\s*/\\s*(\\d{1,5})(?![\\d.])");

    public static Page parsePageNumbers(String cleaned) {
        Matcher m = PAGE_NUMBERS.matcher(cleaned);
        if (!m.find()) return null;
        // At most five digits each, so parseInt cannot overflow here.
        int current = Integer.parseInt(m.group(1));
        int total = Integer.parseInt(m.group(2));
        // A pair like "0/5" or "3/2" gives null; no later pair in the line is tried.
        if (current < 1 || total < 1 || current > total) return null;
        return new Page(current, total);
    }

    // ----- entry -------------------------------------------------------------------------------

    public static LogEntry parseEntry(String cleaned) {
        rebuildIfStale();
        Matcher m = entry.matcher(cleaned);
        if (m.matches()) {
            // Group 6 is the "x12" before the target; group 8 is the trailing "(x3)" repeat, 1
            // when absent.
            boolean counted = m.group(6) != null;
            return new LogEntry(Double.parseDouble(m.group(1)), Vocabulary.timeUnit(m.group(2)),
                    "+".equals(m.group(3)), m.group(4),
                    Vocabulary.canonical(m.group(5), counted),
                    counted ? Integer.parseInt(m.group(6)) : 1,
                    m.group(7), null,
                    m.group(8) == null ? 1 : Integer.parseInt(m.group(8)));
        }
        // Tried only after the verb form fails, since "actor: any text" would also accept many
        // verb lines.
        Matcher s = sign.matcher(cleaned);
        if (s.matches())
            return new LogEntry(Double.parseDouble(s.group(1)), Vocabulary.timeUnit(s.group(2)),
                    "+".equals(s.group(3)), s.group(4),
                    "sign", 1, null, s.group(5),
                    s.group(6) == null ? 1 : Integer.parseInt(s.group(6)));
        // Fall back to the grammar-built shapes, each with named groups.
        for (VerbFinal shape : verbFinal) {
            Matcher v = shape.pattern().matcher(cleaned);
            if (!v.matches()) continue;
            String repeat = v.group("repeat");
            return new LogEntry(Double.parseDouble(v.group("time")),
                    Vocabulary.timeUnit(v.group("unit")), "+".equals(v.group("sign")),
                    v.group("actor"), Vocabulary.canonical(v.group("verb"), shape.counted()),
                    shape.counted() ? Integer.parseInt(v.group("count")) : 1,
                    shape.targeted() ? v.group("target") : null, null,
                    repeat == null ? 1 : Integer.parseInt(repeat));
        }
        return null;
    }

    // ----- status messages ---------------------------------------------------------------------

    /** True if the cleaned line starts with one of the configured status prefixes. */
    public static boolean isStatusLine(String cleaned) {
        for (String prefix : Config.get().statusPrefixes)
            if (!prefix.isBlank() && cleaned.startsWith(prefix)) return true;
        return false;
    }

    /**
     * Body of a status message: prefix stripped and outer whitespace trimmed.
     */
    public static String statusBody(String cleaned) {
        // The first matching prefix in list order is the one stripped.
        for (String prefix : Config.get().statusPrefixes)
            if (!prefix.isBlank() && cleaned.startsWith(prefix))
                return cleaned.substring(prefix.length()).strip();
        // With no matching prefix the line comes back unchanged, not stripped.
        return cleaned;
    }
}

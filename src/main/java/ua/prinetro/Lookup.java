package ua.prinetro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything one lookup produced: its activity rows, raw lines for fallback, the header
 * and the page navigation.
 */
public final class Lookup {

    /** A raw line and whether the parser recognized it. */
    public record RawLine(String text, boolean parsed) {}

    private final CoProtParser.Header header;
    private final List<Row> rows = new ArrayList<>();
    private final List<RawLine> rawLines = new ArrayList<>();

    /**
     * Insertion order decides which known page is tried first when deriving a command.
     */
    private final Map<Integer, String> pageCommands = new LinkedHashMap<>();
    private boolean hasLocations;
    /**
     * -1 means no count has been set.
     */
    private int newRows = -1;
    private int currentPage = 1;
    /**
     * Stays 1 until setPage, so until then only page 1 passes the range check.
     */
    private int totalPages = 1;

    public Lookup(CoProtParser.Header header) {
        this.header = header;
    }

    public void add(Row row) {
        rows.add(row);
    }

    public List<Row> rows() {
        return rows;
    }

    /** Attach a location and optional teleport command to the last row; false when there are no rows. */
    public boolean attachLocation(CoProtParser.Location loc, String teleportCommand) {
        if (rows.isEmpty()) return false;
        // The location always goes to the newest row, so location lines must arrive right after
        // their row.
        rows.getLast().attachLocation(loc);
        if (teleportCommand != null) rows.getLast().attachTeleport(teleportCommand);
        hasLocations = true;
        return true;
    }

    /** Number of new rows, -1 when unset. */
    public void setNewRows(int count) {
        this.newRows = count;
    }

    public int newRows() {
        return newRows;
    }

    public boolean hasLocations() {
        return hasLocations;
    }

    public void addRaw(String text, boolean parsed) {
        rawLines.add(new RawLine(text, parsed));
    }

    public List<RawLine> rawLines() {
        return rawLines;
    }

    public CoProtParser.Header header() {
        return header;
    }

    public void setPage(int current, int total) {
        this.currentPage = current;
        this.totalPages = total;
    }

    public int currentPage() {
        return currentPage;
    }

    public int totalPages() {
        return totalPages;
    }

    public Map<Integer, String> pageCommands() {
        return pageCommands;
    }

    /**
     * Command for {@code page}, either captured for it or derived from a known page's command.
     * Null when the page is out of range or no command can be found or derived.
     */
    public String commandForPage(int page) {
        if (page < 1 || page > totalPages) return null;
        String exact = pageCommands.get(page);
        if (exact != null) return exact;
        // The first known command that yields a substitution wins.
        for (Map.Entry<Integer, String> known : pageCommands.entrySet()) {
            String derived = swapPageNumber(known.getValue(), known.getKey(), page);
            if (derived != null) return derived;
        }
        return null;
    }

    /**
     * Replaces the last occurrence of {@code fromPage} in the command with {@code toPage},
     * if it stands as a whole number; null otherwise.
     */
    private static String swapPageNumber(String command, int fromPage, int toPage) {
        // Example: "co l page 2" moving from 2 to 5 gives "co l page 5". Only the last occurrence
        // is tried: "co l 2 page 12" from page 2 finds the 2 inside 12 and returns null.
        String needle = String.valueOf(fromPage);
        int at = command.lastIndexOf(needle);
        if (at < 0) return null;
        int end = at + needle.length();
        boolean leftBounded = at == 0 || !Character.isDigit(command.charAt(at - 1));
        boolean rightBounded = end >= command.length() || !Character.isDigit(command.charAt(end));
        if (!leftBounded || !rightBounded) return null;
        return command.substring(0, at) + toPage + command.substring(end);
    }

    /** True when there are several pages and at least one page command to learn from. */
    public boolean canNavigate() {
        // Without at least one captured command no other page can be derived.
        return totalPages > 1 && !pageCommands.isEmpty();
    }

    public String title() {
        return header == null ? "CoreProtect" : Names.lookupType(header.type());
    }

    public String coordinates() {
        if (header == null || !header.located()) return "";
        return header.x() + ", " + header.y() + ", " + header.z();
    }

    /** True when output exists but none of it parsed (server uses an unknown layout). */
    public boolean looksUnreadable() {
        // Judged only when no rows parsed. Header, page and footer lines do not count as output.
        if (!rows.isEmpty()) return false;
        int lines = 0;
        for (RawLine line : rawLines) {
            String t = line.text();
            if (!CoProtParser.isFooter(t)
                    && CoProtParser.parseHeader(t) == null
                    && CoProtParser.parsePage(t) == null) {
                lines++;
            }
        }
        return lines > 0;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }
}

package ua.prinetro;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** Moves rows between the result window and the stored history. */
final class Rows {
    private Rows() {
    }

    /**
     * The key {@link StoredEntry#key()} gives the stored form of this row, so a loaded row and the
     * history row made from it meet. The block is left out, as in the stored key: rows of a block
     * lookup often have no location of their own.
     */
    static String identity(Row row) {
        LogEntry entry = row.entry();
        return new StoredEntry(row.exactTime(), entry.cleanActor(), entry.verb(), entry.count(),
                entry.rawId(), entry.added(), "", 0, 0, 0).key();
    }

    /**
     * Rows for stored entries, in the same order; the reverse of {@link HistoryStore#toStored}.
     * Each keeps its block as its location, so it can be filtered by world and marked on a map.
     */
    static List<Row> fromStored(List<StoredEntry> stored) {
        long now = System.currentTimeMillis() / 1000L;
        List<Row> rows = new ArrayList<>(stored.size());
        for (StoredEntry s : stored) {
            LogEntry entry = new LogEntry(ageOf(s.at(), now), 's', s.added(), s.actor(), s.verb(),
                    s.count(), s.itemId(), null, 1);
            Row row = new Row(entry, null, s.at(), null);
            row.attachLocation(new CoProtParser.Location(s.x(), s.y(), s.z(), s.world(), ""));
            rows.add(row);
        }
        return rows;
    }

    /** Seconds from a stored server time to now; 0 when it does not read. */
    private static long ageOf(String at, long nowEpochSeconds) {
        Instant instant = Row.instantOf(at);
        return instant == null ? 0 : Math.max(0, nowEpochSeconds - instant.getEpochSecond());
    }
}

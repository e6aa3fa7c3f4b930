package ua.prinetro;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Builds the predicate from the controls, and sorts. */
public final class Filters {
    /** Which way the numeric count filter cuts. */
    public enum Comparison {
        AT_LEAST("≥"),
        EQUALS("="),
        AT_MOST("≤");

        private final String symbol;

        Comparison(String symbol) {
            this.symbol = symbol;
        }

        public String symbol() {
            return symbol;
        }

        /** Cycles in definition order. */
        public Comparison next() {
            // Cycles AT_LEAST, EQUALS, AT_MOST, then back. Reordering the constants changes the
            // cycle.
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * All three bounds are inclusive: 5 passes AT_LEAST 5 and AT_MOST 5.
         */
        public boolean test(int value, int bound) {
            return switch (this) {
                case AT_LEAST -> value >= bound;
                case EQUALS -> value == bound;
                case AT_MOST -> value <= bound;
            };
        }
    }

    /** How the result is ordered. TIME sorts by age rather than date. */
    public enum SortKey {
        /**
         * Sorting by secondsAgo means rising order lists the newest entries first.
         */
        TIME("time"),
        ACTOR("actor"),
        ITEM("item"),
        COUNT("count");

        private final String key;

        SortKey(String key) {
            this.key = key;
        }

        public String label() {
            return Lang.str("cpg.column." + key);
        }
    }

    private TermFilter actor = TermFilter.parse("");
    private TermFilter item = TermFilter.parse("");
    private String action; // null for all
    private String world; // null for all
    private Comparison comparison = Comparison.AT_LEAST;
    private Integer count; // null for none
    private java.time.LocalDateTime from; // list lower bound; null for none
    private java.time.LocalDateTime to; // list upper bound; null for none
    private SortKey sortKey = SortKey.TIME;
    private boolean descending; // flipped by clicking the sorted header again

    public void setActor(String value) {
        actor = TermFilter.parse(value);
    }

    public void setItem(String value) {
        item = TermFilter.parse(value);
    }

    /** Blank or unparseable clears the filter. Parsed as text here so no typed character can throw into this code. */
    public void setCountText(String value) {
        if (value != null && !value.isBlank()) {
            try {
                count = Integer.valueOf(value.strip());
            } catch (NumberFormatException e) {
                count = null;
            }
            return;
        }
        count = null;
    }

    /** Lower time bound, parsed by TimeBound. */
    public void setFrom(String value) {
        from = TimeBound.parse(value);
    }

    public void setTo(String value) {
        to = TimeBound.parse(value);
    }

    public String action() {
        return action;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    public String world() {
        return world;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Comparison comparison() {
        return comparison;
    }

    public void cycleComparison() {
        comparison = comparison.next();
    }

    public SortKey sortKey() {
        return sortKey;
    }

    public boolean descending() {
        return descending;
    }

    /** Clicking the sorted header again turns it around; any other key starts rising. */
    public void toggleSort(SortKey key) {
        if (sortKey == key) {
            descending = !descending;
        } else {
            sortKey = key;
            descending = false;
        }
    }

    /**
     * Sort key and direction are kept; only the cutting filters are cleared.
     */
    public void reset() {
        actor = TermFilter.parse("");
        item = TermFilter.parse("");
        action = null;
        world = null;
        count = null;
        from = null;
        to = null;
        comparison = Comparison.AT_LEAST;
    }

    /** One line naming every filter that cuts. */
    public String describe() {
        List<String> parts = new ArrayList<>();
        if (!actor.isEmpty()) {
            parts.add("player=" + actor.source());
        }
        if (!item.isEmpty()) {
            parts.add("item=" + item.source());
        }
        if (action != null) {
            parts.add("action=" + action);
        }
        if (world != null) {
            parts.add("world=" + world);
        }
        if (count != null) {
            parts.add("count" + comparison.symbol() + count);
        }
        if (from != null) {
            parts.add("from=" + from);
        }
        if (to != null) {
            parts.add("to=" + to);
        }
        return String.join("; ", parts);
    }

    /**
     * Tests the same conditions as describe, so this is true exactly when describe returns a
     * non-empty line. Keep the two in step.
     */
    public boolean isActive() {
        return !actor.isEmpty()
                || !item.isEmpty()
                || action != null
                || world != null
                || count != null
                || from != null
                || to != null;
    }

    /**
     * All filters must pass, and the first one that fails ends the check.
     */
    private boolean matches(Row row) {
        LogEntry entry = row.entry();
        // The actor filter checks both the cleaned and the raw actor name.
        if (!actor.matches(java.util.List.of(entry.cleanActor(), entry.actor()))) {
            return false;
        }
        if (action != null && !action.equals(entry.verb())) {
            return false;
        }
        // Rows without a location never pass a world filter.
        if (world != null && !(row.hasLocation() && world.equals(row.location().world()))) {
            return false;
        }
        if (count != null && !comparison.test(entry.count(), count)) {
            return false;
        }
        // isBefore and isAfter are strict, so an entry exactly at either bound passes.
        if (from != null || to != null) {
            java.time.LocalDateTime at = row.timestamp();
            if (from != null && at.isBefore(from)) {
                return false;
            }
            if (to != null && at.isAfter(to)) {
                return false;
            }
        }
        if (!item.isEmpty()) {
            // Match against the raw id and the sign text; the search name only counts when a raw id is present.
            java.util.List<String> candidates = new java.util.ArrayList<>(3);
            candidates.add(entry.rawId());
            candidates.add(entry.signText());
            if (entry.rawId() != null) {
                candidates.add(row.searchName());
            }
            if (!item.matches(candidates)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new list and leaves the input untouched. List.sort is stable, so rows that compare
     * equal keep their input order.
     */
    public List<Row> apply(List<Row> rows) {
        List<Row> result = new ArrayList<>();
        for (Row row : rows) {
            if (matches(row)) {
                result.add(row);
            }
        }
        Comparator<Row> comparator =
                switch (sortKey) {
                    case TIME -> Comparator.comparingLong(Row::secondsAgo);
                    case ACTOR -> Comparator.comparing(row -> row.entry().cleanActor(), String.CASE_INSENSITIVE_ORDER);
                    // Unlike ACTOR, this comparison is case-sensitive.
                    case ITEM -> Comparator.comparing(Row::searchName);
                    case COUNT -> Comparator.comparingInt(row -> row.entry().count());
                };
        result.sort(descending ? comparator.reversed() : comparator);
        return result;
    }

    /** Worlds present in the given rows, for the world picker. */
    public static List<String> worldsIn(List<Row> rows) {
        // First-seen order, each world once, and blank world names left out.
        Set<String> worlds = new LinkedHashSet<>();
        for (Row row : rows) {
            if (row.hasLocation() && !row.location().world().isBlank()) {
                worlds.add(row.location().world());
            }
        }
        return new ArrayList<>(worlds);
    }

    /** Action verbs present in the given rows, for the action picker. */
    public static List<String> actionsIn(List<Row> rows) {
        Set<String> verbs = new LinkedHashSet<>();
        for (Row row : rows) {
            verbs.add(row.entry().verb());
        }
        return new ArrayList<>(verbs);
    }
}

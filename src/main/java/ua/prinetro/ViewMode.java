package ua.prinetro;

/**
 * The result view modes.
 */
public enum ViewMode {

    /**
     * Declaration order is the cycle order of next(). A null group marks a mode that is not a
     * summary.
     */
    LIST("list", null),
    SUMMARY_PLAYER("by_player", Summary.GroupBy.PLAYER),
    SUMMARY_ITEM("by_item", Summary.GroupBy.ITEM),
    SUMMARY_ACTION("by_action", Summary.GroupBy.ACTION),
    RAW("raw", null);

    private final String key;
    private final Summary.GroupBy groupBy;

    ViewMode(String key, Summary.GroupBy groupBy) {
        this.key = key;
        this.groupBy = groupBy;
    }

    public String label() {
        return Lang.str("cpg.mode." + key);
    }

    public boolean isSummary() {
        return groupBy != null;
    }

    public Summary.GroupBy groupBy() {
        return groupBy;
    }

    /** The next mode in the cycle, wrapping around after the last one. */
    public ViewMode next() {
        // From RAW this wraps back to LIST.
        return values()[(ordinal() + 1) % values().length];
    }
}

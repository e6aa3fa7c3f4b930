package ua.prinetro;

/** The export formats, with their file extensions and translated labels. */
public enum ExportFormat {
    /**
     * The key picks the translation and the extension names the file. Keep both when adding a
     * format.
     */
    TXT("txt", "txt"),
    CSV("csv", "csv"),
    JSON("json", "json"),
    MARKDOWN("md", "md"),
    HTML("html", "html");

    private final String key;
    private final String extension;

    ExportFormat(String key, String extension) {
        this.key = key;
        this.extension = extension;
    }

    /** The button label, translated. */
    public String label() {
        return Lang.str("cpg.format." + key);
    }

    public String extension() {
        return extension;
    }

    /** Cycle to the next format, wrapping around after the last one. */
    public ExportFormat next() {
        // Declaration order defines the cycle, so HTML.next() is TXT.
        return values()[(ordinal() + 1) % values().length];
    }

    /** Case-insensitive lookup by constant name; unknown names fall back to {@link #TXT}. */
    public static ExportFormat byName(String name) {
        for (ExportFormat format : values()) {
            if (format.name().equalsIgnoreCase(name)) return format;
        }
        // A null or unknown name falls through every comparison and lands here.
        return TXT;
    }
}

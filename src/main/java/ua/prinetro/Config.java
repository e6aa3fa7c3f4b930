package ua.prinetro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Our preferences, stored as pretty-printed JSON through Gson.
 */
public final class Config {
    private static final Logger LOGGER = LoggerFactory.getLogger("coreprotectgui");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A file always carries the version it was written at. */
    public int configVersion = CURRENT_VERSION;
    /**
     * This is a compile-time constant, so the field initialiser above already reads 1 despite the
     * forward reference.
     */
    static final int CURRENT_VERSION = 1;

    /** Show the table automatically when CoreProtect answers. */
    public boolean autoOpen = true;

    /** Hide the raw status lines as they arrive. */
    public boolean suppressChat = true;

    public int rowHeight = 22;

    public int tableWidth = Layout.DEFAULT_WIDTH;

    public boolean animations = true;

    /** Which palette to draw with. */
    public String guiTheme = "MODERN";

    public boolean translateStatusLines = true;

    /** Ticks to wait between consecutive requests. */
    public int requestGapTicks = 10;

    public String exportFormat = "TXT";

    /**
     * This is a copy, so editing one config's colours never changes ActionColours.DEFAULTS.
     */
    public Map<String, String> actionColours = new LinkedHashMap<>(ActionColours.DEFAULTS);

    public boolean highlightBlocks = true;

    /** The offset between server wall-clock and UTC, in minutes. */
    public int serverUtcOffsetMinutes = 0;

    public boolean keepInMemory = true;

    /** Leading fragments that mark CoreProtect chat lines. */
    public List<String> statusPrefixes = new ArrayList<>(List.of("CoreProtect - ", "[CoreProtect] "));

    /** The bracketed word that marks an otherwise unprefixed reply, compared lowercase. */
    public String headerKeyword = "coreprotect";

    /** Extra "ago" words, for servers that reworded or localised them. */
    public List<String> extraAgoWords = new ArrayList<>();

    /** Extra words that mean "pages follow", for servers that dropped the word "page". */
    public List<String> extraPageWords = new ArrayList<>();

    /** Extra signed-result verbs beyond the built-in list. */
    public Map<String, String> extraVerbs = new LinkedHashMap<>();

    /** Optional icon per action. */
    public Map<String, String> actionIcons = new LinkedHashMap<>();

    public int maxCommandLength = AdminCommand.DEFAULT_MAX_LENGTH;

    /** Named block sets. */
    public Map<String, List<String>> blockGroups = new LinkedHashMap<>();

    /** Saved command templates, per command. */
    public Map<String, Map<String, Templates.Saved>> templatesByCommand = new LinkedHashMap<>();

    /**
     * Kept so older files still deserialise; sanitised() moves its contents.
     */
    @Deprecated
    public Map<String, Templates.Saved> commandTemplates = new LinkedHashMap<>();

    public Map<String, List<Templates.Recent>> historyByCommand = new LinkedHashMap<>();

    @Deprecated
    public List<Templates.Recent> commandHistory = new ArrayList<>();

    /** Bumps on every save. */
    public transient int revision;

    /** Whether to keep the history at all. */
    public boolean keepHistory = true;

    /** Stop at the edge of what has been seen instead of rechecking old rows. */
    public boolean stopAtKnownPages = true;

    /** Upper bound on remembered rows. */
    public int historyMaxEntries = 50000;

    public int highlightSeconds = 180;

    public boolean highlightFadeColour = true;

    /** The highlight range, in hours. */
    public int highlightHours = 24;

    public boolean highlightThroughWalls = true;

    /** How a highlighted block is drawn; the name of a HighlightStyle. */
    public String highlightStyle = HighlightStyle.OUTLINE.name();

    /** Columns in a picker grid. */
    public int pickerColumns = 6;

    private static Config instance;

    /**
     * The first call loads the config. Later calls return the same instance until reload() or
     * reset().
     */
    public static Config get() {
        if (instance == null) {
            instance = load();
        }

        return instance;
    }

    public static Config reload() {
        instance = load();

        return instance;
    }

    /**
     * This overwrites the file on disk with defaults.
     */
    public static Config reset() {
        instance = new Config();

        instance.save();

        return instance;
    }

    public static Path path() {
        return file();
    }

    private static Path file() {
        try {
            // Any failure to reach the platform's config directory yields null. Loading then uses
            // unsaved defaults, and save() does nothing.
            return Platform.configDir().resolve("cpg.json");
        } catch (Throwable error) {
            return null;
        }
    }

    private static Path legacyFile() {
        try {
            return Platform.configDir().resolve("coprotua.json");
        } catch (Throwable error) {
            return null;
        }
    }

    private static Config load() {
        Path path = file();

        // Without a path, nothing can be read or written, so defaults are used.
        if (path == null) {
            return new Config();
        }

        Path legacy = legacyFile();

        // The legacy file is read only while cpg.json does not exist yet. Saving the result
        // creates cpg.json, so later starts never look at the legacy file again. The legacy file
        // itself is left in place.
        if (!Files.exists(path) && legacy != null && Files.exists(legacy)) {
            try {
                Config carried = GSON.fromJson(Files.readString(legacy, StandardCharsets.UTF_8), Config.class);

                if (carried != null) {
                    carried.sanitised().save();

                    LOGGER.info("[CPG] Migrated settings from coprotua.json");

                    return carried;
                }
            } catch (Exception error) {
                LOGGER.warn("[CPG] Could not migrate the old config", error);
            }
        }

        // On first run the defaults are written so there is a file to edit by hand.
        if (!Files.exists(path)) {
            Config fresh = new Config();

            fresh.save();

            return fresh;
        }

        String json;

        try {
            json = Files.readString(path, StandardCharsets.UTF_8);
        } catch (Exception error) {
            LOGGER.warn("[CPG] Could not read the config, falling back to defaults", error);

            return new Config();
        }

        try {
            Config loaded = GSON.fromJson(json, Config.class);

            // Gson returns null for empty or whitespace-only input, which gives defaults. Those
            // defaults are not saved, so the file stays as it is.
            return loaded == null ? new Config() : loaded.migrated().sanitised();
        } catch (Exception error) {
            LOGGER.warn("[CPG] Could not parse the config; salvaging what can be read", error);

            return salvage(path, json);
        }
    }

    /**
     * Keeps a copy of the unreadable file, then reads it in pieces and keeps
     * whichever collections still parse.
     */
    private static Config salvage(Path path, String json) {
        // The unreadable text is copied aside before anything else, because the rescued config is
        // not saved here and the next save() overwrites cpg.json.
        Path backup = path.resolveSibling(path.getFileName() + ".unreadable-"
                + java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")));

        try {
            Files.writeString(backup, json, StandardCharsets.UTF_8);

            LOGGER.warn("[CPG] Kept the unreadable config at {}", backup);
        } catch (Exception error) {
            LOGGER.warn("[CPG] Could not keep a copy of the unreadable config", error);
        }

        Config rescued = new Config();
        JsonObject root;

        try {
            // If the text is not a JSON object at all, nothing is salvaged and only defaults are
            // returned.
            root = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception error) {
            return rescued;
        }

        rescued.blockGroups = readOr(root, "blockGroups", rescued.blockGroups);
        rescued.templatesByCommand = readOr(root, "templatesByCommand", rescued.templatesByCommand);
        rescued.historyByCommand = readOr(root, "historyByCommand", rescued.historyByCommand);
        rescued.actionColours = readOr(root, "actionColours", rescued.actionColours);
        rescued.actionIcons = readOr(root, "actionIcons", rescued.actionIcons);
        rescued.extraVerbs = readOr(root, "extraVerbs", rescued.extraVerbs);
        rescued.statusPrefixes = readOr(root, "statusPrefixes", rescued.statusPrefixes);
        rescued.extraAgoWords = readOr(root, "extraAgoWords", rescued.extraAgoWords);
        rescued.extraPageWords = readOr(root, "extraPageWords", rescued.extraPageWords);

        return rescued.sanitised();
    }

    /**
     * Each collection is read on its own, so one broken collection cannot cost the others. A
     * missing, null or unparseable value keeps the fallback. getField only finds public fields, so
     * every name passed in must be a public field.
     */
    private static <T> T readOr(JsonObject root, String name, T fallback) {
        if (!root.has(name)) {
            return fallback;
        }

        try {
            // The field's full generic type, so nested values get their real classes
            T read = GSON.fromJson(root.get(name), Config.class.getField(name).getGenericType());

            return read == null ? fallback : read;
        } catch (Exception error) {
            LOGGER.warn("[CPG] Could not salvage '{}' from the config", name, error);

            return fallback;
        }
    }

    /**
     * Fix up the shape of an old file. A version below the first one is raised
     * to the first one.
     */
    private Config migrated() {
        if (configVersion < 1) {
            configVersion = 1;
        }

        return this;
    }

    /** A hand-edited file is allowed to be wrong; it still has to be safe to use. */
    private Config sanitised() {
        // Out-of-range values are clamped, not rejected. For example, 10 becomes 14 and 60 becomes
        // 48.
        rowHeight = Math.max(14, Math.min(rowHeight, 48));
        tableWidth = Math.max(Layout.NARROWEST, Math.min(tableWidth, Layout.WIDEST));
        highlightHours = Math.max(1, Math.min(highlightHours, 8760));
        historyMaxEntries = Math.max(1000, Math.min(historyMaxEntries, 500000));
        // The range is UTC-12:00 to UTC+14:00, in minutes.
        serverUtcOffsetMinutes = Math.max(-720, Math.min(serverUtcOffsetMinutes, 840));
        highlightSeconds = Math.max(5, Math.min(highlightSeconds, 3600));
        maxCommandLength = Math.max(64, Math.min(maxCommandLength, AdminCommand.PROTOCOL_LIMIT));
        pickerColumns = Math.max(3, Math.min(pickerColumns, 12));

        // An empty colour map counts as missing, unlike the extra-word lists, which may be empty.
        if (actionColours == null || actionColours.isEmpty()) {
            actionColours = new Config().actionColours;
        }

        // Replacement collections come from a throwaway instance, so this config never shares a
        // mutable collection with another one.
        Config fresh = new Config();

        if (statusPrefixes == null || statusPrefixes.isEmpty()) {
            statusPrefixes = fresh.statusPrefixes;
        }

        if (headerKeyword == null || headerKeyword.isBlank()) {
            headerKeyword = fresh.headerKeyword;
        }

        if (extraAgoWords == null) {
            extraAgoWords = fresh.extraAgoWords;
        }

        if (extraPageWords == null) {
            extraPageWords = fresh.extraPageWords;
        }

        if (blockGroups == null) {
            blockGroups = fresh.blockGroups;
        }

        if (templatesByCommand == null) {
            templatesByCommand = fresh.templatesByCommand;
        }

        if (historyByCommand == null) {
            historyByCommand = fresh.historyByCommand;
        }

        // The deprecated per-file templates are moved under "lookup". putAll lets an old entry
        // replace a same-named one already there. This must run after the null check on
        // templatesByCommand above.
        if (commandTemplates != null && !commandTemplates.isEmpty()) {
            templatesByCommand.computeIfAbsent("lookup", key -> new LinkedHashMap<>()).putAll(commandTemplates);
            // The old map is emptied so the next save stops carrying it and the move happens only
            // once.
            commandTemplates = new LinkedHashMap<>();
        }

        if (commandHistory != null && !commandHistory.isEmpty()) {
            // History is appended after any existing "lookup" history, and the old list is emptied
            // so it is not appended twice.
            historyByCommand.computeIfAbsent("lookup", key -> new java.util.ArrayList<>()).addAll(commandHistory);
            commandHistory = new java.util.ArrayList<>();
        }

        if (extraVerbs == null) {
            extraVerbs = fresh.extraVerbs;
        }

        if (actionIcons == null) {
            actionIcons = fresh.actionIcons;
        }

        requestGapTicks = Math.max(2, Math.min(requestGapTicks, 200));

        return this;
    }

    public void save() {
        // This counts even when there is no path or the write fails. It is transient, so it is
        // never stored in the file.
        revision++;

        try {
            Path path = file();

            if (path == null) {
                return;
            }

            // Needed on first run, when the config directory may not exist yet.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException error) {
            LOGGER.warn("[CPG] Could not save the config", error);
        }
    }
}

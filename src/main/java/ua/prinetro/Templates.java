package ua.prinetro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Built-in and saved filter sets per command, plus each command's recent history.
 *
 * <p>Built-ins are named from the lang file and are never written into the config; saved templates
 * and the history live in the config.
 */
public final class Templates {

    private Templates() {
    }

    /** The commands that take a filter set, in the order a widget lists them. */
    public static final List<String> COMMANDS = List.of("lookup", "rollback", "restore", "purge");

    /** A command's filter set, in the shape that gets saved to the config. */
    public static final class Saved {
        public String time = "";
        public List<String> users = new ArrayList<>();
        public String action = "";
        public List<String> include = new ArrayList<>();
        public List<String> exclude = new ArrayList<>();
        public String radius = "";
        /** Hashtags sent with the command, kept apart from the action token and radius. */
        public List<String> flags = new ArrayList<>();
        /** The world a {@code purge} confines itself to, or "" for everywhere. */
        public String world = "";
        /** The {@code #optimize} hashtag, as a purge saves it. */
        public boolean optimize;

        public Saved() {
        }

        /** A filter set from its time, action, radius, users, inclusions and exclusions. */
        Saved(String time, String action, String radius, List<String> users,
              List<String> include, List<String> exclude) {
            this.time = time;
            this.action = action;
            this.radius = radius;
            // Each field gets its own ArrayList, so a filter set built from List.of stays mutable
            // and shares no list with its caller.
            this.users = new ArrayList<>(users);
            this.include = new ArrayList<>(include);
            this.exclude = new ArrayList<>(exclude);
        }

        /** A {@code purge} filter set: only time, world, optimize and inclusions. */
        static Saved purge(String time, String world, boolean optimize, List<String> include) {
            // A purge keeps no action, radius, users or exclusions. Those fields stay empty.
            Saved s = new Saved(time, "", "", List.of(), include, List.of());
            s.world = world;
            s.optimize = optimize;
            return s;
        }

        public Saved copy() {
            // The constructor does not take world, optimize or flags, so they are copied
            // separately. Without this a copy would lose them.
            Saved s = new Saved(time, action, radius, users, include, exclude);
            s.world = world;
            s.optimize = optimize;
            s.flags = new ArrayList<>(flags);
            return s;
        }

        /** Replace any missing field of a loaded config with its empty value. */
        Saved sane() {
            // Repairs this object in place and returns it, so it can be chained on entries read
            // from the config.
            time = time == null ? "" : time;
            action = action == null ? "" : action;
            radius = radius == null ? "" : radius;
            world = world == null ? "" : world;
            users = users == null ? new ArrayList<>() : users;
            include = include == null ? new ArrayList<>() : include;
            exclude = exclude == null ? new ArrayList<>() : exclude;
            flags = flags == null ? new ArrayList<>() : flags;
            return this;
        }
    }

    /** A template as listed: its name, its filters, and whether the player saved it. */
    public record Template(String name, Saved filters, boolean saved) {
    }

    // ── Built-ins ─────────────────────────────────────────────────────────────

    /** A built-in template and the key its name reads from. */
    private record Built(String key, Saved filters, boolean needsPlayer) {
    }

    /** Every built-in, per command. */
    private static final Map<String, List<Built>> CATALOGUE;
    static {
        Map<String, List<Built>> all = new LinkedHashMap<>();

        all.put("lookup", List.of(
                new Built("recent_grief",
                        new Saved("1h", "block", "20", List.of(), List.of(), List.of()), false),
                new Built("container_theft",
                        new Saved("1d", "container", "30", List.of(), List.of(), List.of()), false),
                new Built("player_day",
                        new Saved("1d", "", "", List.of(), List.of(), List.of()), true),
                new Built("diamond_mining",
                        new Saved("7d", "-block", "",
                                List.of(), List.of("diamond_ore", "deepslate_diamond_ore", "ancient_debris"),
                                List.of()), false),
                new Built("fire_and_spills",
                        new Saved("1d", "block", "30", List.of(), List.of("fire", "lava", "water"),
                                List.of()), false),
                new Built("chat_and_commands",
                        new Saved("6h", "chat", "", List.of(), List.of(), List.of()), true),
                new Built("chest_global",
                        new Saved("30d", "block", "#global", List.of(),
                                List.of("chest", "trapped_chest", "barrel", "shulker_box", "ender_chest"),
                                List.of()), false),
                new Built("container_global_player",
                        new Saved("30d", "container", "#global", List.of(), List.of(), List.of()), true)));

        all.put("rollback", List.of(
                new Built("undo_nearby",
                        new Saved("1h", "block", "20", List.of(), List.of(), List.of()), false),
                new Built("undo_player",
                        new Saved("1h", "", "", List.of(), List.of(), List.of()), true),
                new Built("undo_player_blocks",
                        new Saved("2h", "block", "", List.of(), List.of(), List.of()), true),
                new Built("undo_spills",
                        new Saved("1h", "block", "20", List.of(), List.of("fire", "lava", "water"),
                                List.of()), false),
                new Built("undo_container_taking",
                        new Saved("2h", "-container", "", List.of(), List.of(), List.of()), true)));

        all.put("restore", List.of(
                new Built("redo_nearby",
                        new Saved("1h", "block", "20", List.of(), List.of(), List.of()), false),
                new Built("redo_player",
                        new Saved("1h", "", "", List.of(), List.of(), List.of()), true),
                new Built("redo_here",
                        new Saved("1h", "", "10", List.of(), List.of(), List.of()), false)));

        all.put("purge", List.of(
                new Built("purge_30d", Saved.purge("30d", "", false, List.of()), false),
                new Built("purge_90d", Saved.purge("90d", "", true, List.of()), false),
                new Built("purge_year", Saved.purge("365d", "", true, List.of()), false)));

        CATALOGUE = all;
    }

    private static List<Built> catalogueOf(String verb) {
        // An unknown command has no built-ins.
        return CATALOGUE.getOrDefault(verb, List.of());
    }

    /** Built-in templates for {@code verb}, in a stable order, named in the player's language. */
    public static List<Template> builtIn(String verb) {
        List<Template> out = new ArrayList<>();
        for (Built b : catalogueOf(verb)) {
            // The name is read from Lang on every call, so a language change is reflected. The
            // filters are copied, so callers cannot alter the catalogue.
            out.add(new Template(Lang.str("cpg.commands.template." + b.key()), b.filters().copy(), false));
        }
        return out;
    }

    /** Copies of the built-in filter sets for {@code verb}, in catalogue order. */
    static List<Saved> builtInFilters(String verb) {
        List<Saved> out = new ArrayList<>();
        for (Built b : catalogueOf(verb)) {
            out.add(b.filters().copy());
        }
        return out;
    }

    /** How many of {@code verb}'s built-ins need a player filled in. */
    static long builtInNeedingAPlayer(String verb) {
        return catalogueOf(verb).stream().filter(b -> b.needsPlayer()).count();
    }

    // ── Saved ─────────────────────────────────────────────────────────────────

    /** The bucket for {@code verb}, held in the config. */
    private static Map<String, Saved> bucket(String verb) {
        // Reading a command with no bucket creates an empty one in the config. It is written only
        // on the next save.
        return Config.get().templatesByCommand.computeIfAbsent(verb, k -> new LinkedHashMap<>());
    }

    /** Saved templates for {@code verb}, in save order. */
    public static List<Template> saved(String verb) {
        List<Template> out = new ArrayList<>();
        bucket(verb).forEach((name, filters) ->
                out.add(new Template(name, filters.sane().copy(), true)));
        return out;
    }

    /** Save {@code filters} under {@code name} for {@code verb}, overwriting any saved at that name. */
    public static void save(String verb, String name, Saved filters) {
        // Names are stripped here too, so " a " and "a" are the same slot. Overwriting an existing
        // name keeps its original position in the map.
        String trimmed = name.strip();
        if (trimmed.isEmpty()) {
            return;
        }
        bucket(verb).put(trimmed, filters.copy());
        Config.get().save();
    }

    public static void delete(String verb, String name) {
        // Matches the name exactly as stored. The config is written only when something was
        // actually removed.
        if (bucket(verb).remove(name) != null) {
            Config.get().save();
        }
    }

    // ── Recent commands ───────────────────────────────────────────────────────

    /** One entry of a command's recent history: the filters that were run, and when. */
    public static final class Recent {
        public long at;
        public Saved filters = new Saved();

        public Recent() {
        }

        Recent(Saved filters) {
            this.filters = filters.copy();
            this.at = System.currentTimeMillis();
        }

        Recent sane() {
            this.filters = filters == null ? new Saved() : filters.sane();
            return this;
        }
    }

    /** How many recent commands each command keeps. */
    private static final int HISTORY_LIMIT = 20;

    private static List<Recent> historyBucket(String verb) {
        return Config.get().historyByCommand.computeIfAbsent(verb, k -> new ArrayList<>());
    }

    /**
     * Record that {@code filters} were just run against {@code verb}'s command, most recent first.
     *
     * <p>Running the same command twice in a row keeps one entry, its time refreshed. Sameness is
     * judged by the command it sends rather than by the fields that produced it.
     */
    public static void remember(String verb, Saved filters) {
        List<Recent> bucket = historyBucket(verb);
        Recent fresh = new Recent(filters);
        // The head entry is made sane first because config-loaded filters may hold nulls that
        // preview would need.
        if (!bucket.isEmpty() && preview(verb, bucket.get(0).sane().filters).equals(preview(verb, filters))) {
            // The matching entry stays at the head with only its time updated, so repeats do not
            // fill the history.
            bucket.get(0).at = fresh.at;
            Config.get().save();
            return;
        }
        bucket.add(0, fresh);
        // Drops the oldest entries once there are more than 20.
        while (bucket.size() > HISTORY_LIMIT) {
            bucket.remove(bucket.size() - 1);
        }
        Config.get().save();
    }

    /** {@code verb}'s recent commands, most recent first. */
    public static List<Recent> history(String verb) {
        List<Recent> out = new ArrayList<>();
        for (Recent entry : historyBucket(verb)) {
            // Returns the config's own entries, repaired in place rather than copied.
            out.add(entry.sane());
        }
        return out;
    }

    /** Empty a command's recent history. */
    public static void clearHistory(String verb) {
        if (!historyBucket(verb).isEmpty()) {
            historyBucket(verb).clear();
            Config.get().save();
        }
    }

    // ── Running a template ────────────────────────────────────────────────────

    /** The parameters a template's filters give {@code verb}'s command; hashtags are built separately. */
    public static Map<String, String> params(String verb, Saved f) {
        Map<String, String> params = new LinkedHashMap<>();
        if ("purge".equals(verb)) {
            // A purge sends only t, r and i. An empty world leaves r empty rather than writing a
            // bare "#".
            params.put("t", f.time);
            // A purge can be confined to one world, written as a #world radius.
            params.put("r", f.world.isEmpty() ? "" : "#" + f.world);
            params.put("i", String.join(",", f.include));
            return params;
        }
        // Empty fields are still put, as empty strings, in this fixed insertion order.
        params.put("u", String.join(",", f.users));
        params.put("t", f.time);
        params.put("r", f.radius);
        params.put("a", f.action);
        params.put("i", String.join(",", f.include));
        params.put("e", String.join(",", f.exclude));
        return params;
    }

    /** The exact command a template runs. */
    public static String preview(String verb, Saved f) {
        // Also the sameness test that remember uses to collapse repeated runs.
        return AdminCommand.build(verb, params(verb, f), hashtags(verb, f)).command();
    }

    /** The hashtags a template runs with: {@code #optimize} for a purge, its saved flags otherwise. */
    public static List<String> hashtags(String verb, Saved f) {
        if ("purge".equals(verb)) {
            return f.optimize ? List.of("optimize") : List.of();
        }
        // Null flags from an older config give no hashtags. The result is an unmodifiable copy.
        return List.copyOf(f.flags == null ? List.of() : f.flags);
    }
}

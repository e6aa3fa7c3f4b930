package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * One JSON file per server holding the rows {@link History} remembers, read on
 * first use and written when a save finds unsaved changes.
 */
public final class HistoryStore {
    /** Saves leave the calling thread. A single daemon thread, so two saves never
     *  write the file at once. {@code saveBeforeExit} is the exception and stays
     *  synchronous -- the JVM does not promise to finish a daemon thread on the
     *  way out. */
    private static final java.util.concurrent.Executor SAVE_POOL =
            java.util.concurrent.Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "cpg-history-save");
                thread.setDaemon(true);
                return thread;
            });
    private HistoryStore() {
    }

    private static final org.slf4j.Logger LOGGER =
            org.slf4j.LoggerFactory.getLogger("coreprotectgui");

    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder()
            .setPrettyPrinting().create();
    private static final java.lang.reflect.Type TYPE =
            new com.google.gson.reflect.TypeToken<java.util.LinkedHashMap<String,
                    List<StoredEntry>>>() {}.getType();

    /** Just the current server; see {@link ServerScope}. */
    private static String serverKey() {
        return ServerScope.key();
    }

    private static History history;
    private static String loadedFor;
    private static boolean dirty;

    private static java.nio.file.Path file(String server) {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("coreprotectgui-data").resolve("history-" + server + ".json");
    }

    /** Loads this server's history on first use after a connection. */
    public static synchronized History get() {
        String server = serverKey();
        // A different server key loads that server's file in place of the held history.
        if (history != null && server.equals(loadedFor)) {
            return history;
        }
        // The held server's unsaved rows are written before its history is let go.
        queueSave(false);
        history = new History();
        loadedFor = server;
        java.nio.file.Path path = file(server);
        // Waits for the writes already queued, so the file read is the last one saved.
        java.util.concurrent.CompletableFuture.runAsync(() -> { }, SAVE_POOL).join();
        // With no file yet, this returns an empty history that is still bound to this server.
        if (!java.nio.file.Files.exists(path)) {
            return history;
        }
        try {
            Map<String, List<StoredEntry>> stored = GSON.fromJson(
                    java.nio.file.Files.readString(path, java.nio.charset.StandardCharsets.UTF_8), TYPE);
            // An empty file parses to null and leaves the history empty.
            if (stored != null) {
                history.load(stored);
            }
        } catch (Exception exception) {
            // A corrupt file should not wedge the GUI. The history is left bound to no server, so
            // no save overwrites the file it could not read, and the next use reads it again.
            loadedFor = null;
            LOGGER.warn("[CPG] Could not read the lookup history", exception);
        }
        return history;
    }

    /**
     * Drops whatever is held in memory. The saved file is untouched.
     */
    public static synchronized void forget() {
        history = null;
        loadedFor = null;
    }

    public static synchronized void save() {
        queueSave(false);
    }

    /** Writes on the calling thread. Only for shutdown, where there is no later
     *  moment to hand the work to. */
    public static synchronized void saveBeforeExit() {
        queueSave(true);
    }

    /** The snapshot is taken here, under the lock, so a save in flight can never
     *  read a half-merged {@link History}. */
    private static void queueSave(boolean synchronously) {
        // Nothing is written when nothing changed or nothing is loaded.
        if (!dirty || history == null || loadedFor == null) {
            return;
        }
        // The flag clears before the write. A failed write is only logged and is not retried until
        // another change sets the flag.
        dirty = false;
        // Pruning first means the file never holds more than the configured maximum.
        history.prune(Config.get().historyMaxEntries);
        Map<String, List<StoredEntry>> snapshot = new java.util.LinkedHashMap<>();
        // Each row list is copied, so merges after this point cannot reach the writer thread.
        history.byBlock().forEach((block, rows) -> snapshot.put(block, new ArrayList<>(rows)));
        java.nio.file.Path path = file(loadedFor);
        if (synchronously) {
            writeToDisk(path, snapshot);
        } else {
            // A single thread runs queued writes in order, so the last save queued is the one left
            // on disk.
            SAVE_POOL.execute(() -> writeToDisk(path, snapshot));
        }
    }

    private static void writeToDisk(java.nio.file.Path path,
                                    Map<String, List<StoredEntry>> snapshot) {
        try {
            java.nio.file.Files.createDirectories(path.getParent());
            java.nio.file.Files.writeString(path, GSON.toJson(snapshot),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception exception) {
            LOGGER.warn("[CPG] Could not save the lookup history", exception);
        }
    }

    /**
     * The rows worth remembering: only those with a concrete timestamp and a
     * location, either their own or the lookup's.
     */
    public static List<StoredEntry> toStored(Lookup lookup, List<Row> rows) {
        List<StoredEntry> out = new ArrayList<>();
        String world = worldName();
        for (Row row : rows) {
            if (!row.hasExactTime()) {
                continue;
            }
            LogEntry entry = row.entry();
            String rowWorld = world;
            int x;
            int y;
            int z;
            if (row.hasLocation()) {
                x = row.location().x();
                y = row.location().y();
                z = row.location().z();
                // Trust the row over the client's current world: a lookup can ask
                // about somewhere else.
                if (!row.location().world().isEmpty()) {
                    rowWorld = row.location().world();
                }
            } else if (lookup.header() != null && lookup.header().located()) {
                x = lookup.header().x();
                y = lookup.header().y();
                z = lookup.header().z();
            } else {
                continue;
            }
            out.add(new StoredEntry(row.exactTime(), entry.cleanActor(), entry.verb(),
                    entry.count(), entry.rawId(), entry.added(), rowWorld, x, y, z));
        }
        return out;
    }

    private static String worldName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // With no level loaded, rows fall under this fixed name.
            return "world";
        }
        return minecraft.level.dimension().identifier().toString();
    }

    /** Merges a result into the store, marking dirty. Returns the number of rows added. */
    public static int remember(Lookup lookup) {
        if (!Config.get().keepHistory) {
            return 0;
        }
        List<StoredEntry> stored = toStored(lookup, lookup.rows());
        if (stored.isEmpty()) {
            return 0;
        }
        int added = get().merge(stored);
        // A result made only of known rows does not set the flag, so it causes no write.
        if (added > 0) {
            dirty = true;
        }
        // When not kept in memory, the history is saved and then dropped, and the next get() reads
        // the file again.
        if (!Config.get().keepInMemory) {
            save();
            forget();
        }
        return added;
    }

    /** True when every storable row of a result is already remembered. */
    public static boolean allKnown(Lookup lookup) {
        List<StoredEntry> stored = toStored(lookup, lookup.rows());
        // An empty result counts as not known.
        return !stored.isEmpty() && get().countKnown(stored) == stored.size();
    }

    /** Every player-like actor seen anywhere in the kept history, newest first. */
    public static List<String> knownActors() {
        return get().knownActors();
    }

    /** Kept rows for the location a lookup is about, or nothing when it has none. */
    public static List<StoredEntry> forLookup(Lookup lookup) {
        if (lookup.header() == null || !lookup.header().located()) {
            return List.of();
        }
        CoProtParser.Header header = lookup.header();
        // If nothing is stored under this world, nearBlock falls back to the same coordinates in
        // any world.
        String block = worldName() + ":" + header.x() + ":" + header.y() + ":" + header.z();
        return get().nearBlock(block, header.x(), header.y(), header.z());
    }
}

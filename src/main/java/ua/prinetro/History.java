package ua.prinetro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Every row this mod has received, remembered per block.
 *
 * <p>Blocks are keyed {@code world:x:y:z}.</p>
 */
public final class History {

    /**
     * Insertion order matters. nearBlock returns the first match in this order, and the saved file
     * lists blocks the same way.
     */
    private final Map<String, List<StoredEntry>> byBlock = new LinkedHashMap<>();
    /** Dedup keys per block, kept in step with {@link #byBlock} so merging large
     *  histories does not rebuild a key set per incoming row. */
    private final Map<String, Set<String>> keysByBlock = new HashMap<>();

    /** Every block's entries under the block key. */
    public Map<String, List<StoredEntry>> byBlock() {
        // This is the live map, not a copy. Editing it directly does not update keysByBlock.
        return byBlock;
    }

    public void load(Map<String, List<StoredEntry>> stored) {
        byBlock.clear();
        keysByBlock.clear();
        stored.forEach((block, rows) -> {
            // Each row list is copied, so later merges do not change the caller's lists. The key
            // set is sized at twice the row count.
            byBlock.put(block, new ArrayList<>(rows));
            Set<String> keys = new HashSet<>(rows.size() * 2);
            rows.forEach(row -> keys.add(row.key()));
            keysByBlock.put(block, keys);
        });
    }

    public List<StoredEntry> at(String blockKey) {
        return byBlock.getOrDefault(blockKey, List.of());
    }

    /**
     * Rows stored under the given key; when there are none, the rows of the first
     * block with the same coordinates in any world.
     */
    public List<StoredEntry> nearBlock(String blockKey, int x, int y, int z) {
        List<StoredEntry> direct = at(blockKey);
        if (!direct.isEmpty()) {
            return direct;
        }
        // The leading colon stops a partial match. ":10:64:-3" does not match a key ending
        // ":110:64:-3".
        String suffix = ":" + x + ":" + y + ":" + z;
        for (Map.Entry<String, List<StoredEntry>> bucket : byBlock.entrySet()) {
            if (bucket.getKey().endsWith(suffix)) {
                return bucket.getValue();
            }
        }
        return List.of();
    }

    public int size() {
        return byBlock.values().stream().mapToInt(List::size).sum();
    }

    public int blocks() {
        return byBlock.size();
    }

    /**
     * Adds rows, dropping any already stored for the block. Returns how many were
     * new.
     */
    public int merge(List<StoredEntry> incoming) {
        int added = 0;
        Set<String> touched = new HashSet<>();
        for (StoredEntry entry : incoming) {
            String block = entry.blockKey();
            Set<String> keys = keysByBlock.computeIfAbsent(block, unused -> new HashSet<>());
            // A key already seen is skipped. This also removes repeats within the same incoming
            // batch.
            if (!keys.add(entry.key())) {
                continue;
            }
            byBlock.computeIfAbsent(block, unused -> new ArrayList<>()).add(entry);
            touched.add(block);
            added++;
        }
        for (String block : touched) {
            // Only blocks that gained rows are sorted, newest first. Timestamps are compared as
            // text, so the order is right only for a format that sorts as text.
            byBlock.get(block).sort(Comparator.comparing(StoredEntry::at).reversed());
        }
        return added;
    }

    private boolean contains(String blockKey, StoredEntry entry) {
        Set<String> keys = keysByBlock.get(blockKey);
        return keys != null && keys.contains(entry.key());
    }

    /** How many of these rows are already remembered. */
    public int countKnown(List<StoredEntry> rows) {
        int known = 0;
        for (StoredEntry entry : rows) {
            if (contains(entry.blockKey(), entry)) {
                known++;
            }
        }
        return known;
    }

    /** Kept rows within a window; either bound may be null to leave it open. */
    public List<StoredEntry> between(String blockKey, String earliest, String latest) {
        List<StoredEntry> out = new ArrayList<>();
        for (StoredEntry entry : at(blockKey)) {
            // Both bounds are inclusive. A row exactly at earliest or latest is kept.
            if (earliest != null && entry.at().compareTo(earliest) < 0) {
                continue;
            }
            if (latest != null && entry.at().compareTo(latest) > 0) {
                continue;
            }
            out.add(entry);
        }
        return out;
    }

    /**
     * Net of the given changes: item id mapped to {added} and {removed}.
     */
    public static Map<String, int[]> balance(List<StoredEntry> entries) {
        Map<String, int[]> net = new LinkedHashMap<>();
        for (StoredEntry entry : entries) {
            if (entry.itemId() == null) {
                continue;
            }
            // Slot 0 sums added counts and slot 1 sums removed counts. Adding 5 and removing 3
            // gives [5, 3].
            int[] slot = net.computeIfAbsent(entry.itemId(), unused -> new int[2]);
            if (entry.added()) {
                slot[0] += entry.count();
            } else {
                slot[1] += entry.count();
            }
        }
        return net;
    }

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    /**
     * True only for something shaped like a player name: not blank, not starting
     * with {@code #}, valid username characters, and not one of the known
     * non-player names.
     */
    static boolean looksLikePlayer(String actor) {
        if (actor == null || actor.isBlank() || actor.startsWith("#")) {
            return false;
        }
        return USERNAME.matcher(actor).matches() && !Names.isKnown(actor);
    }

    /**
     * Every player-like actor seen in the remembered history, ordered by their
     * newest appearance, freshest first.
     */
    public List<String> knownActors() {
        Map<String, String> newest = new HashMap<>();
        for (List<StoredEntry> rows : byBlock.values()) {
            for (StoredEntry row : rows) {
                String actor = row.actor();
                if (!looksLikePlayer(actor)) {
                    continue;
                }
                // For each actor, the later timestamp (by text order) is kept.
                newest.merge(actor, row.at(), (a, b) -> a.compareTo(b) >= 0 ? a : b);
            }
        }
        return newest.entrySet().stream()
                .sorted(Map.Entry.<String, String>comparingByValue().reversed())
                .map(Map.Entry::getKey)
                .toList();
    }

    /** Drops the oldest rows once {@code maxEntries} is exceeded. */
    public int prune(int maxEntries) {
        // With 1200 rows and a maximum of 1000, the 200 oldest are dropped.
        int total = size();
        if (total <= maxEntries) {
            return 0;
        }
        List<StoredEntry> all = new ArrayList<>();
        byBlock.values().forEach(all::addAll);
        all.sort(Comparator.comparing(StoredEntry::at));
        Set<String> doomed = new HashSet<>();
        for (int i = 0; i < total - maxEntries; i++) {
            // The block key is part of the mark, so the same row key under another block is not
            // dropped.
            doomed.add(all.get(i).blockKey() + "#" + all.get(i).key());
        }
        int removed = 0;
        for (var bucket : byBlock.entrySet()) {
            int before = bucket.getValue().size();
            bucket.getValue().removeIf(entry -> {
                if (!doomed.contains(bucket.getKey() + "#" + entry.key())) {
                    return false;
                }
                // The key set is kept in step with byBlock, so a pruned row can be merged again
                // later.
                keysByBlock.get(bucket.getKey()).remove(entry.key());
                return true;
            });
            removed += before - bucket.getValue().size();
        }
        // Blocks left with no rows are removed along with their key sets.
        byBlock.entrySet().removeIf(bucket -> {
            if (!bucket.getValue().isEmpty()) {
                return false;
            }
            keysByBlock.remove(bucket.getKey());
            return true;
        });
        return removed;
    }
}

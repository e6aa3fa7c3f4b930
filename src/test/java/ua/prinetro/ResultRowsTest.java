/*
 * Checks how a Row gets its identity and timestamp, how Rows turns stored entries back into
 * located rows, and how History keeps stored entries per block. Exact times are converted with the
 * server UTC offset in Config, a shared setting that tests change, so the AfterEach hook sets it
 * back to zero after each test. The stored helper builds an entry that breaks one stone at y 64
 * and z -5; only the time, actor, world and x vary.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rows and the stored history: Row/Rows identity and times, History and HistoryStore per block. */
class ResultRowsTest {
    private static final Object GAME = Game.MC;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @AfterEach
    void utc() {
        Config.get().serverUtcOffsetMinutes = 0;
    }

    private static StoredEntry stored(String at, String actor, String world, int x) {
        return new StoredEntry(at, actor, "broke", 1, "stone", false, world, x, 64, -5);
    }

    @Test
    void identityNeedsAnExactTimeAndAddsTheBlockForTheRefresh() {
        Row row = ResultFiltersTest.row("1.00/h ago - #chest withdrew x3 diamond.", "2024-03-05 14:30:00");
        // The identity joins the exact time, the actor without its hash, the verb, the count and
        // the item with bars. A location adds @world:x:y:z, which keeps the same action at two
        // different blocks apart.
        assertEquals("2024-03-05 14:30:00|chest|withdrew|3|diamond", Rows.identity(row));
        assertEquals(Rows.identity(row), row.identity());
        row.attachLocation(new CoProtParser.Location(10, 64, -5, "world", ""));
        assertEquals("2024-03-05 14:30:00|chest|withdrew|3|diamond@world:10:64:-5", row.identity());
        assertNull(ResultFiltersTest.row("1.00/h ago - Steve broke stone.").identity());
    }

    @Test
    void exactTimeMovesFromTheServersClockToThePlayers() {
        // Worked example: the server runs 120 minutes ahead of UTC, so 09:00 on the server is
        // 07:00 UTC, which is then shown in the system zone. The CET suffix does not change the
        // result.
        Config.get().serverUtcOffsetMinutes = 120;
        Row row = ResultFiltersTest.row("1.00/h ago - Steve broke stone.", "2024-12-17 09:00:00 CET");
        LocalDateTime local = LocalDateTime.of(2024, 12, 17, 7, 0).atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        assertEquals(STAMP.format(local), row.exactTimeLocal());
        assertEquals(local, row.timestamp());
        // A time in another layout cannot be read, so it is shown as given and the timestamp comes
        // from the one-hour age instead. The range allows one second for the test's own running
        // time.
        Row unread = ResultFiltersTest.row("1.00/h ago - Steve broke stone.", "17.12.2024 09:00:00");
        assertEquals("17.12.2024 09:00:00", unread.exactTimeLocal(), "shown as captured");
        long age = java.time.Duration.between(unread.timestamp(), LocalDateTime.now()).toSeconds();
        assertTrue(age >= 3600 && age <= 3601, "an unread time falls back to the age: " + age);
    }

    @Test
    void storedEntriesBecomeLocatedRowsAgedByTheServersClock() {
        // An offset of -300 puts the server five hours behind UTC. Server time one hour ago is
        // therefore UTC now minus one hour and 300 minutes, and the row's age comes out near 3600
        // seconds.
        Config.get().serverUtcOffsetMinutes = -300;
        String hourAgo = STAMP.format(LocalDateTime.now(ZoneOffset.UTC).minusHours(1).minusMinutes(300));
        List<StoredEntry> stored = List.of(stored(hourAgo, "Steve", "world_nether", 10),
                stored("garbled", "Alex", "w", 1));
        List<Row> rows = Rows.fromStored(stored);
        assertTrue(Math.abs(rows.get(0).secondsAgo() - 3600) <= 1, "age " + rows.get(0).secondsAgo());
        assertEquals("world_nether 10, 64, -5", rows.get(0).location().world() + " " + rows.get(0).location());
        assertEquals(stored.get(0).key(), Rows.identity(rows.get(0)), "a stored row meets the loaded row it came from");
        // An unreadable stored time gives an age of 0, while the actor and the removed direction
        // still come through.
        assertEquals(List.of("Alex", "0", "false"), List.of(rows.get(1).entry().actor(), "" + rows.get(1).secondsAgo(),
                "" + rows.get(1).entry().added()));
    }

    @Test
    void historyKeepsEachBlocksRowsOnceNewestFirst() {
        History history = new History();
        // merge returns only the entries it actually added. Of the first four, the repeated A at x
        // 10 is a duplicate, so 3 are added; the next call adds only C.
        assertEquals(3, history.merge(List.of(stored("2024-01-02 00:00:00", "A", "w", 10),
                stored("2024-01-03 00:00:00", "B", "w", 10), stored("2024-01-02 00:00:00", "A", "w", 10),
                stored("2024-01-02 00:00:00", "A", "w", 110))));
        assertEquals(1, history.merge(List.of(stored("2024-01-04 00:00:00", "C", "w", 10),
                stored("2024-01-02 00:00:00", "A", "w", 10))));
        // Entries of one block come newest first by their time: C, B, then A.
        assertEquals(List.of("C", "B", "A"), history.at("w:10:64:-5").stream().map(StoredEntry::actor).toList());
        // nearBlock matches on the coordinates alone, so a key naming another world still finds
        // all three entries at 10, 64, -5. Coordinates are compared whole, so x 0 matches neither
        // 10 nor 110.
        assertEquals(3, history.nearBlock("minecraft:overworld:10:64:-5", 10, 64, -5).size(), "any world, same block");
        assertEquals(List.of(), history.nearBlock("w:0:64:-5", 0, 64, -5), "not the end of 110");
    }
}

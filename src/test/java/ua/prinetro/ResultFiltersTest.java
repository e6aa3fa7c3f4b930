/*
 * Checks the rules under Filters and Summary on rows parsed from chat-style lines: the count,
 * time, player, item, action and world filters, sorting by a key, the filter description, and
 * summary grouping and sorting. The row helpers parse a line with CoProtParser and can attach an
 * exact time text; the page and row tests reuse them. Filters keeps its state between calls, so
 * each test builds its own instance and checks the result after every change.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.format.DateTimeFormatter;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The rules under the window's filters, sorting and summaries: Filters and Summary. */
class ResultFiltersTest {
    /** The mod reads its config under the game's directory. */
    private static final Object GAME = Game.MC;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * exactTime may be null, leaving the row with only its age.
     */
    static Row row(String line, String exactTime) {
        return new Row(CoProtParser.parseEntry(line), null, exactTime, null);
    }

    static Row row(String line) {
        return row(line, null);
    }

    private static List<String> actors(Filters filters, List<Row> rows) {
        return filters.apply(rows).stream().map(r -> r.entry().actor()).toList();
    }

    @Test
    void countTextIsStrippedAndUnreadableTextClearsTheFilter() {
        Filters filters = new Filters();
        List<Row> rows = List.of(row("1.00/h ago - A broke x7 stone."), row("1.00/h ago - B broke x8 stone."));
        // The padded text is trimmed to 7, and one cycleComparison turns the comparison into
        // equality, so only the row with count 7 passes.
        filters.setCountText(" 7 ");
        filters.cycleComparison();
        assertEquals(List.of("A"), actors(filters, rows));
        assertEquals("count=7", filters.describe());
        // A text with a non-digit, a blank text and null all drop the count filter rather than
        // matching nothing, so both rows pass again.
        for (String cleared : new String[] {"7a", " ", null}) {
            filters.setCountText(cleared);
            assertFalse(filters.isActive(), String.valueOf(cleared));
            assertEquals(2, filters.apply(rows).size());
        }
    }

    @Test
    void timeBoundsAreInclusiveAndUseTheExactTimeOverTheAge() {
        // A zero offset makes the exact time count as it stands. The bounds below are formatted
        // from the row's own timestamp, so they match it whatever the conversion does.
        Config.get().serverUtcOffsetMinutes = 0;
        Row exact = row("1.00/s ago - A broke stone.", "2024-03-05 14:30:00");
        Row recent = row("1.00/s ago - B broke stone.");
        List<Row> rows = List.of(exact, recent);
        Filters filters = new Filters();
        // A lower bound of 1h keeps only rows up to an hour old. Row A carries an exact time in
        // 2024, which wins over its one-second age, so only B passes.
        filters.setFrom("1h");
        assertEquals(List.of("B"), actors(filters, rows), "the exact time is old whatever the age says");
        String at = STAMP.format(exact.timestamp());
        // With both bounds set to A's own time, A passes, so both bounds are inclusive. B is
        // recent and lies past the upper bound, and moving either bound one second past A leaves
        // nothing.
        filters.setFrom(at);
        filters.setTo(at);
        assertEquals(List.of("A"), actors(filters, rows));
        filters.setFrom(STAMP.format(exact.timestamp().plusSeconds(1)));
        assertEquals(List.of(), actors(filters, rows));
        filters.setFrom("");
        filters.setTo(STAMP.format(exact.timestamp().minusSeconds(1)));
        assertEquals(List.of(), actors(filters, rows));
    }

    @Test
    void sortDirectionResetAndDescription() {
        Filters filters = new Filters();
        List<Row> rows = List.of(row("1.00/h ago - b broke x9 stone."), row("2.00/h ago - A broke x2 stone."),
                row("3.00/h ago - C broke x1 stone."));
        // Two toggles on the same key flip it to descending, so counts 9, 2 and 1 give b, A, C.
        filters.toggleSort(Filters.SortKey.COUNT);
        filters.toggleSort(Filters.SortKey.COUNT);
        assertEquals(List.of("b", "A", "C"), actors(filters, rows));
        // Sorting by actor ignores case, which shows after the reset as A, b, C.
        filters.toggleSort(Filters.SortKey.ACTOR);
        assertFalse(filters.descending(), "a new key starts rising");
        filters.setActor("a, b");
        filters.setItem("stone");
        filters.setAction("broke");
        filters.setWorld("world");
        // Each filter that is set appears as key=value in a fixed order, joined by semicolons; an
        // empty description means no filter is set.
        assertEquals("player=a, b; item=stone; action=broke; world=world", filters.describe());
        assertEquals(List.of(), actors(filters, rows), "rows without a location never pass a world filter");
        filters.reset();
        assertEquals("", filters.describe());
        assertFalse(filters.isActive());
        assertEquals(List.of("A", "b", "C"), actors(filters, rows), "the sort survives a reset");
    }

    @Test
    void summaryGroupsFoldRowsAndSortByLabelIgnoringCase() {
        // Worked example for the player groups: the two chest lines fold into one group, keyed
        // chest with the hash dropped. The group has 2 actions, 5 added by the deposit and 3
        // removed by the withdrawal, so net 2, and it is marked as a container. Groups come in the
        // order first seen, so chest comes first.
        List<Row> rows = List.of(row("1.00/h ago - #chest withdrew x3 diamond."),
                row("1.00/h ago + Bob placed x2 dirt."),
                row("1.00/h ago + chest deposited x5 diamond."), row("1.00/h ago - ann: one"),
                row("1.00/h ago - ann: two"), row("1.00/h ago + ann picked up x4 dirt."));
        List<Summary.Group> players = Summary.build(rows, Summary.GroupBy.PLAYER);
        Summary.Group chest = players.getFirst();
        assertEquals("chest chest 2 5 3 2 true", String.join(" ", chest.key(), chest.head(), "" + chest.actions(),
                "" + chest.added(), "" + chest.removed(), "" + chest.net(), "" + chest.container()));
        Summary.sort(players, Summary.Sort.KEY, false);
        assertEquals(List.of("ann", "Bob", "chest"), players.stream().map(g -> g.label().getString()).toList());

        List<Summary.Group> items = Summary.build(rows, Summary.GroupBy.ITEM);
        // The two ann lines are sign rows without an item, so they share the group with an empty
        // key, and it holds both.
        assertEquals(List.of("diamond", "dirt", ""), items.stream().map(Summary.Group::key).toList(),
                "signs share one group");
        assertEquals(2, items.get(2).actions());
        List<Summary.Group> actions = Summary.build(rows, Summary.GroupBy.ACTION);
        assertEquals("picked up", actions.getLast().label().getString());
        // Sorting by action count, descending, puts the two-row sign group first; all the rest
        // have one action and stay in first-seen order.
        Summary.sort(actions, Summary.Sort.ACTIONS, true);
        assertEquals(List.of("sign", "withdrew", "placed", "deposited", "picked up"),
                actions.stream().map(Summary.Group::key).toList(), "ties keep the order first seen");
    }
}

/*
 * Checks PageSet and PageLoader. PageSet keeps the pages of one lookup by number, their rows, the
 * page numbers tried and the rows merged in by a refresh. PageLoader asks the server for pages
 * through a Host and waits between requests. The Host class records every message sent, reports a
 * gap of three ticks and can be switched to failing sends; its lookup is on page 1 of 5, with a
 * known command for page 2. Tests drive the loader tick by tick and feed answers by hand, so the
 * order of calls is the timeline.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The rules under paging: PageSet (pages, identities, merging) and PageLoader (the request gap, the timeout). */
class ResultPagesTest {
    private static final Object GAME = Game.MC;

    private static Row row(String actor, String exactTime) {
        return ResultFiltersTest.row("1.00/h ago - " + actor + " broke stone.", exactTime);
    }

    private static List<String> actors(PageSet set) {
        return set.rows().stream().map(r -> r.entry().actor()).toList();
    }

    @Test
    void pagesAreAddedOnceAndMergingSkipsKnownRowsKeepingArrivalOrder() {
        // The arguments are the query, the server and a creation time in milliseconds, which
        // ageSeconds measures from.
        PageSet set = new PageSet("co l  ", "host", 0);
        assertTrue(set.addPage(1, List.of(row("x", "2024-03-05 10:00:00"), row("y", "2024-03-05 09:00:00"))));
        // A second page 1 is refused and its row dropped, so the first arrival stays.
        assertFalse(set.addPage(1, List.of(row("z", null))));
        assertEquals(List.of("x", "y"), actors(set));
        // Only pages that got an answer survive forgetUnansweredAttempts; page 3 was tried but
        // never added.
        set.markAttempted(3);
        set.forgetUnansweredAttempts();
        assertEquals(List.of(1), List.copyOf(set.attemptedPages()));

        set.beginRefresh();
        // Merged rows are counted only when new. Here a is new, x is already known by its
        // exact-time identity and is skipped, and b has no exact time, so it is always added: 2 in
        // all.
        assertEquals(2, set.mergeNewer(List.of(row("a", "2024-03-05 12:00:00"), row("x", "2024-03-05 10:00:00"),
                row("b", null))));
        assertEquals(1, set.mergeNewer(List.of(row("c", "2024-03-05 11:00:00"))));
        assertEquals(1, set.mergeNewer(List.of(row("b", null))), "a row without an exact time cannot be recognised");
        // New rows go ahead of the loaded ones, in the order they arrived across merges, so the
        // second b follows c.
        assertEquals(List.of("a", "b", "c", "b", "x", "y"), actors(set));
        assertFalse(set.worthKeeping());
    }

    @Test
    void queryOfBlanksOnlyAWholePageNumberAndSetsMatchTheirQueryAndServer() {
        // Only the trailing 12 equals the page number as a whole word, so it alone is blanked. In
        // co l 12 the 2 is part of a larger number, which gives null.
        assertEquals("co l 2 page  ", PageSet.queryOf("co l 2 page 12", 12));
        assertNull(PageSet.queryOf("co l 12", 2));
        assertNull(PageSet.queryOf("co l 1", 0));
        assertNull(PageSet.queryOf(null, 1));
        assertTrue(new PageSet("q", null, 0).matches("q", null));
        // A set with a null query never matches, while a null server does match a null server.
        assertFalse(new PageSet(null, "s", 0).matches(null, "s"));
        // Worked example: a set created at 1000 ms and asked at 2999 ms is 1999 ms old, which is 1
        // whole second. A time before creation gives 0, not a negative age.
        assertEquals(1, new PageSet("q", "s", 1000).ageSeconds(2999));
        assertEquals(0, new PageSet("q", "s", 5000).ageSeconds(1000));
    }

    /** A window stand-in that records what the loader sends. */
    private static final class Host implements PageLoader.Host {
        final Lookup lookup = new Lookup(new CoProtParser.Header("Lookup Results", 0, 0, 0));
        final PageSet pages = new PageSet("co l  ", null, 0);
        final List<String> sent = new ArrayList<>();
        boolean connected = true;

        Host() {
            // Page 1 of 5 is current and already added as loaded, so a batch starts from page 2,
            // the only page with a known command.
            lookup.setPage(1, 5);
            lookup.pageCommands().put(2, "/co l 2");
            pages.addPage(1, List.of());
        }

        public Lookup lookup() { return lookup; }
        public PageSet pages() { return pages; }
        public boolean send(String message) { return connected && sent.add(message); }
        public int requestGapTicks() { return 3; }
        public void notice(String message) { }
        public void statusChanged() { }
        public void rowsChanged() { }
        public void restarting() { }
        public void merged(List<Row> newRows, int added) { }
    }

    private static Lookup page(int number) {
        Lookup page = new Lookup(null);
        page.setPage(number, 5);
        return page;
    }

    @Test
    void requestsWaitTheGapAfterEachAnswer() {
        Host host = new Host();
        PageLoader loader = new PageLoader(host);
        assertFalse(loader.onPageArrived(page(4)), "a page nobody asked for is left to the window");
        loader.startBatch(3);
        loader.tick();
        assertEquals(List.of("/co l 2"), host.sent);
        // The answer is claimed because page 2 was requested, and the three-tick gap counts from
        // here: two ticks send nothing and the third sends page 3.
        assertTrue(loader.onPageArrived(page(2)));
        loader.tick();
        loader.tick();
        assertEquals(1, host.sent.size());
        loader.tick();
        assertEquals(List.of("/co l 2", "/co l 3"), host.sent, "derived from the known page's command");
    }

    @Test
    void anUnansweredRequestExpiresAfterEightSecondsAndAFailedSendEndsTheRun() {
        Host host = new Host();
        PageLoader loader = new PageLoader(host);
        loader.requestPage(4);
        long since = loader.pendingSince();
        // The request stays pending at exactly the timeout and is dropped one millisecond later,
        // which sets timedOut until the next page arrives.
        loader.expirePending(since + PageLoader.PAGE_TIMEOUT_MILLIS);
        assertEquals(4, loader.pendingPage());
        loader.expirePending(since + PageLoader.PAGE_TIMEOUT_MILLIS + 1);
        assertEquals(-1, loader.pendingPage());
        assertTrue(loader.timedOut());
        loader.pageArrived();
        assertFalse(loader.timedOut());

        loader.startBatch(3);
        // With sending failing, the next tick ends the batch and leaves the loader idle.
        host.connected = false;
        loader.tick();
        assertFalse(loader.isBatchActive());
        assertTrue(loader.isIdle());
        // Page 6 is past the last page, 5, so nothing is sent. The only message is the one for
        // page 4, built from page 2's command.
        loader.requestPage(6);
        assertEquals(List.of("/co l 4"), host.sent, "no command for a page past the last");
    }
}

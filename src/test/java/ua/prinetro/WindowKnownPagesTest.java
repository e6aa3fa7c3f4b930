/*
 * Feeds lookup pages as chat lines with ◀ ▶ links, and checks when Load pages and Refresh stop
 * asking the server. Loading stops at a page whose rows are already in the saved history. Refresh
 * stops at a page that brings no new rows, and it puts the new rows above the old ones. Rows are
 * told apart by their exact time, so the same name with two stamps makes two rows. Before each
 * test a tick runs and the screen is cleared.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Paging over a result whose rows are already known. */
class WindowKnownPagesTest {
    @BeforeEach
    void noScreen() {
        Game.ticks(1);
        Game.MC.gui.setScreen(null);
    }

    /** An entry line whose age hovers its exact time, so the row has an identity and is stored. */
    private static String row(String who, String stamp) {
        return "chat " + ResultWindow.row("1.00/h ago", stamp, " - " + who + " broke stone.");
    }

    /** The page line with its ◀ ▶ links to {@code command} for the pages beside {@code page}. */
    private static String pageLine(String command, int page) {
        // The %s takes the arrow and the %d takes the page that the link asks for.
        String link = "{\"text\":\"%s\",\"click_event\":{\"action\":\"run_command\",\"command\":\"" + command + "%d\"}}";
        // Page 1 gets no ◀ link; every page claims 3 pages in all and links ▶ to the next page.
        return "chat {\"text\":\"\",\"extra\":[" + (page > 1 ? link.formatted("◀", page - 1) + "," : "")
                + "{\"text\":\" Page " + page + "/3 \"}," + link.formatted("▶", page + 1) + "]}";
    }

    private static boolean asked(String command) {
        return Game.sent().contains(command);
    }

    @Test
    void loadingStopsAtAPageAlreadyInTheHistory() {
        String[] page2 = {"chat ----- Lookup Results ----- (x1/y1/z1)", row("Ann", "2026-12-17 08:00:02"),
                row("Ann", "2026-12-17 08:00:01"), pageLine("/co lookup t:1d page ", 2)};
        // Page 2 is captured first, so its two rows are already in the saved history.
        Game.run(page2);
        Game.MC.gui.setScreen(null);
        Game.run("chat ----- Lookup Results ----- (x1/y1/z1)", row("Ann", "2026-12-17 08:00:04"),
                row("Ann", "2026-12-17 08:00:03"), pageLine("/co lookup t:1d page ", 1));
        assertInstanceOf(CoProtScreen.class, Game.screen());
        // Load pages asks for the page after the one shown, using the command from the ▶ link.
        Game.click("Load pages");
        Game.ticks(1);
        assertTrue(asked("co lookup t:1d page 2"), Game.sent().toString());
        // The answer is that same page 2 again, so none of its rows are new.
        Game.run(page2);
        // Thirty ticks give the loader time to take the answer and decide whether to go on.
        Game.ticks(30);
        assertTrue(ResultWindow.noticed("Stopped after 2 pages: the rest is already in the saved history."), Game.chat().toString());
        assertFalse(asked("co lookup t:1d page 3"), Game.sent().toString());
    }

    @Test
    void refreshAfterALiveCaptureFindsNothingNewAndStops() {
        String[] page1 = {"chat ----- Lookup Results ----- (x2/y2/z2)", row("Bea", "2026-12-16 08:00:02"),
                row("Bea", "2026-12-16 08:00:01"), pageLine("/co lookup t:2d page ", 1)};
        // Only the header arrives at first; the window opens on it and the next lines fill it
        // live.
        Game.run(page1[0]);
        CoProtScreen live = assertInstanceOf(CoProtScreen.class, Game.screen());
        Game.run(page1[1], page1[2], page1[3]);
        // Refresh asks for page 1 again, and its answer matches what was captured.
        Game.click("Refresh");
        Game.ticks(1);
        assertTrue(asked("co lookup t:2d page 1"), Game.sent().toString());
        Game.run(page1);
        Game.ticks(30);
        assertTrue(ResultWindow.noticed("Nothing new since the last load."), Game.chat().toString());
        assertFalse(asked("co lookup t:2d page 2"), Game.sent().toString());
        // The same window instance is still on screen.
        assertSame(live, Game.screen(), "the live window took the refresh");
    }

    /** Refresh puts the newer rows on top and stops at the first page that brings none. */
    @Test
    void refreshMergesNewerRowsOnTop() {
        Game.run("chat ----- Lookup Results ----- (x3/y3/z3)", row("Cid", "2026-12-16 09:00:02"),
                row("Cid", "2026-12-16 09:00:01"), pageLine("/co lookup t:3d page ", 1));
        Game.click("Refresh");
        Game.ticks(1);
        // This page 1 brings Dan's new row above Cid's known one, so the refresh goes on to page
        // 2.
        Game.run("chat ----- Lookup Results ----- (x3/y3/z3)", row("Dan", "2026-12-16 09:30:00"),
                row("Cid", "2026-12-16 09:00:02"), pageLine("/co lookup t:3d page ", 1));
        Game.ticks(30);
        assertTrue(asked("co lookup t:3d page 2"), Game.sent().toString());
        // Page 2 holds only a known row, so the refresh ends here.
        Game.run("chat ----- Lookup Results ----- (x3/y3/z3)", row("Cid", "2026-12-16 09:00:01"),
                pageLine("/co lookup t:3d page ", 2));
        Game.ticks(30);
        assertTrue(ResultWindow.noticed("Refresh added 1 new rows."), Game.chat().toString());
        assertFalse(asked("co lookup t:3d page 3"), Game.sent().toString());
        java.util.List<String> texts = Game.texts();
        // Dan is drawn above Cid.
        assertTrue(texts.indexOf("Dan") >= 0 && texts.indexOf("Dan") < texts.indexOf("Cid"), texts.toString());
    }
}

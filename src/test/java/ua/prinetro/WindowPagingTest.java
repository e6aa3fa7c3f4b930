/*
 * Opens a result whose JSON page line has ◀ ▶ links that run /co l with a page number, then drives
 * the pager. Page buttons and arrows send that command with the wanted page. While a request is
 * pending, further clicks send nothing, and the page that arrives replaces the rows. The jump box
 * checks the typed number against the page count. A request with no answer times out after
 * PageLoader.PAGE_TIMEOUT_MILLIS, and then the pager works again.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Paging a multi-page result with the window's pager; the page commands come from the page line's links. */
class WindowPagingTest {
    private static final String HEADER = "----- Lookup Results ----- (x10/y64/z-5)";

    private static String pageLine(int page, int total) {
        // Each link's command ends in its page number; the pager builds its own requests from this
        // captured command.
        String link = "\",\"click_event\":{\"action\":\"run_command\",\"command\":\"/co l ";
        // Even page 1 gets a ◀ link, to page 0.
        return "{\"text\":\"\",\"extra\":[{\"text\":\"◀" + link + (page - 1) + "\"}},{\"text\":\" Page " + page + "/"
                + total + " \"},{\"text\":\"▶" + link + (page + 1) + "\"}}]}";
    }

    private static String last() {
        return Game.sent().getLast();
    }

    @Test
    void arrowsAndNumbersAskForPagesAndTheAnswerReplacesTheRows() {
        ResultWindow.open(HEADER, "1.00/h ago - Steve broke stone.", pageLine(1, 3));
        // The status line shows the location, the row count and the page position.
        assertTrue(ResultWindow.drawn("10, 64, -5  ·  1 rows  ·  pages 1 of 3"), Game.texts().toString());
        ResultWindow.click("2", 1, 0);
        // Sent commands are recorded without the leading slash.
        assertEquals("co l 2", last());
        assertTrue(ResultWindow.drawn("Waiting for page 2…"));
        int sent = Game.sent().size();
        ResultWindow.click("3", 1, 0);
        // While page 2 is awaited, the click on 3 sends nothing.
        assertEquals(sent, Game.sent().size(), "the pager waits for the page asked for");

        Game.run("chat " + HEADER, "chat 2.00/h ago + Alex placed dirt.", "chat " + pageLine(2, 3));
        // One tick lets the window take the captured page.
        Game.ticks(1);
        assertEquals(List.of("Alex"), ResultWindow.names());
        assertTrue(ResultWindow.drawn("10, 64, -5  ·  1 rows  ·  pages 2 of 3"));
        // › asks for the current page plus one, here 3.
        ResultWindow.click("›", 1, 0);
        assertEquals("co l 3", last(), "derived from the captured link");
        Game.run("chat " + HEADER, "chat 3.00/h ago + Alex placed sand.", "chat " + pageLine(3, 3));
        ResultWindow.click("‹", 1, 0);
        assertEquals("co l 2", last());
    }

    @Test
    void jumpBoxChecksTheRangeAndAnUnansweredPageTimesOut() throws InterruptedException {
        ResultWindow.open(HEADER, "1.00/h ago - Steve broke stone.", pageLine(1, 20));
        int sent = Game.sent().size();
        ResultWindow.click("…", 1, 0);
        assertTrue(ResultWindow.drawn("Go to page (1–20):"));
        // 25 lies outside 1–20, so nothing is sent and a notice names the range.
        Game.run("type 25", "press 40");
        assertEquals(sent, Game.sent().size());
        assertTrue(ResultWindow.noticed("No such page: choose 1 to 20."));
        ResultWindow.click("…", 1, 0);
        Game.run("type 15", "press 40");
        assertEquals("co l 15", last());

        // Waiting 100 ms past the timeout lets the pending request expire.
        Thread.sleep(PageLoader.PAGE_TIMEOUT_MILLIS + 100);
        assertTrue(ResultWindow.drawn("The server did not answer the page request."), Game.texts().toString());
        ResultWindow.click("2", 1, 0);
        assertEquals("co l 2", last(), "the pager works again after the timeout");
    }
}

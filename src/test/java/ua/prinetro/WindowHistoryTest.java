/*
 * Opens two lookups of the same spot that share Steve's row, then toggles Saved history. The first
 * click adds Alex's stored row from the first lookup and shows the shared row once; the second
 * click hides the stored rows again. A spot that was never looked up has nothing stored.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The saved history of the looked-up block, shown beside the loaded rows. */
class WindowHistoryTest {
    @Test
    void storedRowsOfTheBlockJoinTheListOnceEach() {
        String header = "----- Lookup Results ----- (x10/y64/z-5)";
        // ResultWindow.row gives the age a hover with the exact time, which gives the row an
        // identity for storing and matching.
        String steve = ResultWindow.row("2.00/h ago", "2024-03-05 14:30:00", " - Steve broke stone.");
        ResultWindow.open(header, steve, ResultWindow.row("3.00/h ago", "2024-03-05 13:30:00", " + Alex placed dirt."), "Page 1/1");
        ResultWindow.open(header, steve, ResultWindow.row("1.00/h ago", "2024-03-05 15:30:00", " + bob placed sand."), "Page 1/1");
        // Only the second lookup's rows are loaded, newest first.
        assertEquals(List.of("bob", "Steve"), ResultWindow.names());

        Game.click("Saved history");
        assertTrue(ResultWindow.noticed("Saved history shown: 3 rows."), Game.chat().toString());
        // Three rows are stored, and the list gains only Alex, with Steve kept once.
        assertEquals(List.of("bob", "Steve", "Alex"), ResultWindow.names());
        Game.click("Saved history");
        assertTrue(ResultWindow.noticed("Saved history hidden."));
        assertEquals(List.of("bob", "Steve"), ResultWindow.names());

        ResultWindow.open("----- Lookup Results ----- (x99/y64/z-5)", "1.00/h ago - Steve broke stone.", "Page 1/1");
        Game.click("Saved history");
        assertTrue(ResultWindow.noticed("Nothing is remembered for this spot yet."));
    }
}

/*
 * Loads five chat lines, one of them no entry, and cycles the view button. The button shows the
 * current view, and each click moves on: List, By player, By item, By action, Raw, then back to
 * the rows. The grouped views sum what was added and removed per group. Raw shows every received
 * line and marks the unread ones.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The views of the result window, cycled with the view button. */
class WindowViewTest {
    @Test
    void listSummariesAndRawLines() {
        ResultWindow.open("----- Lookup Results ----- (x10/y64/z-5)",
                "2.50/h ago - Steve broke stone.",
                "3.00/m ago + Alex placed x5 dirt.",
                "Hello there",
                "1.00/d ago - Steve broke x12 dirt.",
                "30.00/s ago + bob placed x3 dirt.",
                "Page 1/1");
        Game.click("List");
        // Ordered by removed, most first; ties keep the order they were first seen in (newest first).
        assertEquals(List.of("Steve", "bob", "Alex"), ResultWindow.column("Player"));
        // Steve removed 1 stone and 12 dirt, so 13 shows with both the − and the - sign; Alex
        // added 5 and bob 3.
        assertTrue(Game.texts().containsAll(List.of("2", "−13", "-13", "+3", "+5", "—")), Game.texts().toString());
        // The first Net click orders by net, most first (5, 3, −13), and the second click flips
        // it.
        ResultWindow.click("Net", 1, 0);
        assertEquals(List.of("Alex", "bob", "Steve"), ResultWindow.column("Player"));
        ResultWindow.click("Net", 1, 0);
        assertEquals(List.of("Steve", "bob", "Alex"), ResultWindow.column("Player"));

        Game.click("By player");
        // Grouped by item: dirt, then stone.
        assertEquals(List.of("Dirt", "Stone"), ResultWindow.column("Item"));
        assertTrue(Game.texts().containsAll(List.of("3", "+8", "−12", "-4", "−1", "-1")), Game.texts().toString());
        Game.click("By item");
        assertEquals(List.of("broke", "placed"), ResultWindow.column("Action"));
        Game.click("By action");
        assertTrue(ResultWindow.drawn("Server output as received"));
        // Raw keeps the line that is no entry and marks it as not read.
        assertTrue(Game.texts().containsAll(List.of("2.50/h ago - Steve broke stone.", "Hello there", "  (not read)")));
        Game.click("Raw");
        // One more click brings back the rows, and the unread line is gone.
        assertEquals(List.of("bob", "Alex", "Steve", "Steve"), ResultWindow.names());
    }
}

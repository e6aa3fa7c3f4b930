/*
 * Opens a four-row lookup before each test, drives the filter row and the column headers, and
 * reads the shown player names after each step. The filters are player, item, count with a
 * comparison toggle, an action cycle and a From/To time range; × clears them. Header clicks sort
 * and flip the order. The last test shows that the world button is active only when the rows come
 * from more than one world.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The result window's filter row and column sorting, driven through its widgets. */
class WindowFilterTest {
    /**
     * Ages are 2.5 h, 3 m, 1 d and 30 s; the list shows them newest first: bob, Alex, Steve,
     * Steve.
     */
    @BeforeEach
    void openFourRows() {
        ResultWindow.open("----- Lookup Results ----- (x10/y64/z-5)",
                "2.50/h ago - Steve broke stone.",
                "3.00/m ago + Alex placed x5 dirt.",
                "1.00/d ago - Steve broke x12 dirt.",
                "30.00/s ago + bob placed x3 dirt.",
                "Page 1/1");
    }

    /**
     * Clicks the named field to focus it, then types into it.
     */
    private static void type(String field, String text) {
        Game.click(field);
        Game.run("type " + text);
    }

    @Test
    void filtersCutTheListAndResetClearsThem() {
        assertEquals(List.of("bob", "Alex", "Steve", "Steve"), ResultWindow.names());
        type("Player", "steve");
        assertEquals(List.of("Steve", "Steve"), ResultWindow.names());
        // The status line shows the location and how many loaded rows pass.
        assertTrue(ResultWindow.drawn("10, 64, -5  ·  2 of 4 rows"), Game.texts().toString());
        Game.click("×");
        type("Block or item", "dirt");
        assertEquals(List.of("bob", "Alex", "Steve"), ResultWindow.names());
        Game.click("×");

        // The counts are Steve 1 stone, Alex 5, Steve 12 dirt and bob 3, so ≥ 5 keeps Alex and the
        // 12-dirt Steve.
        type("Count", "5");
        assertEquals(List.of("Alex", "Steve"), ResultWindow.names(), "≥ 5, bound included");
        // The comparison button shows the current mode; each click moves ≥ to =, then = to ≤.
        Game.click("≥");
        assertEquals(List.of("Alex"), ResultWindow.names(), "= 5");
        Game.click("=");
        assertEquals(List.of("bob", "Alex", "Steve"), ResultWindow.names(), "≤ 5");
        Game.click("×");

        // The action button steps through each action in the order first seen, then back to all
        // actions.
        Game.click("All actions");
        assertEquals(List.of("Steve", "Steve"), ResultWindow.names(), "first action seen: broke");
        Game.click("broke");
        assertEquals(List.of("bob", "Alex"), ResultWindow.names());
        Game.click("placed");
        assertEquals(4, ResultWindow.names().size(), "the cycle returns to all actions");

        // To 1h keeps only rows older than an hour: Steve's 2.5 h and 1 d rows.
        type("To", "1h");
        assertEquals(List.of("Steve", "Steve"), ResultWindow.names(), "older than an hour");
        // The preset puts 1h in From and clears To, so only rows at most an hour old stay.
        Game.click("Any time");
        assertEquals("1h", ((EditBox) Game.widget("From")).getValue());
        assertEquals(List.of("bob", "Alex"), ResultWindow.names(), "the preset fills From and clears To");
        Game.click("×");
        assertEquals(4, ResultWindow.names().size());
        // Game.widget throws an AssertionError for a missing label, so this line checks that the
        // preset button is still there after clearing.
        Game.widget("Any time");
    }

    @Test
    void columnHeadersSortAndFlip() {
        // A button-1 click on a header sorts that column rising, and a second click flips it; the
        // arrow in the header shows the direction.
        ResultWindow.click("Player", 1, 0);
        assertEquals(List.of("Alex", "bob", "Steve", "Steve"), ResultWindow.names(), "rising, case ignored");
        assertTrue(ResultWindow.drawn("Player ▲"));
        ResultWindow.click("Player", 1, 0);
        assertEquals(List.of("Steve", "Steve", "bob", "Alex"), ResultWindow.names());
        assertTrue(ResultWindow.drawn("Player ▼"));
        // The counts rise 1, 3, 5, 12: Steve, bob, Alex, Steve.
        ResultWindow.click("Count", 1, 0);
        assertEquals(List.of("Steve", "bob", "Alex", "Steve"), ResultWindow.names(), "another column starts rising");
        // Rising by age is 30 s, 3 m, 2.5 h, 1 d.
        ResultWindow.click("Time", 1, 0);
        assertEquals(List.of("bob", "Alex", "Steve", "Steve"), ResultWindow.names());
    }

    @Test
    void theWorldButtonNeedsTwoWorldsAndCycles() {
        ResultWindow.open("----- Lookup Results ----- (x1/y2/z3)", "1.00/m ago - Ann broke stone.",
                "^ (x1/y2/z3/world)", "Page 1/1");
        // With every located row in one world the button stays inactive.
        assertTrue(!Game.widget("All worlds").active, "one world: nothing to choose");
        ResultWindow.open("----- Lookup Results ----- (x1/y2/z4)", "1.00/m ago - Ann broke stone.",
                "^ (x1/y2/z4/world)", "2.00/m ago - Bo broke dirt.", "^ (x5/y6/z7/world_nether)", "Page 1/1");
        assertTrue(Game.widget("All worlds").active);
        // The button shows the current world filter, and each click moves on: all worlds, the
        // overworld row, the nether row, then both again.
        Game.click("All worlds");
        assertEquals(List.of("Ann"), ResultWindow.names());
        Game.click("Overworld");
        assertEquals(List.of("Bo"), ResultWindow.names());
        Game.click("the Nether");
        assertEquals(List.of("Ann", "Bo"), ResultWindow.names());
    }
}

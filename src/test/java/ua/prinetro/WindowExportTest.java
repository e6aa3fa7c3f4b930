/*
 * Drives the result window's export through its buttons. A player filter narrows two rows to one.
 * Export then writes a text report to the clipboard and to a .txt file in the exports folder. The
 * format button switches to CSV, and the choice stays in the config. In the List view the export
 * is a per-player summary, not rows.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The export button renders the current view in the chosen format to the clipboard and a file. */
class WindowExportTest {
    /**
     * Reads what the export left on the game's clipboard.
     */
    private static String clipboard() {
        return Game.MC.keyboardHandler.getClipboard();
    }

    @Test
    void exportsTheFilteredViewInTheChosenFormat() throws IOException {
        ResultWindow.open("----- Lookup Results ----- (x10/y64/z-5)",
                "2.50/h ago - Steve broke stone.", "3.00/m ago + Alex placed x5 dirt.", "Page 1/1");
        Game.click("Player");
        Game.run("type steve");
        Game.click("Export");
        String text = clipboard();
        // The header names the looked-up position and says that 1 of the 2 loaded rows passed the
        // filter.
        assertTrue(text.startsWith("Log export: Lookup results\nLocation: 10, 64, -5\nRows: 1 of 2 (filtered)\n"),
                text);
        assertTrue(text.contains("Steve") && !text.contains("Alex"), text);
        File[] files = new File(Game.DIR, "coreprotectgui-exports").listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, files.length);
        // The file holds exactly the clipboard text.
        assertEquals(text, Files.readString(files[0].toPath()));
        assertTrue(ResultWindow.noticed("Exported to " + files[0].getName() + " and copied to the clipboard."));

        // The format button shows the current format; a click moves it on, here from TXT to CSV.
        Game.click("TXT");
        assertEquals("CSV", Config.get().exportFormat, "the format is kept for the next window");
        Game.click("Export");
        assertTrue(clipboard().startsWith("time;player;action;item;item_id;count;direction\n"), clipboard());
        // The filter still keeps only Steve's stone row; the time column before it is not checked.
        assertTrue(clipboard().endsWith(";Steve;broke;Stone;stone;1;removed\n"), clipboard());
        assertTrue(new File(Game.DIR, "coreprotectgui-exports").list((dir, name) -> name.endsWith(".csv")).length == 1);

        Game.click("×");
        Game.click("List");
        Game.click("Export");
        // Steve broke 1, so his net is -1; Alex placed 5, so his net is 5. The summary has no time
        // column.
        assertEquals("group;actions;added;removed;net\nSteve;1;0;1;-1\nAlex;1;5;0;5\n", clipboard());
        assertFalse(clipboard().contains("time;"));
    }
}

/*
 * Feeds a lookup result page into chat so Steve becomes a name seen before, puts Alex in the tab
 * list, then opens the Users picker, where each entry's kind is the text drawn right after it.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class PickPlayerTest {

    /** Online players, names seen in results before (offline) and #causes; a chosen name clicks away. */
    @Test
    void picksOnlineOfflineAndCauses() {
        Game.run("chat ----- Lookup Results ----- (x1/y64/z1)",
                "chat " + ResultWindow.row("1.00/h ago", "2025-01-02 03:04:05", " - Steve broke stone."),
                "chat ^ (x1/y64/z1/world)", "chat Page 1/1");
        Game.ticks(2);
        Game.MC.gui.setScreen(null);
        Game.run("tab Player Alex", "key key.cpg.lookup");
        Game.ticks(1);
        Game.clickText("Users");
        List<String> texts = Game.texts();
        assertEquals("online", texts.get(texts.indexOf("Alex") + 1));
        assertEquals("offline", texts.get(texts.indexOf("Steve") + 1));
        assertEquals("cause", texts.get(texts.indexOf("#creeper") + 1));

        Game.clickText("Steve");
        Game.clickText("Alex");
        Game.run("type creep");
        Game.clickText("#creeper");
        assertTrue(Game.texts().containsAll(List.of("3 chosen", "Nothing found")), "a chosen name is not offered again");
        // Clicking a chosen name again unchooses it, dropping the count from 3 to 2.
        Game.clickText("Alex");
        assertTrue(Game.texts().contains("2 chosen"));
        Game.click("Done");
        // The summary shows the first chosen name and how many more; the command lists them in the
        // order chosen.
        assertTrue(Game.texts().containsAll(List.of("Steve +1", "Sends /co lookup u:Steve,#creeper")),
                Game.texts().toString());
    }
}

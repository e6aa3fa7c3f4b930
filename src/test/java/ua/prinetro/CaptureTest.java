/*
 * Runs chat lines through the capture with Game's scripted commands and checks where a lookup's
 * result lands: the result window, a chat notice, raw text, or back in chat. Each test starts with
 * no screen open and with Notices reading the shared NOW counter instead of the real time. settle
 * moves that counter on before a tick, so a notice waiting out its hold is sent.
 * CoreProtectGui.lastFinished tells the tests when a capture has closed, because it changes only
 * once a lookup is finished.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CaptureTest {
    /** The notices' clock, moved on by hand so a queued notice goes out without waiting. */
    private static final AtomicLong NOW = new AtomicLong(1_000_000);

    /**
     * One tick runs before the clock is swapped and the screen closed, so every test begins with
     * no screen and with the hand-moved clock.
     */
    @BeforeEach
    void noScreen() {
        Game.ticks(1);
        Notices.clock = NOW::get;
        Game.MC.gui.setScreen(null);
    }

    /** The hold of a queued notice runs out and one tick sends it. */
    private static void settle() {
        NOW.addAndGet(5_000);
        Game.ticks(1);
    }

    @Test
    void lookupFromChatOpensTheResultWindowAndLeavesChat() {
        // These are a header with coordinates, one entry, the entry's location line and a page
        // line. The test expects the window to show the actor, the block as "Stone" and the
        // location in Location's "x, y, z" form, and no chat line to hold the actor.
        Game.run("chat ----- Lookup Results ----- (x10/y64/z-5)",
                "chat 2.50/h ago - Steve broke stone.",
                "chat ^ (x10/y64/z-5/world)",
                "chat Page 1/1");
        Game.ticks(2);
        assertInstanceOf(CoProtScreen.class, Game.screen());
        assertTrue(Game.texts().containsAll(java.util.List.of("Steve", "Stone", "10, 64, -5")), Game.texts().toString());
        assertFalse(Game.chat().stream().anyMatch(line -> line.contains("Steve")));
    }

    @Test
    void theWindowOpensAtTheHeaderAndRowsStreamIntoIt() {
        // The header alone opens the window, and the entry sent next shows up in that same screen.
        Game.run("chat ----- Lookup Results ----- (x4/y5/z6)");
        CoProtScreen live = assertInstanceOf(CoProtScreen.class, Game.screen());
        Game.run("chat 1.00/m ago + Nora placed dirt.");
        assertTrue(Game.texts().contains("Nora"), Game.texts().toString());
        // No page line and no footer: the capture ends on the 61st quiet tick, in the same window.
        Game.ticks(60);
        assertSame(live, Game.screen());
        // After 60 quiet ticks lastFinished is still not the live lookup. The 61st tick closes the
        // capture and makes it so.
        assertNotSame(live.lookup(), CoreProtectGui.lastFinished());
        Game.ticks(1);
        assertSame(live.lookup(), CoreProtectGui.lastFinished());
        assertEquals(1, CoreProtectGui.lastFinished().rows().size());
    }

    @Test
    void withAnotherScreenOpenResultsAreOnlyNoticed() {
        // With another screen open, finished lookups leave that screen in place and only post a
        // notice. The 2 in the notice counts the two entry lines.
        Game.MC.gui.setScreen(new CommandsScreen(null));
        Game.run("chat ----- Lookup Results ----- (x1/y2/z3)",
                "chat 1.00/m ago - Alex placed dirt.",
                "chat 1.00/m ago - Alex placed sand.",
                "chat Page 1/1");
        settle();
        assertTrue(ResultWindow.noticed("Lookup finished with 2 rows."), Game.chat().toString());
        // A footer without rows ends the capture six ticks later with "nothing".
        Game.run("chat ----- Lookup Results ----- (x1/y2/z4)", "chat -----");
        // Five ticks plus the tick inside settle make six, and the notice is not yet out. Only the
        // next tick and settle bring it, so the assert in between pins that order.
        Game.ticks(5);
        settle();
        assertFalse(ResultWindow.noticed("The lookup found nothing."));
        Game.ticks(1);
        settle();
        assertTrue(ResultWindow.noticed("The lookup found nothing."), Game.chat().toString());
        assertInstanceOf(CommandsScreen.class, Game.screen());
    }

    @Test
    void unreadableOutputOpensRawAndItsLinesStayInChat() {
        // Marks where this test's chat lines begin, so lines from earlier tests are not counted.
        int before = Game.chat().size();
        Game.run("chat ----- Lookup Results ----- (x7/y7/z7)",
                "chat Something in a shape nobody knows",
                "chat Page 1/1");
        assertInstanceOf(CoProtScreen.class, Game.screen());
        assertTrue(ResultWindow.noticed("The plugin's output could not be read; showing it as raw text."));
        assertTrue(Game.texts().contains("Raw"), Game.texts().toString());
        // The unreadable line is put back into chat, while the header and the page line stay out
        // of it.
        List<String> chat = Game.chat().subList(before, Game.chat().size());
        assertTrue(chat.contains("Something in a shape nobody knows"));
        assertFalse(chat.stream().anyMatch(line -> line.contains("Lookup Results") || line.equals("Page 1/1")));
    }

    @Test
    void styledRowsAreReadFromTheirColoursAndKeptInChatWhenAsked() {
        // With suppressChat off, captured lines are kept in chat as well. finally sets it back to
        // true for the tests that follow.
        Config.get().suppressChat = false;
        try {
            // The entry arrives as a JSON text component split into coloured parts. The test
            // expects it read as the plain-text line would be, with "smashed" taken as the verb
            // "broke".
            Game.run("chat ----- Lookup Results ----- (x8/y8/z8)",
                    "chat {\"text\":\"\",\"extra\":[{\"text\":\"3.00/m ago\",\"color\":\"#AAAAAA\"},"
                            + "{\"text\":\" - \",\"color\":\"#FF5555\"},{\"text\":\"Ivo\",\"color\":\"#55FFFF\"},"
                            + "{\"text\":\" smashed \",\"color\":\"#AAAAAA\"},{\"text\":\"glass\",\"color\":\"#55FFFF\"}]}",
                    "chat Page 1/1");
        } finally {
            Config.get().suppressChat = true;
        }
        LogEntry entry = CoreProtectGui.lastFinished().rows().getFirst().entry();
        assertEquals(new LogEntry(3.0, 'm', false, "Ivo", "broke", 1, "glass", null, 1), entry);
        assertTrue(Game.chat().contains("3.00/m ago - Ivo smashed glass"));
        assertTrue(Game.chat().contains("Page 1/1"));
    }

    @Test
    void aStatusLineEndsTheCaptureAndANewHeaderSupersedesOne() {
        String status = Config.get().statusPrefixes.get(1);
        Game.run("chat ----- Lookup Results ----- (x9/y9/z9)", "chat 4.00/d ago - Una broke sand.");
        Lookup first = ((CoProtScreen) Game.screen()).lookup();
        // A new header while a capture is open finishes the first lookup at once.
        Game.run("chat ----- Lookup Results ----- (x9/y9/z10)");
        assertSame(first, CoreProtectGui.lastFinished());
        // The status line closes the second capture and stays as its last raw line, prefix
        // included.
        Game.run("chat 4.00/d ago - Una broke gravel.", "chat " + status + "Done looking.");
        Lookup second = CoreProtectGui.lastFinished();
        assertEquals("gravel", second.rows().getFirst().entry().rawId());
        assertEquals(new Lookup.RawLine(status + "Done looking.", true), second.rawLines().getLast());
        // The notice gives the status line's text without its prefix.
        settle();
        assertTrue(ResultWindow.noticed("Done looking."));
    }
}

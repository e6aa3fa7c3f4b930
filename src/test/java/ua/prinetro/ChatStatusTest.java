/*
 * Drives the client through Game with chat lines and checks what ends up in chat. Status lines
 * that start with a configured prefix become short notices with repeats merged, and lines that
 * reprint a result which just finished are left out. Every test shares the static NOW clock; each
 * step meant to let waiting notices out moves it 5 s ahead and runs a tick.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Status lines become notices, reprints of a finished result are hidden. */
class ChatStatusTest {
    /**
     * Static, so the clock only moves forward from one test to the next.
     */
    private static final AtomicLong NOW = new AtomicLong(1_000_000);
    private int before;

    @BeforeEach
    void start() {
        Game.ticks(1);
        Notices.clock = NOW::get;
        NOW.addAndGet(5_000);
        Game.ticks(1);
        before = Game.chat().size();
    }

    /** What reached chat since the test began, the notices' § codes left out. */
    private List<String> newChat() {
        // The same 5 s jump and tick lets the last waiting notice out before the chat is read.
        NOW.addAndGet(5_000);
        Game.ticks(1);
        // Each § and the character after it are dropped, so "×3" is compared without its colour
        // code.
        return Game.chat().subList(before, Game.chat().size()).stream()
                .map(line -> line.replaceAll("§.", "")).toList();
    }

    @Test
    void statusLinesAreTranslatedNoticesWithRepeatsCollapsed() {
        List<String> prefixes = Config.get().statusPrefixes;
        // Lines under prefix 0 and prefix 1 with the same text merge into one notice under prefix
        // 1 with a shorter wording; an unknown message keeps its text with the outer spaces
        // trimmed.
        Game.run("chat " + prefixes.get(1) + "Inspector now enabled.",
                "chat " + prefixes.get(0) + "Inspector now enabled.",
                "chat " + prefixes.get(1) + "Inspector now enabled.",
                "chat " + prefixes.get(1) + "No messages found at this location.",
                "chat " + prefixes.get(1) + "  Some other news ");
        String notice = prefixes.get(1);
        assertEquals(List.of(notice + "Inspector enabled. ×3", notice + "Nothing is logged at this spot.",
                notice + "Some other news"), newChat());
    }

    @Test
    void withTranslationOffStatusLinesStayAsTheyAre() {
        String line = Config.get().statusPrefixes.get(1) + "Inspector now disabled.";
        // Switched off inside try, so a failing run cannot leave it off for later tests; the two
        // lines then pass through unchanged and unmerged.
        Config.get().translateStatusLines = false;
        try {
            Game.run("chat " + line, "chat " + line);
        } finally {
            Config.get().translateStatusLines = true;
        }
        assertEquals(List.of(line, line), newChat());
    }

    @Test
    void reprintsOfAJustFinishedResultAreHidden() {
        // A result finishes, six ticks pass and the screen is cleared; sending the same entry and
        // rule again hides them, while new chat gets through, even a line with the same
        // coordinates.
        Game.run("chat ----- Lookup Results ----- (x3/y3/z3)",
                "chat 5.00/h ago - Rey broke clay.",
                "chat -----");
        Game.ticks(6);
        Game.MC.gui.setScreen(null);
        Game.run("chat 5.00/h ago - Rey broke clay.", "chat -----", "chat Rey says hello", "chat ^ (x3/y3/z3)");
        assertEquals(List.of("Rey says hello", "^ (x3/y3/z3)"), newChat());
    }
}

/*
 * Drives the chat recognition screen through Game to teach the parser extra action words and extra
 * words for ago. It then checks that lookups posted as chat are read once taught. Config is one
 * shared instance, so the BeforeEach hook, and the direct call in the last test, clear both lists
 * and save; that makes the parser rebuild with the built-in words only. Edits in the screen reach
 * Config at once, so tests can read Config before leaving the screen.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Teaching the parser other wordings in the chat recognition screen. */
class SettingsAdvancedTest {
    /** Edits the one config instance: the parser rebuilds when that instance's save count moves. */
    @BeforeEach
    void builtInWordingOnly() {
        Config.get().extraVerbs = new LinkedHashMap<>();
        Config.get().extraAgoWords = List.of();
        Config.get().save();
    }

    private static void openRecognition() {
        Game.MC.gui.setScreen(null);
        Game.run("mods");
        Game.click("Chat recognition");
        assertInstanceOf(AdvancedScreen.class, Game.screen());
    }

    /**
     * Posts a one-entry lookup with a header and a page line, then waits two ticks for the window
     * to show it.
     */
    private static void lookup(String entry) {
        Game.MC.gui.setScreen(null);
        Game.run("chat ----- Lookup Results ----- (x10/y64/z-5)", "chat " + entry, "chat Page 1/1");
        Game.ticks(2);
    }

    @Test
    void anUnreadWordBecomesReadableOnceTaughtWithASuggestion() {
        lookup("1.00/h ago - Steve zerbrach stone.");
        assertTrue(Game.texts().contains("  (not read)"), Game.texts().toString());

        openRecognition();
        Game.click(Game.widget("Extra action words"));
        // Typing part of the target word after the equals sign shows a matching suggestion, and
        // the key press after it completes the word in the field.
        Game.run("type zerbrach=bro");
        assertTrue(Game.texts().contains("broke"), Game.texts().toString());
        Game.run("press 43");
        assertEquals("zerbrach=broke", ((EditBox) Game.widget("Extra action words")).getValue());
        assertEquals(Map.of("zerbrach", "broke"), Config.get().extraVerbs);
        Game.click("Done");
        // Two Done clicks back out of both screens opened by openRecognition.
        Game.click("Done");

        lookup("1.00/h ago - Alex zerbrach dirt.");
        assertFalse(Game.texts().contains("  (not read)"));
        // The taught word reads as broke, so the row shows its actor and item instead of the
        // not-read marker.
        assertTrue(Game.texts().containsAll(List.of("Alex", "Dirt")), Game.texts().toString());
    }

    @Test
    void agoWordsAreSplitOnCommasAndResetLeavesOtherSettings() {
        String line = "1.00/h geleden - Steve broke stone.";
        assertNull(CoProtParser.parseEntry(line));
        // rowHeight is set only to show that resetting these words leaves other settings alone.
        Config.get().rowHeight = 30;
        openRecognition();
        Game.click(Game.widget("Words for \"ago\""));
        // Entries are trimmed and blank ones dropped, so the empty middle entry vanishes.
        Game.run("type geleden, , sitten");
        assertEquals(List.of("geleden", "sitten"), Config.get().extraAgoWords);
        assertNotNull(CoProtParser.parseEntry(line));

        Game.click("Reset these to defaults");
        assertTrue(Config.get().extraAgoWords.isEmpty());
        assertNull(CoProtParser.parseEntry(line));
        assertEquals(30, Config.get().rowHeight);
    }

    @Test
    void extraWordsJoinTheVocabularyLowercaseTrimmedAndOnce() {
        Config config = Config.get();
        config.extraVerbs = new LinkedHashMap<>(Map.of("zerbrach", "broke", "entfernt", "placed", "Kaputt", "broke"));
        config.extraAgoWords = List.of(" vor ", "il y a", "ago", " ");
        config.save();
        // Lookups lowercase the word, so the upper-case ZERBRACH finds the lowercase key.
        assertEquals("broke", Vocabulary.canonical("ZERBRACH"));
        assertEquals("placed", Vocabulary.canonical("entfernt", false));
        assertEquals("Kaputt", Vocabulary.canonical("Kaputt"));
        // Words already known and blank entries add nothing, so the list of four grows the pattern
        // by only one alternative.
        assertEquals(Vocabulary.AGO.size() + 1, Vocabulary.agoPattern().split("\\|").length);
        assertEquals("broke", CoProtParser.parseEntry("1.00/h il y a - Steve zerbrach stone.").verb());

        builtInWordingOnly();
        // Without the extra word, entfernt falls back to its built-in reading, which depends on
        // the second argument: removed for true, broke for false.
        assertEquals("removed", Vocabulary.canonical("entfernt", true));
        assertEquals("broke", Vocabulary.canonical("entfernt", false));
        assertNull(CoProtParser.parseEntry("1.00/h il y a - Steve zerbrach stone."));
    }
}

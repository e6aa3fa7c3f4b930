/*
 * Walks the result window's help. The ? button opens topic cards and hides the filter row. A click
 * on a topic shows its page under a bold heading. Each press of key 41 steps back one level: to
 * the topics, then to the window, then to no screen.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The in-window help: topic cards, a topic's page, and Escape stepping back out. */
class WindowHelpTest {
    @Test
    void topicsOpenAndEscapeStepsBack() {
        ResultWindow.open("----- Lookup Results ----- (x10/y64/z-5)", "2.50/h ago - Steve broke stone.", "Page 1/1");
        Game.click("?");
        assertTrue(Game.texts().containsAll(List.of("About", "Filters", "Keys and mouse",
                "Narrowing the loaded rows", "Pick a topic. Esc closes the help.")), Game.texts().toString());
        // Game.widget throws when no widget has the label, so this line asserts that the close
        // button is shown.
        Game.widget("✕");
        assertThrows(AssertionError.class, () -> Game.widget("Player"), "the filter row hides under the help");

        ResultWindow.click("Filters", 1, 0);
        // The heading is found among the drawn texts by its text and its bold flag.
        assertTrue(Game.MC.gui.frame(0, 0).texts().stream().anyMatch(t -> t.text().equals("Filters") && t.bold()),
                "the topic's heading");
        assertTrue(ResultWindow.drawn("Filters work on the rows already loaded"), Game.texts().toString());
        Game.run("press 41");
        assertTrue(ResultWindow.drawn("Pick a topic."));
        Game.run("press 41");
        // After the second press the help button and the filter row are back.
        Game.widget("?");
        Game.widget("Player");
        Game.run("press 41");
        assertNull(Game.screen());
    }
}

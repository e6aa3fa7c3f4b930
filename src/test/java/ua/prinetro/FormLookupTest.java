/*
 * Drives the lookup and restore forms through Game as a player would, clicking rows, pickers and
 * buttons by their text. The lookup test follows one command from an empty form, where Run stays
 * off until a time is chosen, to the sent command. It then checks the history entry that rebuilds
 * the same text and the result screen that opens when the answer arrives in chat.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormLookupTest {

    /** Rows filled through their pickers, Run gated until complete, sent, remembered, answered. */
    @Test
    void composedLookupIsSentRememberedAndItsAnswerOpens() {
        // Puts Alex in the tab list, the name picked later in the Users picker.
        Game.run("tab Player Alex");
        Game.openForm("lookup");
        assertInstanceOf(LookupScreen.class, Game.screen());
        assertFalse(Game.widget("Run lookup").active);
        assertTrue(Game.texts().contains("Choose a time."), Game.texts().toString());

        Game.pick("Time", "1 h");
        Game.clickText("Users");
        Game.clickText("Alex");
        Game.click("Done");
        Game.clickText("Action");
        Game.clickText("-block");
        assertInstanceOf(LookupScreen.class, Game.screen());
        assertTrue(Game.texts().containsAll(java.util.List.of("1 h", "Alex", "-block",
                "Sends /co lookup u:Alex t:1h a:-block")), Game.texts().toString());
        assertTrue(Game.widget("Run lookup").active);

        Game.click("Run lookup");
        // sent() holds the command without its slash, while the preview and the chat notice show
        // it with one.
        assertEquals("co lookup u:Alex t:1h a:-block", Game.sent().getLast());
        assertNull(Game.screen());
        // The newest history entry previews to exactly what was sent.
        assertEquals("co lookup u:Alex t:1h a:-block", Templates.preview("lookup", Templates.history("lookup").get(0).filters));
        assertTrue(Game.chat().getLast().endsWith("Sent /co lookup u:Alex t:1h a:-block"), Game.chat().toString());

        // A header, one entry and a page line in chat, then two ticks, are enough for the result
        // screen to open.
        Game.run("chat ----- CoreProtect | Lookup Results -----", "chat 0.50/h ago - Alex broke stone.", "chat Page 1/1");
        Game.ticks(2);
        assertInstanceOf(CoProtScreen.class, Game.screen());
    }

    /** Copy puts the composed command, with its slash, on the clipboard and says so. */
    @Test
    void copyPutsTheCommandOnTheClipboard() {
        Game.openForm("restore");
        Game.pick("Time", "6 h");
        Game.click("Copy");
        // Copy needs only a time here, and the clipboard gets the slash form, unlike what Run
        // sends.
        assertEquals("/co restore t:6h", Game.MC.keyboardHandler.getClipboard());
        assertTrue(Game.chat().getLast().endsWith("Copied /co restore t:6h"), Game.chat().toString());
    }
}

package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormUndoTest {

    /** A rollback previews with #preview and runs only on a second click; a change between disarms. */
    @Test
    void rollbackPreviewsThenAsksTwice() {
        Game.openForm("rollback");
        Game.pick("Time", "1 h");
        assertFalse(Game.widget("Roll back").active, "time alone is no target");
        Game.pick("Radius", "10 blocks");

        Game.click("Preview first (#preview)");
        assertEquals("co rollback t:1h r:10 #preview", Game.sent().getLast());
        assertInstanceOf(RollbackScreen.class, Game.screen());

        int sent = Game.sent().size();
        Game.click("Roll back");
        Game.widget("Click again to roll back");
        Game.pick("Radius", "25 blocks");
        Game.click("Roll back");
        assertEquals(sent, Game.sent().size(), "a changed filter must arm again");
        Game.click("Click again to roll back");
        assertEquals("co rollback t:1h r:25", Game.sent().getLast());
        assertNull(Game.screen());
        assertEquals("co rollback t:1h r:25",
                Templates.preview("rollback", Templates.history("rollback").get(0).filters));
    }

    /** The preview is measured with #preview added: it can be too long where the command itself fits. */
    @Test
    void overlongPreviewIsRefusedButTheRunFits() {
        Game.openForm("restore");
        Game.pick("Time", "1 h");
        Game.pick("Radius", "50 blocks");
        int limit = Config.get().maxCommandLength;
        int sent = Game.sent().size();
        try {
            Config.get().maxCommandLength = "co restore t:1h r:50".length();
            Game.click("Preview first (#preview)");
            assertEquals(sent, Game.sent().size());
            assertTrue(Game.texts().contains("The command is longer than the limit in the settings."));
            Game.click("Restore");
            Game.click("Click again to restore");
            assertEquals("co restore t:1h r:50", Game.sent().getLast());
        } finally {
            Config.get().maxCommandLength = limit;
        }
    }

    /** The action picker and the rules gating Run: a pick that breaks a rule turns Run off and says why; the pick is ticked. */
    @Test
    void actionPickerMarksItsPickAndARuleGatesRun() {
        Game.openForm("rollback");
        Game.pick("Time", "1 h");
        Game.pick("Radius", "5 blocks");
        assertTrue(Game.widget("Roll back").active);
        Game.clickText("Action");
        Game.clickText("container");
        assertFalse(Game.widget("Roll back").active);
        assertTrue(Game.texts().contains("Undoing container actions needs a user."), Game.texts().toString());
        Game.clickText("Action");
        assertTrue(Game.texts().contains("\u2714"));
        Game.clickText("Any action");
        assertTrue(Game.widget("Roll back").active);
        assertTrue(Game.texts().contains("Sends /co rollback t:1h r:5"));
    }
}

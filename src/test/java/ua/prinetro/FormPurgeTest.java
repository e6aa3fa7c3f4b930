/*
 * Drives the purge form through Game: a time, a world and included blocks build the command shown
 * under the form. The Purge button unlocks only when the time keeps at least 30 days and the
 * confirm box holds PURGE in that exact case. The second test also reads a rendered frame to check
 * that the preview and the warning never overlap a widget. It also checks that a short window
 * hides rows instead of drawing them over the buttons.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.Test;

class FormPurgeTest {

    /** Time, world (picker), include, optimize; Run unlocks only once PURGE is typed exactly. */
    @Test
    void purgeRunsOnlyAfterTheWordIsTyped() {
        Game.openForm("purge");
        // "4 wk 2 d" is 28 + 2 = 30 days, sent as t:30d, the shortest time the second test shows a
        // purge accepting.
        Game.pick("Time", "4 wk 2 d");
        Game.clickText("World");
        Game.clickText("overworld");
        Game.clickText("Include blocks");
        // Types bedrock into the block search, then presses and releases at a fixed point to
        // choose it, which puts i:bedrock in the command.
        Game.run("type bedrock", "click 140 110", "release 140 110");
        Game.click("Done");
        Game.click("Optimize the database afterwards (#optimize)");
        // The world becomes r:# plus its name, included blocks become i:, and the optimize box
        // adds #optimize at the end.
        assertTrue(Game.texts().contains("Sends /co purge t:30d r:#overworld i:bedrock #optimize"), Game.texts().toString());

        Game.click("Type %s to confirm");
        Game.run("type purge");
        assertFalse(Game.widget("Purge").active, "the word is case-sensitive");
        for (int i = 0; i < 5; i++) {
            Game.run("press 42");
        }
        Game.run("type PURGE");
        assertTrue(Game.widget("Purge").active);
        Game.click("Purge");
        assertEquals("co purge t:30d r:#overworld i:bedrock #optimize", Game.sent().getLast());
        assertNull(Game.screen());
        // The history entry keeps the optimize choice.
        assertTrue(Templates.history("purge").get(0).filters.optimize);
    }

    /** A purge keeps at least the last 30 days; below that Run stays off and says why. */
    @Test
    void purgeNeedsThirtyDays() {
        Game.openForm("purge");
        Game.clickText("Time");
        // Uses the third widget labelled Time and types 1d into it, far below 30 days.
        Game.click(Game.widgets("Time").get(2));
        Game.run("type 1d");
        Game.click("Done");
        Game.click("Type %s to confirm");
        Game.run("type PURGE");
        assertFalse(Game.widget("Purge").active);
        assertTrue(Game.texts().contains("A purge must keep at least the last 30 days."), Game.texts().toString());
        // For each preview or warning line, its bottom is y plus the font's line height times its
        // scale, and every widget must lie wholly below or wholly above it.
        for (GuiGraphicsExtractor.Text line : Game.MC.gui.frame(0, 0).texts()) {
            if (!line.text().startsWith("Sends /co purge") && !line.text().startsWith("A purge must")) continue;
            int bottom = line.y() + Math.round(Game.MC.font.lineHeight * line.scale());
            for (AbstractWidget w : Game.screen().renderables()) {
                assertTrue(bottom <= w.getY() || line.y() >= w.getY() + w.getHeight(), line + " over " + w.getMessage().getString());
            }
        }
        // A short window leaves one row in view; the others stay under the buttons, not over them.
        Game.MC.gui.resize(640, 240);
        assertTrue(Game.texts().contains("Time") && !Game.texts().contains("World"), Game.texts().toString());
        Game.MC.gui.resize(640, 360);
        // Back at full height, 30 days enables Purge, and the command holds only the time.
        Game.pick("Time", "4 wk 2 d");
        assertTrue(Game.widget("Purge").active);
        Game.click("Purge");
        assertEquals("co purge t:30d", Game.sent().getLast());
    }
}

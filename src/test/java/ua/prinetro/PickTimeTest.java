/*
 * Drives the time picker, whose three boxes labelled Time are, by index, the clock, the date and
 * the written time. Presets, per-unit + and − steppers, free text and a past clock-and-date moment
 * all set the written time that Done puts on the command.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.Test;

class PickTimeTest {

    private static String written() {
        return ((EditBox) Game.widgets("Time").get(2)).getValue();
    }

    private static void retype(int box, String text) {
        Game.click(Game.widgets("Time").get(box));
        // Twelve presses of key 42 precede typing, more than the ten characters of the longest
        // text typed here.
        for (int i = 0; i < 12; i++) {
            Game.run("press 42");
        }
        Game.run("type " + text);
    }

    /** Presets, unit steppers, free text and a clock/date moment all land in the written time. */
    @Test
    void everyRouteWritesTheTime() {
        Game.run("key key.cpg.lookup");
        Game.ticks(1);
        Game.clickText("Time");
        Game.click("3 d");
        assertEquals("3d", written());
        // The third + and the fourth − belong to different units: 3d becomes 3d1h, then 2d1h.
        Game.click(Game.widgets("+").get(2));
        assertEquals("3d1h", written());
        Game.click(Game.widgets("−").get(3));
        assertEquals("2d1h", written());
        Game.click(Game.widgets("−").get(4));
        assertEquals("", written(), "a step below zero floors at nothing");
        assertTrue(Game.texts().contains("Choose a time"));

        retype(2, "90m");
        assertEquals("90m", written());
        retype(1, "01.01.2999");
        assertTrue(Game.texts().contains("That moment is still to come."));
        assertEquals("90m", written(), "a future moment leaves the time alone");

        LocalDate day = LocalDate.now().minusDays(2);
        retype(1, day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        retype(0, "12:00");
        // Expected seconds from noon two days back to now; the check allows 2 seconds for time
        // passing between the two now() calls.
        long expected = java.time.Duration.between(day.atTime(12, 0), LocalDateTime.now()).getSeconds();
        assertTrue(Math.abs(UaTime.toSeconds(written()) - expected) <= 2, written() + " vs " + expected);
        assertFalse(Game.texts().contains("That moment is still to come."));

        String time = written();
        Game.click("Done");
        assertTrue(Game.texts().contains("Sends /co lookup t:" + time), Game.texts().toString());
    }
}

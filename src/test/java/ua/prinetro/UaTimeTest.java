/*
 * Checks UaTime's two-way conversion between written spans and seconds, in English or Ukrainian.
 * toSeconds reads runs of a number and a unit and returns -1 when it finds no readable run.
 * fromSeconds writes the largest units first. step nudges a parsed span by one unit for the time
 * picker. One case feeds fromSeconds back into toSeconds to tie the two directions together.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UaTimeTest {

    @Test
    void readsEnglishAndUkrainianRuns() {
        // Runs add up: two weeks are 1209600 s and three days are 259200 s, 1468800 in all.
        assertEquals(2 * 604800 + 3 * 86400, UaTime.toSeconds("2w3d"));
        assertEquals(5400, UaTime.toSeconds("1.5h"));
        assertEquals(5400, UaTime.toSeconds("1,5h"));
        assertEquals(5400, UaTime.toSeconds("1H 30 min"));
        assertEquals(60, UaTime.toSeconds("1m"));
        assertEquals(2592000, UaTime.toSeconds("1mo"), "mo is a month, not a minute");
        assertEquals(UaTime.toSeconds("30d"), UaTime.toSeconds("1mo"));
        assertEquals(2 * 3600 + 30 * 60, UaTime.toSeconds("2 години 30 хвилин"));
        assertEquals(3 * 86400, UaTime.toSeconds("3 ДНІ"));
        assertEquals(2592000, UaTime.toSeconds("місяць"), "a bare unit is one of it");
        // An unreadable trailing run is skipped rather than failing the text, so only the hour
        // counts.
        assertEquals(3600, UaTime.toSeconds("1h 2x"));
        // Two 0.4 s runs give 0 while a single 0.5 s gives 1, so each run is rounded on its own,
        // not their 0.8 s sum.
        assertEquals(0, UaTime.toSeconds("0.4s0.4s"));
        assertEquals(1, UaTime.toSeconds("0.5s"));
        assertEquals(-1, UaTime.toSeconds("soon"));
        // A number without a unit is no span.
        assertEquals(-1, UaTime.toSeconds("12"));
    }

    @Test
    void validDurationMustBePositive() {
        assertTrue(UaTime.isValidDuration("1s"));
        assertFalse(UaTime.isValidDuration("0s"));
        assertFalse(UaTime.isValidDuration("x"));
    }

    @Test
    void writesLargestUnitsFirstAndReadsBack() {
        // 93784 = 86400 + 7200 + 180 + 4, written as 1d 2h 3m 4s.
        assertEquals("1d2h3m4s", UaTime.fromSeconds(93784));
        assertEquals("", UaTime.fromSeconds(0));
        // One of each unit, with a year of 365 days and a month of 30 days.
        long all = 31536000L + 2592000 + 604800 + 86400 + 3600 + 60 + 1;
        assertEquals("1y1mo1w1d1h1m1s", UaTime.fromSeconds(all));
        assertEquals(all, UaTime.toSeconds(UaTime.fromSeconds(all)));
    }

    /** The time picker's steppers: nudge the written span and write it back. */
    @Test
    void stepperNudgesAndFloorsAtZero() {
        // One hour plus a minute is 3660; adding 29 minutes gives 5400, written as 1h30m.
        assertEquals("1h30m", UaTime.fromSeconds(UaTime.step("1h", UaTime.Unit.MINUTE, true) + 29 * 60));
        assertEquals(7200, UaTime.step("1h", UaTime.Unit.HOUR, true));
        // 30 s less a minute would be negative, so the result floors at 0.
        assertEquals(0, UaTime.step("30s", UaTime.Unit.MINUTE, false));
        // Unreadable text counts as zero before the step, so one day up gives 86400.
        assertEquals(86400, UaTime.step("not a time", UaTime.Unit.DAY, true));
    }
}

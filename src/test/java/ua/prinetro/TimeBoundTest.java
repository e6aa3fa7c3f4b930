/*
 * Checks TimeBound: relative amounts counted back from now, absolute dates, and the inputs it
 * rejects.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import org.junit.jupiter.api.Test;

class TimeBoundTest {

    /** Asserts that {@code raw} reads as {@code seconds} before the moment of parsing. */
    private static void ago(long seconds, String raw) {
        // Readings taken before and after the parse bracket the parse's own "now", so the result
        // must lie between the two minus seconds.
        LocalDateTime before = LocalDateTime.now();
        LocalDateTime parsed = TimeBound.parse(raw);
        LocalDateTime after = LocalDateTime.now();
        assertNotNull(parsed, raw);
        assertFalse(parsed.isBefore(before.minusSeconds(seconds)), raw);
        assertFalse(parsed.isAfter(after.minusSeconds(seconds)), raw);
    }

    @Test
    void relativeBoundsCountBackFromNow() {
        ago(5400, "1.5h");
        // Outer padding, a decimal comma and an upper-case unit are all accepted.
        ago(5400, " 1,5 H ");
        ago(90, "1.5m");
        ago(7 * 86400, "7d");
        ago(2 * 604800, "2W");
        // Half a second counts as zero seconds back.
        ago(0, "0.5s");
    }

    @Test
    void absoluteBoundsAndRejects() {
        assertEquals(LocalDateTime.of(2024, 3, 5, 14, 30, 15), TimeBound.parse("2024-03-05 14:30:15"));
        assertEquals(LocalDateTime.of(2024, 3, 5, 14, 30), TimeBound.parse(" 2024-03-05 14:30"));
        assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0), TimeBound.parse("2024-03-05"));
        // Rejected: compound amounts, words, a bare number, a negative amount, unpadded dates and
        // the ISO 'T' form.
        for (String bad : new String[] {"2w3d", "7 days", "7", "-1h", "2024-3-5", "2024-03-05T14:30"}) {
            assertNull(TimeBound.parse(bad), bad);
            assertTrue(TimeBound.isInvalid(bad), bad);
        }
        assertNull(TimeBound.parse(" "));
        // A blank input parses to null but is not flagged invalid; only non-blank text that fails
        // to parse is.
        assertFalse(TimeBound.isInvalid(null));
        assertFalse(TimeBound.isInvalid(""));
        assertFalse(TimeBound.isInvalid("7d"));
    }
}

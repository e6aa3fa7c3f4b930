/*
 * Checks ClockTime against a fixed NOW, so no result depends on the real clock. parseTime and
 * parseDate read strict HH:mm[:ss] and dd.MM.yyyy text, and secondsAgo turns an optional date and
 * time into seconds back from NOW. describeStart and startOf go the other way, and UaTime writes
 * the span as text such as 1h30m.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import org.junit.jupiter.api.Test;

class ClockTimeTest {

    private static final LocalDateTime NOW = LocalDateTime.of(2024, 3, 10, 8, 0, 0);

    /** The time picker's moment boxes: written clock and date become the written span. */
    @Test
    void momentBoxesBecomeTheWrittenSpan() {
        // With a blank date, 06:30 is 5 400 s before 08:00, written 1h30m; going 1h30m back from
        // NOW gives 06:30:00 again.
        long seconds = ClockTime.secondsAgo(ClockTime.parseDate(""), ClockTime.parseTime(" 06:30 "), NOW);
        assertEquals(5400, seconds);
        assertEquals("1h30m", UaTime.fromSeconds(seconds));
        assertEquals("06:30:00", ClockTime.describeStart(UaTime.toSeconds("1h30m"), NOW));
    }

    @Test
    void parsesStrictClockAndDate() {
        assertEquals(LocalTime.of(23, 5, 9), ClockTime.parseTime("23:05:09"));
        assertEquals(LocalTime.of(7, 5), ClockTime.parseTime("07:05"));
        assertNull(ClockTime.parseTime("7:05"), "HH wants two digits");
        assertNull(ClockTime.parseTime("25:00"));
        assertNull(ClockTime.parseTime("  "));
        assertNull(ClockTime.parseTime(null));
        assertEquals(LocalDate.of(2024, 2, 1), ClockTime.parseDate(" 01.02.2024 "));
        assertNull(ClockTime.parseDate("1.2.2024"));
        assertNull(ClockTime.parseDate(null));
    }

    @Test
    void secondsAgoReadsLaterClockAsYesterdayAndRefusesFuture() {
        // Neither part gives -1; a time later than NOW with no date counts as yesterday, so 22:00
        // is 10 h back; a date alone means its midnight, one day plus 8 h; any moment after NOW
        // gives -1.
        assertEquals(-1, ClockTime.secondsAgo(null, null, NOW));
        assertEquals(36000, ClockTime.secondsAgo(null, LocalTime.of(22, 0), NOW));
        // Exactly now is 0, not a full day back.
        assertEquals(0, ClockTime.secondsAgo(null, LocalTime.of(8, 0), NOW));
        assertEquals(86400 + 8 * 3600, ClockTime.secondsAgo(LocalDate.of(2024, 3, 9), null, NOW));
        assertEquals(3600, ClockTime.secondsAgo(LocalDate.of(2024, 3, 10), LocalTime.of(7, 0), NOW));
        assertEquals(-1, ClockTime.secondsAgo(LocalDate.of(2024, 3, 10), LocalTime.of(9, 0), NOW));
        assertEquals(-1, ClockTime.secondsAgo(LocalDate.of(2024, 3, 11), null, NOW));
    }

    @Test
    void startShowsDateOnlyWhenNotToday() {
        // 10 s back is still today, so only the clock shows; 36 000 s crosses midnight, so the
        // date is written; a negative span gives NOW itself, not a later moment.
        assertEquals("07:59:50", ClockTime.describeStart(10, NOW));
        assertEquals("09.03.2024 22:00:00", ClockTime.describeStart(36000, NOW));
        assertEquals(NOW, ClockTime.startOf(-50, NOW));
    }
}

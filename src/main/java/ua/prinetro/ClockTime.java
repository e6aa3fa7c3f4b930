package ua.prinetro;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * The clock's language - strict {@code HH:mm:ss}, the date {@code dd.MM.yyyy} - and
 * the conversions between a written moment, seconds ago and the started-at moment.
 */
public final class ClockTime {
  private ClockTime() {}

  /**
   * HH is the 24-hour clock, two digits.
   */
  private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

  private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

  private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

  /** {@code HH:mm:ss}, tolerating seconds left out - null on anything else. */
  public static LocalTime parseTime(String text) {
    if (text == null || text.isBlank()) return null;
    // Surrounding spaces are accepted.
    final String trimmed = text.strip();
    try {
      return LocalTime.parse(trimmed, HMS);
    } catch (DateTimeParseException unused) {
      /** Retry without seconds. */
      try {
        // A time without seconds gets 0 seconds.
        return LocalTime.parse(trimmed, HM);
      } catch (DateTimeParseException ignored) {
        return null;
      }
    }
  }

  /** {@code dd.MM.yyyy}, null on anything else. */
  public static LocalDate parseDate(String text) {
    if (text == null || text.isBlank()) return null;
    try {
      return LocalDate.parse(text.strip(), DMY);
    } catch (DateTimeParseException unused) {
      return null;
    }
  }

  public static String formatTime(LocalTime time) {
    return time.format(HMS);
  }

  public static String formatDate(LocalDate date) {
    return date.format(DMY);
  }

  /**
   * The given date and time as seconds before {@code now}, or -1 when neither is
   * given or the date names a moment that has not happened. A bare time later than
   * {@code now} is read as yesterday's.
   */
  public static long secondsAgo(LocalDate date, LocalTime time, LocalDateTime now) {
    if (time == null && date == null) return -1;
    LocalDateTime moment;
    if (date != null) {
      // A date alone means the start of that day.
      moment = date.atTime(time == null ? LocalTime.MIDNIGHT : time);
      // A moment after now gives -1 rather than a negative count.
      if (moment.isAfter(now)) return -1;
    } else {
      moment = now.toLocalDate().atTime(time);
      // At now 08:00, a time of 22:00 becomes yesterday 22:00, which is 36000 seconds ago.
      if (moment.isAfter(now)) moment = moment.minusDays(1);
    }
    final long seconds = java.time.Duration.between(moment, now).getSeconds();
    // Negative seconds come back as -1.
    return seconds < 0 ? -1 : seconds;
  }

  /**
   * The moment {@code secondsAgo} before {@code now}, negative values counting as zero.
   */
  public static LocalDateTime startOf(long secondsAgo, LocalDateTime now) {
    return now.minusSeconds(Math.max(0, secondsAgo));
  }

  /**
   * Where a moment stands: the clock alone when it is still today, date included
   * otherwise.
   */
  public static String describeStart(long secondsAgo, LocalDateTime now) {
    final LocalDateTime start = startOf(secondsAgo, now);
    final String clock = start.toLocalTime().format(HMS);
    // At 01:00, 7200 seconds ago falls on the previous day, so the date is shown.
    if (start.toLocalDate().equals(now.toLocalDate())) return clock;
    return start.toLocalDate().format(DMY) + " " + clock;
  }
}

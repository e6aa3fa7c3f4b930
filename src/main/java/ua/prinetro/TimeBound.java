package ua.prinetro;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reading a CoreProtect time filter: a relative duration like {@code 7d} ("seven days ago"),
 *  or an absolute {@code yyyy-MM-dd[ HH:mm[:ss]]} moment. */
public final class TimeBound {

    private TimeBound() {
    }

    /**
     * A number with an optional fraction (dot or comma), optional spaces, then one unit letter in
     * either case, with nothing around it.
     */
    private static final Pattern RELATIVE = Pattern.compile("^(\\d+(?:[.,]\\d+)?)\\s*([smhdw])$", Pattern.CASE_INSENSITIVE);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DATE_TIME_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Reads a time filter into the moment it points at - {@code null} when it cannot be read. */
    public static LocalDateTime parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String text = raw.strip();
        Matcher relative = RELATIVE.matcher(text);
        if (relative.matches()) {
            // The fraction is applied before truncation: "1,5h" is 5400 seconds, while "0.5s"
            // truncates to 0 and means now.
            double amount = Double.parseDouble(relative.group(1).replace(',', '.'));
            long seconds = switch (relative.group(2).toLowerCase(java.util.Locale.ROOT)) {
                case "s" -> (long) amount;
                case "m" -> (long) (amount * 60);
                case "h" -> (long) (amount * 3600);
                case "d" -> (long) (amount * 86_400);
                case "w" -> (long) (amount * 604_800);
                // Not reachable, because the pattern admits only the five letters above.
                default -> 0L;
            };
            return LocalDateTime.now().minusSeconds(seconds);
        }
        // Each format must consume the whole text, so a failed attempt falls through to the next.
        for (DateTimeFormatter format : new DateTimeFormatter[] {DATE_TIME_SECONDS, DATE_TIME}) {
            try {
                return LocalDateTime.parse(text, format);
            } catch (RuntimeException ignored) {
                // Not this format - try the next.
            }
        }
        try {
            // A date alone means midnight at the start of that day.
            return LocalDate.parse(text, DATE).atStartOfDay();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** {@code true} for a non-blank time filter that cannot be read. */
    public static boolean isInvalid(String raw) {
        // Blank means no filter and counts as valid.
        return raw != null && !raw.isBlank() && parse(raw) == null;
    }
}

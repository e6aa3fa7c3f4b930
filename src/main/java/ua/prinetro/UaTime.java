package ua.prinetro;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns durations written with English or Ukrainian unit words, such as {@code 1h30m}, into whole seconds and back.
 */
public final class UaTime {

    private UaTime() {
    }

    /** A unit of time, with its machine suffix and its length in seconds. */
    public enum Unit {

        SECOND("s", 1),
        MINUTE("m", 60),
        HOUR("h", 3600),
        DAY("d", 86400),
        WEEK("w", 604800),
        /**
         * Months count as 30 days (30 × 86400 = 2592000) and years as 365 days (365 × 86400 =
         * 31536000).
         */
        MONTH("mo", 2592000),
        YEAR("y", 31536000);

        final String suffix;
        final long seconds;

        Unit(String suffix, long seconds) {
            this.suffix = suffix;
            this.seconds = seconds;
        }
    }

    /** Unit spellings, lowercase. */
    private static final Map<String, Unit> WORDS = new LinkedHashMap<>();

    static {
        put(Unit.SECOND, "s", "sec", "\u0441\u0435\u043a\u0443\u043d\u0434\u0430",
                "\u0441\u0435\u043a\u0443\u043d\u0434\u0438", "\u0441\u0435\u043a\u0443\u043d\u0434\u0443",
                "\u0441\u0435\u043a\u0443\u043d\u0434", "\u0441\u0435\u043a", "\u0441");
        put(Unit.MINUTE, "m", "min", "\u0445\u0432\u0438\u043b\u0438\u043d\u0430",
                "\u0445\u0432\u0438\u043b\u0438\u043d\u0438", "\u0445\u0432\u0438\u043b\u0438\u043d\u0443",
                "\u0445\u0432\u0438\u043b\u0438\u043d", "\u0445\u0432");
        put(Unit.HOUR, "h", "hr", "\u0433\u043e\u0434\u0438\u043d\u0430", "\u0433\u043e\u0434\u0438\u043d\u0438",
                "\u0433\u043e\u0434\u0438\u043d\u0443", "\u0433\u043e\u0434\u0438\u043d", "\u0433\u043e\u0434");
        put(Unit.DAY, "d", "\u0434\u0435\u043d\u044c", "\u0434\u043d\u0456", "\u0434\u043d\u0456\u0432",
                "\u0434\u043e\u0431\u0430", "\u0434\u043e\u0431\u0438", "\u0434\u0456\u0431");
        put(Unit.WEEK, "w", "wk", "\u0442\u0438\u0436\u0434\u0435\u043d\u044c", "\u0442\u0438\u0436\u043d\u0456",
                "\u0442\u0438\u0436\u043d\u0456\u0432");
        put(Unit.MONTH, "mo", "\u043c\u0456\u0441\u044f\u0446\u044c", "\u043c\u0456\u0441\u044f\u0446\u0456",
                "\u043c\u0456\u0441\u044f\u0446\u0456\u0432", "\u043c\u0456\u0441");
        put(Unit.YEAR, "y", "yr", "\u0440\u0456\u043a", "\u0440\u043e\u043a\u0438", "\u0440\u043e\u043a\u0456\u0432");
    }

    /**
     * A spelling registered twice keeps the unit from the later call.
     */
    private static void put(Unit unit, String... words) {
        for (String w : words) {
            WORDS.put(w, unit);
        }
    }

    /**
     * One {@code <quantity><unit>} run. The quantity can be a decimal, and a comma is accepted as the separator too.
     */
    private static final Pattern TOKEN = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*([a-z\u0430-\u044f\u0456\u0457\u0454\u0491]+)");

    /**
     * Turns the text into whole seconds, rounding fractional amounts to the nearest second.
     *
     * @return seconds, or {@code -1} when the text is not a time at all.
     */
    public static long toSeconds(String text) {
        if (text == null || text.isBlank()) {
            return -1;
        }
        // WORDS keys and the TOKEN letter class are lowercase only, so the text is lowercased
        // first. Locale.ROOT keeps the result independent of the default locale.
        String value = text.toLowerCase(Locale.ROOT).strip();

        long total = 0;
        boolean any = false;
        Matcher m = TOKEN.matcher(value);
        // Runs whose word is not a unit spelling are skipped, and text between runs is ignored, so
        // "1h 2x" gives 3600.
        while (m.find()) {
            Unit unit = WORDS.get(m.group(2));
            if (unit == null) {
                continue;
            }
            // A comma counts as the decimal point, so "1,5h" gives 1.5 × 3600 = 5400.
            double qty = Double.parseDouble(m.group(1).replace(',', '.'));
            // Each run is rounded on its own, so "0.4s0.4s" gives 0, not 1.
            total += Math.round(qty * unit.seconds);
            any = true;
        }
        // A recognized run worth zero, such as "0s", returns 0 rather than -1.
        if (any) {
            return total;
        }

        // No number attached: a bare unit word ("month") means one of it.
        Unit unit = WORDS.get(value);
        return unit == null ? -1 : unit.seconds;
    }

    public static boolean isValidDuration(String text) {
        // Both zero and the -1 "not a time" result count as invalid.
        return toSeconds(text) > 0;
    }

    /**
     * Renders a second count in the largest units first, such as {@code 1h30m}. The output is itself valid
     * {@link #toSeconds(String)} input.
     */
    public static String fromSeconds(long seconds) {
        if (seconds <= 0) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        long rest = seconds;
        // Largest unit first, so 93784 gives 1d2h3m4s (86400 + 7200 + 180 + 4).
        for (Unit unit : new Unit[] {Unit.YEAR, Unit.MONTH, Unit.WEEK, Unit.DAY, Unit.HOUR, Unit.MINUTE, Unit.SECOND}) {
            long count = rest / unit.seconds;
            if (count > 0) {
                // Every suffix is also a WORDS key, which is what lets the output parse back.
                out.append(count).append(unit.suffix);
                rest -= count * unit.seconds;
            }
        }
        return out.toString();
    }

    /**
     * This is {@code current} nudged one {@code unit} up or down, floored at zero.
     */
    public static long step(String current, Unit unit, boolean up) {
        // Text that is not a time counts as zero here, because -1 is floored.
        long base = Math.max(0, toSeconds(current));
        return Math.max(0, base + (up ? unit.seconds : -unit.seconds));
    }
}

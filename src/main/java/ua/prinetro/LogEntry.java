package ua.prinetro;

/**
 * One parsed line from log output.
 *
 * @param amount    time magnitude, used with {@code unit} to compute the age.
 * @param unit      single-letter time unit:
 *                  {@code s}/{@code m}/{@code h}/{@code d}/{@code w}/{@code y}.
 * @param actor     actor as it appeared, possibly with a {@code #} or {@code .} prefix.
 * @param verb      action verb as it appeared on the line.
 * @param count     item quantity.
 * @param rawId     item identifier token as it appeared on the line.
 * @param signText  sign text, or null when the entry is not a sign.
 */
public record LogEntry(
        double amount,
        char unit,
        boolean added,
        String actor,
        String verb,
        int count,
        String rawId,
        String signText,
        int grouped) {

    public boolean isSign() {
        return signText != null;
    }

    /** True when the actor carries the {@code #} prefix. */
    public boolean isContainer() {
        // The actor must not be null; every prefix check calls it directly.
        return actor.startsWith("#");
    }

    /** True when the actor is a known entity rather than a prefixed actor. */
    public boolean isCreature() {
        // An entity check is made on the actor without its prefix, and only for unprefixed actors.
        return !isContainer() && !actor.startsWith(".") && Names.isEntity(cleanActor());
    }

    /** Actor with a leading {@code #} or {@code .} removed. */
    public String cleanActor() {
        return actor.startsWith("#") || actor.startsWith(".") ? actor.substring(1) : actor;
    }

    /** Approximate age in seconds; unknown units count as seconds. */
    public long secondsAgo() {
        double secs = switch (unit) {
            case 's' -> 1.0;
            case 'm' -> 60.0;
            case 'h' -> 3600.0;
            case 'd' -> 86_400.0;
            case 'w' -> 604_800.0;
            case 'y' -> 31_536_000.0;
            default -> 1.0;
        };
        // Example: 1.5 with 'h' gives 5400. The cast drops the fraction, 'm' means minutes and 'y'
        // is 365 days.
        return (long) (amount * secs);
    }
}

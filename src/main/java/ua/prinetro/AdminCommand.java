package ua.prinetro;

import java.util.List;
import java.util.Map;

/**
 * Builds {@code co} (CoreProtect command) strings and reports whether they fit the
 * configured {@code maxCommandLength}.
 */
public final class AdminCommand {

    /** The Minecraft protocol string limit. */
    public static final int PROTOCOL_LIMIT = 32767;

    /** The vanilla command-string cap. */
    public static final int DEFAULT_MAX_LENGTH = 256;

    private AdminCommand() {}

    /**
     * The operator-configured maximum command length, read from {@link Config} at call time.
     */
    public static int maxLength() {
        // Read on every call, so a changed config applies to the next build.
        return Config.get().maxCommandLength;
    }

    /**
     * Result of building a CoreProtect command: the string and whether it fits within
     * {@link #maxLength()}.
     */
    public record Result(String command, boolean fits) {}

    /**
     * Builds {@code co <verb> <param>:<value>... #tag...}. Blank values and blank
     * hashtags are dropped; values and hashtags are stripped.
     */
    public static Result build(String verb, Map<String, String> params, List<String> hashtags) {
        StringBuilder command = new StringBuilder("co ").append(verb);

        // Parameters appear in the map's iteration order, and keys are appended as given. Example:
        // verb "lookup" with {"r": " 5d "} gives "co lookup r:5d".
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue();
            if (value == null || value.isBlank()) continue;
            command.append(' ').append(param.getKey()).append(':').append(value.strip());
        }

        for (String hashtag : hashtags) {
            if (hashtag == null || hashtag.isBlank()) continue;
            command.append(" #").append(hashtag.strip());
        }

        String result = command.toString();
        // The limit is inclusive and counts UTF-16 chars, not bytes. A command that does not fit
        // is still returned in full.
        return new Result(result, result.length() <= maxLength());
    }

    /** Overload without hashtags. */
    public static Result build(String verb, Map<String, String> params) {
        // With the empty list no hashtags are appended.
        return build(verb, params, List.of());
    }

    /** Every CoreProtect action. */
    public static final List<String> ACTIONS = List.of(
            "block", "+block", "-block", "chat", "click", "command",
            "container", "+container", "-container", "inventory", "+inventory", "-inventory",
            "item", "+item", "-item", "kill", "spawn", "session", "+session", "-session",
            "sign", "username");

}

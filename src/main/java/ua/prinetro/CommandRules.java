package ua.prinetro;

import java.util.List;
import java.util.Locale;

/**
 * Plain-language rules for completing CoreProtect command forms.
 *
 * <p>These pre-send rules let the GUI tell users when a form needs a target, a time window, a
 * user, or a block choice before the command is sent.</p>
 */
public final class CommandRules {

    private CommandRules() {}

    /** Minimum purge age accepted by the form (30 days). */
    public static final long PURGE_MINIMUM_SECONDS = 2592000L;

    /** Actions that take no block or item filter. */
    private static final List<String> NO_ITEM_FILTER = List.of("chat", "command", "session", "username", "sign");

    public static String problemKey(String verb, Templates.Saved filters) {
        // One leading "+" or "-" is stripped, so both signed forms of an action follow the same
        // rules.
        String action = bare(filters.action);
        boolean global = isGlobal(filters.radius);
        boolean hasReach = isNumericRadius(filters.radius) || isWorldEdit(filters.radius);
        boolean hasUsers = !filters.users.isEmpty();
        boolean hasBlocks = !filters.include.isEmpty();

        // For purge, only the time is checked. Every other filter is ignored.
        if ("purge".equals(verb)) {
            if (!UaTime.isValidDuration(filters.time)) return "cpg.commands.needs.time";
            if (UaTime.toSeconds(filters.time) < PURGE_MINIMUM_SECONDS) return "cpg.commands.needs.purge_age";
            return null;
        }

        if (!UaTime.isValidDuration(filters.time)) return "cpg.commands.needs.time";

        if (!action.isEmpty() && NO_ITEM_FILTER.contains(action)) {
            if (hasBlocks || !filters.exclude.isEmpty()) return "cpg.commands.needs.no_items";
            // A username lookup rejects any radius, whether numeric, #worldedit or global.
            if ("username".equals(action) && (hasReach || global)) return "cpg.commands.needs.no_radius";
        }

        if ("inventory".equals(action) && !hasUsers) return "cpg.commands.needs.user_for_inventory";

        boolean undoing = "rollback".equals(verb) || "restore".equals(verb);
        if (undoing) {
            if ("container".equals(action) && !hasUsers) return "cpg.commands.needs.user_for_container";
            // A user or a bounded reach is enough to undo. A global radius alone still needs a
            // user.
            if (hasUsers || hasReach) return null;
            return global ? "cpg.commands.needs.user_global_undo" : "cpg.commands.needs.target";
        }

        if (hasUsers || hasBlocks) return null;
        // Outside rollback and restore, a global radius without a user or block asks for a
        // deliberate target choice.
        if (global) return "cpg.commands.needs.user_or_block";
        if (!hasReach) return "cpg.commands.needs.target";
        return null;
    }

    public static boolean isComplete(String verb, Templates.Saved filters) {
        return problemKey(verb, filters) == null;
    }

    private static String bare(String action) {
        String value = action == null ? "" : action.strip().toLowerCase(Locale.ROOT);
        return value.startsWith("+") || value.startsWith("-") ? value.substring(1) : value;
    }

    public static boolean isGlobal(String radius) {
        String value = radius == null ? "" : radius.strip().toLowerCase(Locale.ROOT);
        // Any value starting with "#" except "#worldedit" counts as global.
        return value.equals("#global") || (value.startsWith("#") && !value.equals("#worldedit"));
    }

    public static boolean isWorldEdit(String radius) {
        return radius != null && radius.strip().equalsIgnoreCase("#worldedit");
    }

    public static boolean isNumericRadius(String radius) {
        if (radius == null || radius.isBlank()) return false;
        // Zero, negatives, decimals and values too large for an int all count as not numeric.
        try { return Integer.parseInt(radius.strip()) > 0; } catch (NumberFormatException e) { return false; }
    }
}

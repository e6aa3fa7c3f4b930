package ua.prinetro;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Look-and-feel metadata for each CoreProtect action type: the icon and the accent
 * colour shown for it in the action picker and the action row.
 */
final class ActionStyles {

    /** Colour used for actions that carry no colour of their own. */
    static final int NEUTRAL = 0xFF8FB8E8;

    /**
     * Stays null until the first call to of fills it; after that the same map serves every lookup.
     */
    private static Map<String, Style> styles;

    private ActionStyles() {}

    /**
     * Records compare arrays by reference, so two Styles with equal icon contents are not equal.
     */
    record Style(String[] icon, int colour) {}

    /**
     * Returns the icon and colour for a CoreProtect action, or {@code null} if the action
     * is unrecognised.
     */
    static Style of(String action) {
        // The map is filled in a local and assigned to styles only when complete, so a later call
        // never finds it partly filled.
        if (styles == null) {
            Map<String, Style> s = new LinkedHashMap<>();
            s.put("block",         new Style(Icons.direction(0),                         NEUTRAL));
            s.put("+block",        new Style(Icons.preview("placed"),   ActionColours.of("placed", true)));
            s.put("-block",        new Style(Icons.preview("broke"),    ActionColours.of("broke", false)));
            s.put("chat",          new Style(Icons.preview("sign"),     0xFF7FD6C4));
            s.put("click",         new Style(Icons.preview("clicked"),  ActionColours.of("clicked", true)));
            s.put("command",       new Style(Icons.HISTORY,             ActionColours.of("used", true)));
            s.put("container",     new Style(Icons.preview("opened"),   NEUTRAL));
            s.put("+container",    new Style(Icons.IN,   ActionColours.of("deposited", true)));
            s.put("-container",    new Style(Icons.OUT,  ActionColours.of("withdrew", false)));
            s.put("inventory",     new Style(Icons.preview("opened"),   NEUTRAL));
            s.put("+inventory",    new Style(Icons.IN,   ActionColours.of("picked up", true)));
            s.put("-inventory",    new Style(Icons.OUT,  ActionColours.of("dropped", false)));
            s.put("item",          new Style(Icons.direction(0),                         NEUTRAL));
            s.put("+item",         new Style(Icons.IN,   ActionColours.of("added", true)));
            s.put("-item",         new Style(Icons.OUT,  ActionColours.of("removed", false)));
            s.put("kill",          new Style(Icons.preview("killed"),   ActionColours.of("killed", false)));
            s.put("spawn",         new Style(Icons.preview("placed"),   ActionColours.of("spawned", true)));
            s.put("session",       new Style(Icons.HISTORY,             NEUTRAL));
            s.put("+session",      new Style(Icons.IN,   ActionColours.of("logged in", true)));
            s.put("-session",      new Style(Icons.OUT,  ActionColours.of("logged out", false)));
            s.put("sign",          new Style(Icons.preview("sign"),     0xFFE8C15C));
            s.put("username",      new Style(Icons.SETTINGS,            NEUTRAL));
            styles = s;
        }
        // Lookup is exact and case-sensitive; anything not listed above, including null, gives
        // null.
        return styles.get(action);
    }

    /**
     * Translation key for a one-line description of a CoreProtect action. The key is
     * {@code cpg.commands.action.desc.<name>} where signs have been spelled out:
     * {@code +block} → {@code plus_block}, {@code -container} → {@code minus_container}.
     */
    static String descriptionKey(String action) {
        // Signs are replaced anywhere in the string, not only at the start, then lowercased with
        // the root locale so the key does not vary with system language. Example: "-Container"
        // becomes "minus_container".
        String name = action.replace("+", "plus_").replace("-", "minus_").toLowerCase(Locale.ROOT);
        return "cpg.commands.action.desc." + name;
    }
}

/*
 * Holds the built-in 8x8 glyphs and paints any glyph as one filled square per cell, so the same
 * shape can be drawn at scale 1 or larger. Lookups go through forVerb, which tries three sources
 * in order: the icon chosen for the verb in Config's actionIcons (turned into a shape by
 * IconLibrary), then the BY_VERB table, then a plus, minus or plain mark picked from the sign of
 * net. Config is read on every lookup, so a newly chosen icon shows on the next paint. Callers
 * centre a glyph with widthOf and heightOf times their scale before calling draw.
 */
package ua.prinetro;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The built-in 8x8 glyphs and their painter. A glyph is the cell format IconArt and IconLibrary
 * produce: rows of {@code '#'} for a filled pixel and {@code ' '} for an empty one.
 */
final class Icons {
    private Icons() {
    }

    static final String[] HISTORY = {
            "  ####  ",
            " #    # ",
            "#  #   #",
            "#  #   #",
            "#  ### #",
            "#      #",
            " #    # ",
            "  ####  "};

    /**
     * Shared by deposited, picked up, added and logged in in BY_VERB, so changing this shape
     * changes all four chips.
     */
    static final String[] IN = {
            "   ##   ",
            "   ##   ",
            "   ##   ",
            " ###### ",
            "  ####  ",
            "   ##   ",
            "#      #",
            "########"};

    /**
     * Shared by withdrew, dropped, removed and logged out in BY_VERB.
     */
    static final String[] OUT = {
            "   ##   ",
            "  ####  ",
            " ###### ",
            "   ##   ",
            "   ##   ",
            "   ##   ",
            "#      #",
            "########"};

    static final String[] SETTINGS = {
            " # ## # ",
            "  ####  ",
            "###  ###",
            " #    # ",
            " #    # ",
            "###  ###",
            "  ####  ",
            " # ## # "};

    static final String[] LOAD = {
            "#      #",
            " #    # ",
            "  #  #  ",
            "   ##   ",
            "#      #",
            " #    # ",
            "  #  #  ",
            "   ##   "};

    static final String[] HIGHLIGHT = {
            "  ####  ",
            " #    # ",
            "#  ##  #",
            "# #### #",
            "# #### #",
            "#  ##  #",
            " #    # ",
            "  ####  "};

    static final String[] REFRESH = {
            "  #### #",
            " #    ##",
            "#    ###",
            "#      #",
            "#      #",
            "#      #",
            " #    # ",
            "  ####  "};

    static final String[] EXPORT = {
            "    ####",
            "      ##",
            "###  # #",
            "#   #  #",
            "#  #    ",
            "#      #",
            "#      #",
            "########"};

    /**
     * Used in BY_VERB for logged in as, and visible to the rest of the package as well.
     */
    static final String[] PERSON = {
            "   ##   ",
            "  ####  ",
            "  ####  ",
            "   ##   ",
            "        ",
            " ###### ",
            "########",
            "########"};

    /**
     * Also the glyph for spawned.
     */
    private static final String[] PLACED = {
            "########",
            "##    ##",
            "# #  # #",
            "#  ##  #",
            "#  ##  #",
            "# #  # #",
            "##    ##",
            "########"};

    private static final String[] BROKE = {
            "### ####",
            "#  #   #",
            "#   #  #",
            "#  #   #",
            "# #    #",
            "#  #   #",
            "#   #  #",
            "#### ###"};

    private static final String[] SIGN = {
            "########",
            "#      #",
            "# #### #",
            "#      #",
            "########",
            "   ##   ",
            "   ##   ",
            "   ##   "};

    /**
     * Also the glyph for used.
     */
    private static final String[] CLICKED = {
            "#       ",
            "##      ",
            "###     ",
            "####    ",
            "#####   ",
            "###     ",
            "# ##    ",
            "   ##   "};

    private static final String[] OPENED = {
            "########",
            "#      #",
            "        ",
            "########",
            "#  ##  #",
            "#      #",
            "#      #",
            "########"};

    private static final String[] KILLED = {
            "      ##",
            "     ###",
            "    ### ",
            "#  ###  ",
            " ####   ",
            "  ##    ",
            " # ##   ",
            "#       "};

    /**
     * Reached only through direction, as the fallback for verbs with no chosen or built-in glyph.
     */
    private static final String[] PLUS = {
            "        ",
            "   ##   ",
            "   ##   ",
            " ###### ",
            " ###### ",
            "   ##   ",
            "   ##   ",
            "        "};

    private static final String[] MINUS = {
            "        ",
            "        ",
            "        ",
            " ###### ",
            " ###### ",
            "        ",
            "        ",
            "        "};

    private static final String[] NEUTRAL = {
            "        ",
            "   ##   ",
            "  ####  ",
            " ###### ",
            " ###### ",
            "  ####  ",
            "   ##   ",
            "        "};

    /** The built-in glyph of each verb that has one; other verbs show their direction. */
    private static final Map<String, String[]> BY_VERB = Map.ofEntries(
            Map.entry("placed", PLACED), Map.entry("spawned", PLACED), Map.entry("broke", BROKE),
            Map.entry("sign", SIGN), Map.entry("clicked", CLICKED), Map.entry("used", CLICKED),
            Map.entry("opened", OPENED), Map.entry("killed", KILLED),
            Map.entry("deposited", IN), Map.entry("picked up", IN), Map.entry("added", IN),
            Map.entry("logged in", IN), Map.entry("withdrew", OUT), Map.entry("dropped", OUT),
            Map.entry("removed", OUT), Map.entry("logged out", OUT), Map.entry("logged in as", PERSON));

    /**
     * Fills one scale-sized square per filled cell, in the colour given as is (ARGB). A null shape
     * draws nothing.
     */
    static void draw(GuiGraphicsExtractor g, String[] shape, int x, int y, int argb, int scale) {
        // A null shape returns before any indexing, so a caller can pass a missing icon without
        // checking it first.
        if (shape == null) {
            return;
        }
        for (int row = 0; row < shape.length; row++) {
            String cells = shape[row];
            for (int column = 0; column < cells.length(); column++) {
                // Any character other than a space counts as filled, not only '#'.
                if (cells.charAt(column) != ' ') {
                    // Each cell covers scale by scale pixels: at scale 2 the cell in column 3 of
                    // row 1 fills from x+6, y+2 to x+8, y+4.
                    g.fill(x + column * scale, y + row * scale, x + (column + 1) * scale,
                            y + (row + 1) * scale, argb);
                }
            }
        }
    }

    /** Width in pixels at scale 1: the longest row. */
    static int widthOf(String[] shape) {
        // Rows may differ in length, so the width is that of the longest row, which keeps ragged
        // shapes centred; a null shape measures 0.
        int width = 0;
        if (shape != null) {
            for (String row : shape) {
                width = Math.max(width, row.length());
            }
        }
        return width;
    }

    /** Height in pixels at scale 1. */
    static int heightOf(String[] shape) {
        return shape == null ? 0 : shape.length;
    }

    /** A verb's glyph, never null: the icon chosen for it on the colour screen, else the built-in. */
    static String[] preview(String verb) {
        // Passes net 0, so a verb with no glyph previews with the plain mark rather than a plus or
        // minus.
        return forVerb(verb, 0);
    }

    /** The chip of a result row. */
    static String[] shapeFor(LogEntry entry) {
        // An added entry gives net 1 and any other gives -1, so a result chip falls back to plus
        // or minus, never to the plain mark.
        return forVerb(entry.verb(), entry.added() ? 1 : -1);
    }

    /** A verb's glyph; a verb with neither a chosen nor a built-in one shows the direction of net. */
    static String[] forVerb(String verb, int net) {
        // A null from IconLibrary means no usable icon was chosen for the verb, and the built-in
        // table is tried next.
        String[] chosen = IconLibrary.shape(Config.get().actionIcons.get(verb));
        if (chosen != null) {
            return chosen;
        }
        // Maps built by Map.ofEntries throw NullPointerException on get(null), so a null verb
        // skips the table and goes straight to direction.
        String[] builtIn = verb == null ? null : BY_VERB.get(verb);
        return builtIn != null ? builtIn : direction(net);
    }

    /** Plus for a gain, minus for a loss, a plain mark for neither. */
    static String[] direction(int net) {
        // Only the sign counts: net 3 gives PLUS, -2 gives MINUS and 0 gives NEUTRAL.
        return net > 0 ? PLUS : net < 0 ? MINUS : NEUTRAL;
    }
}

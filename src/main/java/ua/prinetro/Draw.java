package ua.prinetro;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Drawing helpers for rounded rectangles and scaled text. Every method takes the
 * graphics context it is painting into.
 */
public final class Draw {

    private Draw() { }

    /**
     * A filled rounded rectangle. Per-row horizontal insets approximate a circular
     * corner; the radius is clamped to half the shorter side.
     */
    public static void rounded(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
                               int radius, int color) {
        // The radius is clamped to half the shorter side. A 10×6 box asked for radius 5 gets 3.
        radius = Math.min(radius, Math.min(x1 - x0, y1 - y0) / 2);
        // A zero or negative radius, which includes degenerate or inverted rectangles, falls back
        // to a square fill.
        if (radius <= 0) {
            g.fill(x0, y0, x1, y1, color);
            return;
        }
        // The full-width middle band is drawn first. The loop then fills `radius` rows at the top
        // and bottom.
        g.fill(x0, y0 + radius, x1, y1 - radius, color);
        for (int i = 0; i < radius; i++) {
            double d = radius - i - 1;
            // Each row's inset follows a circle. For radius 3: row 0 has d = 2, √5 rounds to 2, so
            // the inset is 1. Rows 1 and 2 have inset 0.
            int inset = radius - (int) Math.round(Math.sqrt(radius * radius - d * d));
            g.fill(x0 + inset, y0 + i, x1 - inset, y0 + i + 1, color);
            g.fill(x0 + inset, y1 - i - 1, x1 - inset, y1 - i, color);
        }
    }

    /** A rounded outline, one pixel wide. */
    public static void roundedOutline(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
                                      int radius, int color) {
        // A fill cannot clear what lies under it, so only the ring is drawn: the sides along the
        // middle band, the first and last rows whole from their inset, and each other corner row
        // from its inset, as in rounded, to the inset of the row nearer the edge, at least one
        // pixel. Radius 0 draws as 1, whose insets are 0 too.
        int r = Math.max(1, radius), previous = 0;
        g.fill(x0, y0 + r, x0 + 1, y1 - r, color);
        g.fill(x1 - 1, y0 + r, x1, y1 - r, color);
        for (int i = 0; i < r; i++) {
            double d = r - i - 1;
            int inset = r - (int) Math.round(Math.sqrt(r * r - d * d));
            if (i == 0) {
                g.fill(x0 + inset, y0, x1 - inset, y0 + 1, color);
                g.fill(x0 + inset, y1 - 1, x1 - inset, y1, color);
            } else {
                int reach = Math.max(inset + 1, previous);
                g.fill(x0 + inset, y0 + i, x0 + reach, y0 + i + 1, color);
                g.fill(x1 - reach, y0 + i, x1 - inset, y0 + i + 1, color);
                g.fill(x0 + inset, y1 - i - 1, x0 + reach, y1 - i, color);
                g.fill(x1 - reach, y1 - i - 1, x1 - inset, y1 - i, color);
            }
            previous = inset;
        }
    }

    /** A card: rounded fill with a one-pixel rounded border of {@code border}. */
    public static void card(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
                            int radius, int fill, int border) {
        rounded(g, x0, y0, x1, y1, radius, fill);
        roundedOutline(g, x0, y0, x1, y1, radius, border);
    }

    /** Draw {@code text} at an arbitrary scale, top-left at {@code (x, y)}. */
    public static void scaledText(GuiGraphicsExtractor g, Font font, Component text,
                                  float x, float y, int color, float scale) {
        // Push and pop are paired so the translate and scale do not leak into later drawing.
        // Translating before scaling keeps (x, y) in unscaled screen pixels.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color);
        g.pose().popMatrix();
    }

    /** {@link #scaledText} for a literal string. */
    public static void scaledText(GuiGraphicsExtractor g, Font font, String text,
                                  float x, float y, int color, float scale) {
        scaledText(g, font, Component.literal(text), x, y, color, scale);
    }

    /** The pixel width of {@code text} at {@code scale}. */
    public static int scaledWidth(Font font, String text, float scale) {
        // The width is rounded to whole pixels, so summed part widths can drift by one.
        return Math.round(font.width(text) * scale);
    }

    /** The pixel height of one line of {@code font} at {@code scale}. */
    public static int scaledHeight(Font font, float scale) {
        return Math.round(font.lineHeight * scale);
    }

    /** A placeholder thumbnail: a faint rounded tile with the initials of {@code name}. */
    static void placeholderIcon(GuiGraphicsExtractor g, Font font, String name,
                                int x, int y, int size, int color) {
        rounded(g, x, y, x + size, y + size, 2, 0x18FFFFFF);
        String initials = initialsOf(name);
        float scale = 0.75F;
        scaledText(g, font, initials,
                x + (size - scaledWidth(font, initials, scale)) / 2F,
                y + (size - scaledHeight(font, scale)) / 2F,
                color, scale);
    }

    /** Up to two letters for a placeholder tile; never crashes on a blank name. */
    static String initialsOf(String name) {
        String trimmed = name == null ? "" : name.strip();
        if (trimmed.isEmpty()) return "?";
        String[] parts = trimmed.split("\\s+");
        // "ada lovelace" gives "AL", and a single name like "bob" gives "BO". A one-letter name
        // gives just that letter.
        if (parts.length >= 2 && !parts[1].isEmpty()) {
            return ("" + parts[0].charAt(0) + parts[1].charAt(0))
                    .toUpperCase(Locale.ROOT);
        }
        return trimmed.substring(0, Math.min(2, trimmed.length()))
                .toUpperCase(Locale.ROOT);
    }
}

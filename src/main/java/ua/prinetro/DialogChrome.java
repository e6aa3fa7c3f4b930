package ua.prinetro;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Shared dialog chrome: a dimmed backdrop, a rounded panel, a title with its divider
 * and a dismissal button, so every dialog paints them the same way.
 *
 * <p>Everything in it resolves through {@link Theme}, so a theme change restyles every
 * dialog at once.
 */
final class DialogChrome {

    /** Thickness of the accent line drawn along the top edge. */
    static final int TOP_LINE_HEIGHT = 2;
    /** The dialog title renders this much larger than body text. */
    static final float TITLE_SCALE = 1.45F;
    /** Side of the dismissal button's hit area. */
    static final int CLOSE_SIZE = 18;
    /** How far the dismissal button sits off the panel's top-right corner. */
    static final int CLOSE_MARGIN = 6;

    /** Vertical space from a panel's top edge to where its body should start. */
    static final int HEADER_HEIGHT = 46;

    private DialogChrome() { }

    // =========================================================================
    // Painting
    // =========================================================================

    /**
     * Darken the whole screen and paint the panel rectangle {@code [left, top, right,
     * bottom)} — rounded with a dark soft edge when the theme draws chrome, flat
     * otherwise.
     */
    static void panel(GuiGraphicsExtractor g, int left, int top, int right, int bottom,
                      int width, int height) {
        // The dim covers the whole screen and is painted first, so the panel drawn after it stays
        // at full brightness.
        g.fill(0, 0, width, height, 0xB0000000);
        Theme t = Theme.now();
        if (!t.chrome) {
            g.fill(left, top, right, bottom, t.panel);
            return;
        }
        int radius = t.radius();
        // A dark ring one pixel wider on every side, with a radius one larger so both curves stay
        // concentric. It is painted before the panel, so only the one-pixel rim stays visible.
        Draw.rounded(g, left - 1, top - 1, right + 1, bottom + 1, radius + 1, 0x70000000);
        Draw.rounded(g, left, top, right, bottom, radius, t.panel);
        // A faint top highlight, so the panel reads as catching the light.
        g.fill(left + radius, top, right - radius, top + 1, 0x1FFFFFFF);
    }

    static final int FIELD_FILL = 0x40101218;

    /**
     * The rounded "field well" behind an editable box: a translucent rounded fill. In
     * stripes mode nothing is painted at all.
     */

    static void fieldBacking(GuiGraphicsExtractor g, int left, int top, int right, int bottom) {
        Theme t = Theme.now();
        // In stripes mode this returns before anything is drawn, so callers get no well at all.
        if (t.stripesRows()) return;
        Draw.rounded(g, left, top, right, bottom, t.radius(), FIELD_FILL);
    }

    /**
     * Draw {@code text} centred between the panel edges at the theme's minor scale,
     * cut short with an ellipsis when it does not fit.
     */
    static void previewLine(GuiGraphicsExtractor g, Font font, int panelLeft,
                            int panelRight, int cy, String text, int colour) {
        Theme t = Theme.now();
        float scale = t.minorScale();
        int room = panelRight - panelLeft;
        String fitted = text;
        if (Draw.scaledWidth(font, fitted, scale) > room) {
            // The room is converted to unscaled font width before trimming.
            int roomAtFontScale = Math.max(0, (int) (room / scale) - font.width("\u2026"));
            // For example, with 75 pixels of room at scale 0.75 the trim gets 100 units of font
            // width, less the ellipsis. The clamp to zero keeps a very narrow panel from passing a
            // negative width.
            fitted = font.plainSubstrByWidth(fitted, roomAtFontScale) + "\u2026";
        }
        int cx = (panelLeft + panelRight) / 2;
        // Centring uses the trimmed text's width, so a cut line is still centred.
        Draw.scaledText(g, font, fitted, cx - Draw.scaledWidth(font, fitted, scale) / 2F, cy,
                colour, scale);
    }

    /**
     * Build the dismissal button: a themed, tooltipped ×, in the panel's top-right
     * corner.
     */
    static Button closeButton(int panelRight, int panelTop, Runnable onClose) {
        // With the constants above, the button's top-left is 24 pixels left of the panel's right
        // edge and 6 below its top.
        Button button = ThemedButton.of(
                Component.literal("×"),
                b -> onClose.run(),
                panelRight - CLOSE_SIZE - CLOSE_MARGIN, panelTop + CLOSE_MARGIN,
                CLOSE_SIZE, CLOSE_SIZE);
        // The tooltip reuses the settings "done" text key.
        button.setTooltip(Tooltip.create(
                Lang.tr("cpg.settings.done")));
        return button;
    }

    /**
     * Paint a dialog's header: an accent line on its top edge, the {@code title}
     * centred beneath it, an optional {@code subtitle} below that, and a divider closing
     * the band. Inside the subtitle, {@code highlight} is painted in the accent colour.
     */
    static void paint(GuiGraphicsExtractor g, Font font, int panelLeft, int panelRight,
                      int panelTop, String title, String subtitle, String highlight) {
        Theme t = Theme.now();
        int cx = (panelLeft + panelRight) / 2;

        g.fill(panelLeft, panelTop, panelRight, panelTop + TOP_LINE_HEIGHT, t.accentSolid());

        // The title starts 8 pixels below the accent line.
        int titleY = panelTop + TOP_LINE_HEIGHT + 8;
        Draw.scaledText(g, font, title,
                cx - Draw.scaledWidth(font, title, TITLE_SCALE) / 2F, titleY,
                t.text, TITLE_SCALE);

        if (subtitle != null && !subtitle.isEmpty()) {
            float scale = t.minorScale();
            // This sits one title-scale line plus 6 pixels below the title. For a 9-pixel font
            // line, round(9 × 1.45) = 13, so the subtitle starts 19 pixels below titleY.
            int subY = titleY + Draw.scaledHeight(font, TITLE_SCALE) + 6;
            paintHighlighted(g, font, subtitle, highlight, cx, subY, t.muted, t.accentSolid(), scale);
        }

        // The divider is always 40 pixels below the panel top, whether or not a subtitle was
        // drawn. That leaves 5 pixels before HEADER_HEIGHT.
        int divY = panelTop + HEADER_HEIGHT - 6;
        g.fill(panelLeft, divY, panelRight, divY + 1, 0x22FFFFFF);
    }

    /**
     * Draw {@code full} centred on {@code cx}, with {@code highlight} repainted in
     * {@code accent}. Centred on the width of the whole string rather than the parts.
     */
    private static void paintHighlighted(GuiGraphicsExtractor g, Font font, String full,
                                         String highlight, int cx, int y, int muted,
                                         int accent, float scale) {
        // Only the first occurrence is highlighted. A null highlight, or one not found, draws the
        // whole string muted.
        int at = highlight == null ? -1 : full.indexOf(highlight);
        int total = Draw.scaledWidth(font, full, scale);
        // Each part's width is rounded on its own, so the pieces can end a pixel off the whole
        // string's rounded width.
        float x = cx - total / 2F;
        if (at < 0) {
            Draw.scaledText(g, font, full, x, y, muted, scale);
            return;
        }
        String head = full.substring(0, at);
        String tail = full.substring(at + highlight.length());
        Draw.scaledText(g, font, head, x, y, muted, scale);
        x += Draw.scaledWidth(font, head, scale);
        Draw.scaledText(g, font, highlight, x, y, accent, scale);
        x += Draw.scaledWidth(font, highlight, scale);
        Draw.scaledText(g, font, tail, x, y, muted, scale);
    }
}

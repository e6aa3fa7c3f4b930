package ua.prinetro;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The draggable vertical bar of a scrolling list. The screen keeps the scroll: press and drag are
 * given it and return the value that replaces it.
 *
 * <p>The thumb follows the maths of the bars CoProtScreen and ConfigScreen draw themselves, so a
 * press lands on the thumb those screens show.</p>
 */
final class Scrollbar {
    /** The column every caller leaves for the bar, of which the drawn bar takes the left 3 px. */
    private static final int WIDTH = 6;
    private static final int MIN_THUMB = 16;

    private int x, top, bottom, contentHeight, maxScroll;
    private boolean dragging;
    /** How far below the thumb's top the pointer held it. */
    private int grab;

    /**
     * Takes the current geometry: x is the left edge of the bar's column and [top, bottom) its
     * track. maxScroll is the caller's own largest scroll. Called again at any time, so it leaves
     * a drag running.
     */
    void place(int x, int top, int bottom, int contentHeight, int maxScroll) {
        this.x = x;
        this.top = top;
        this.bottom = bottom;
        this.contentHeight = contentHeight;
        this.maxScroll = maxScroll;
    }

    /** Whether the point is on the bar. False while there is nothing to scroll. */
    boolean handles(double mouseX, double mouseY) {
        return maxScroll > 0 && bottom > top && over(mouseX, mouseY);
    }

    /**
     * Starts a drag. A press on the thumb keeps the scroll and holds the thumb where it was taken;
     * a press elsewhere on the track centres the thumb on the pointer.
     */
    int press(double mouseX, double mouseY, int scroll) {
        int thumbY = thumbY(scroll);
        dragging = true;
        if (mouseY >= thumbY && mouseY < thumbY + thumb()) {
            grab = (int) mouseY - thumbY;
            return clamp(scroll);
        }
        grab = thumb() / 2;
        return scrollFor(mouseY - grab);
    }

    boolean dragging() {
        return dragging;
    }

    /** The scroll that puts the held point of the thumb under the pointer. */
    int drag(double mouseY, int scroll) {
        return dragging ? scrollFor(mouseY - grab) : scroll;
    }

    /** Ends any drag; safe to call when none is running. */
    void release() {
        dragging = false;
    }

    /** Nothing when everything fits; brighter while hovered or held. */
    void paint(GuiGraphicsExtractor g, int scroll, int mouseX, int mouseY) {
        if (maxScroll <= 0 || bottom <= top) {
            return;
        }
        int thumbY = thumbY(scroll), thumbBottom = thumbY + thumb();
        boolean lit = dragging || over(mouseX, mouseY);
        if (Theme.now().stripesRows()) {
            g.fill(x, top, x + 3, bottom, 0x30FFFFFF);
            g.fill(x, thumbY, x + 3, thumbBottom, lit ? 0xFFFFFFFF : 0xA0FFFFFF);
            return;
        }
        Draw.rounded(g, x, top, x + 3, bottom, 1, 0x18FFFFFF);
        Draw.rounded(g, x, thumbY, x + 3, thumbBottom, 1, lit ? 0xA0FFFFFF : 0x66FFFFFF);
    }

    private boolean over(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= top && mouseY < bottom;
    }

    /** Proportional to the visible share, at least 16 px and at most the whole track. */
    private int thumb() {
        int track = bottom - top;
        return Math.min(track, Math.max(MIN_THUMB, track * track / Math.max(1, contentHeight)));
    }

    private int thumbY(int scroll) {
        return maxScroll <= 0 ? top
                : top + Math.round((bottom - top - thumb()) * clamp(scroll) / (float) maxScroll);
    }

    /** The scroll that puts the thumb's top at y. */
    private int scrollFor(double y) {
        int travel = bottom - top - thumb();
        if (travel <= 0) {
            return 0;
        }
        return clamp((int) Math.round((y - top) * maxScroll / travel));
    }

    private int clamp(int scroll) {
        return Math.max(0, Math.min(scroll, maxScroll));
    }
}

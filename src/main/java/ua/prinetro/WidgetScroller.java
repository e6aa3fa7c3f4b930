package ua.prinetro;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Vertically scrolls a stack of row widgets.
 *
 * Each track() records the widget's natural y. apply() then shifts every widget by the scroll
 * and hides those that leave the list area, so calling it repeatedly gives the same result.
 */
final class WidgetScroller
{
    private final List<AbstractWidget> widgets = new ArrayList<>();
    /** The natural y of each widget, index-parallel to widgets. */
    private final List<Integer> placedAt = new ArrayList<>();
    private final Scrollbar bar = new Scrollbar();

    private int top;
    private int bottom;
    private int contentBottom;
    private int barX;
    private int scroll;

    void reset(int top, int bottom, int barX)
    {
        this.widgets.clear();
        this.placedAt.clear();
        this.top = top;
        this.bottom = bottom;
        this.contentBottom = top;
        this.barX = barX;
    }

    /** Registers a widget at its current position and returns it. */
    <T extends AbstractWidget> T track(final T widget)
    {
        this.widgets.add(widget);
        // Read before any apply() moves the widget, so track() must see the unscrolled position.
        this.placedAt.add(widget.getY());
        this.contentBottom = Math.max(this.contentBottom, widget.getY() + widget.getHeight());
        return widget;
    }

    /** Extends the content extent to at least the given y. */
    void reserveTo(final int y)
    {
        this.contentBottom = Math.max(this.contentBottom, y);
    }

    int scroll()
    {
        return this.scroll;
    }

    int maxScroll()
    {
        // Example: top 20, bottom 120, contentBottom 300 gives 180. For an empty list
        // contentBottom stays at top, giving 0 whenever top <= bottom.
        return Math.max(0, this.contentBottom - this.bottom);
    }

    boolean scrollable()
    {
        return maxScroll() > 0;
    }

    /** Clamps the scroll to the range and moves everything, hiding widgets outside the list area. */
    void apply()
    {
        // The scroll survives reset(), so it is re-clamped here because the content may have
        // shrunk since. Example: scroll 150 with a new maxScroll of 80 becomes 80.
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll));
        for (int i = 0; i < this.widgets.size(); i++)
        {
            final AbstractWidget widget = this.widgets.get(i);
            // Offsets from the recorded natural y rather than the current y, so repeated calls
            // never accumulate the shift.
            final int y = this.placedAt.get(i) - this.scroll;
            widget.setY(y);
            // A row only partly inside the area is hidden entirely.
            widget.visible = y >= this.top && y + widget.getHeight() <= this.bottom;
        }

        this.bar.place(this.barX, this.top, this.bottom, this.contentBottom - this.top, maxScroll());
    }

    /** Returns whether the bar took the press. */
    boolean pressed(final double mouseX, final double mouseY)
    {
        if (!this.bar.handles(mouseX, mouseY)) return false;
        this.scroll = this.bar.press(mouseX, mouseY, this.scroll);
        apply();
        return true;
    }

    boolean dragged(final double mouseY)
    {
        if (!this.bar.dragging()) return false;
        this.scroll = this.bar.drag(mouseY, this.scroll);
        apply();
        return true;
    }

    void released()
    {
        this.bar.release();
    }

    /**
     * Scrolls by one step per wheel notch, but only while the mouse is within the vertical
     * bounds of the list area.
     */
    boolean wheel(final double mouseY, final double amount, final int step)
    {
        // The bottom edge is exclusive.
        if (!scrollable() || mouseY < this.top || mouseY >= this.bottom) return false;

        // Only the sign of the amount counts. A positive amount of 3.0 with step 10 lowers the
        // scroll by 10.
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - (int) Math.signum(amount) * step));
        apply();
        return true;
    }

    void paint(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY)
    {
        this.bar.paint(graphics, this.scroll, mouseX, mouseY);
    }

    /** Whether the given extent lies within the list area. */
    boolean visible(final int y, final int height)
    {
        return y >= this.top && y + height <= this.bottom;
    }
}

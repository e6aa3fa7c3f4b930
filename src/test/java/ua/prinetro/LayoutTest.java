/*
 * Layout.of takes a panel's left edge and width and places named slots, each an x and a width, in
 * a filter row, a time row and, once the view controls wrap, a third row. Tests pin exact pixels
 * at the default width and at 300, the widths where slots drop or wrap, and a sweep for overlap
 * and bounds.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class LayoutTest {

    @Test
    void defaultWidthFillsTheRowsExactly() {
        // The panel starts at 10 and slots begin 4 pixels in, so the actor sits at 14.
        Layout.Controls c = Layout.of(10, Layout.DEFAULT_WIDTH);
        assertFalse(c.wrapped());
        // Slack 26 goes to actor and item only: 76+13 and 96+13.
        assertEquals(new Layout.Slot(14, 89), c.actor());
        assertEquals(new Layout.Slot(107, 109), c.item());
        assertEquals(c.world(), c.filterRow().get(3));
        assertEquals(476, c.reset().right());
        // Data row: slack 6 gives from and to 3 each; export ends at the same edge.
        assertEquals(91, c.from().width());
        assertEquals(476, c.export().right());
        assertEquals(List.of(c.filterRow(), c.timeRow()), c.rows());
    }

    @Test
    void worldAndDataRowDropAtTheirMinimums() {
        assertNotNull(Layout.of(0, 304).world());
        assertNull(Layout.of(0, 303).world());
        // Below 304 the world slot is gone and the filter row keeps 6 slots.
        assertEquals(6, Layout.of(0, 303).filterRow().size());
        assertFalse(Layout.of(0, 392).wrapped());
        assertTrue(Layout.of(0, 391).wrapped());
    }

    @Test
    void narrowLayoutShrinksAndWrapsViewControlsRight() {
        Layout.Controls c = Layout.of(10, 300);
        // Filter row 360 wide at preference must lose 68; each pass takes a pixel from every
        // slot above its minimum.
        assertEquals(57, c.actor().width());
        assertEquals(77, c.item().width());
        assertEquals(66, c.action().width());
        assertEquals(32, c.count().width());
        assertEquals(306, c.reset().right());
        assertEquals(82, c.from().width());
        assertEquals(List.of(new Layout.Slot(158, 84), new Layout.Slot(246, 36), new Layout.Slot(286, 20)),
                c.viewRow());
        assertEquals(3, c.rows().size());
        assertEquals(5, c.timeRow().size());
    }

    @Test
    void rowsNeverOverlapOrLeaveThePanel() {
        // 304 is the narrowest width that keeps the world slot; the sweep steps by 7 and checks
        // that each row starts at least 4 pixels inside x 20 and ends 4 before the right edge.
        for (int width = 304; width <= Layout.WIDEST; width += 7) {
            for (List<Layout.Slot> row : Layout.of(20, width).rows()) {
                for (int i = 1; i < row.size(); i++) {
                    assertTrue(row.get(i - 1).right() < row.get(i).x(), "width " + width);
                }
                assertTrue(row.get(0).x() >= 24 && row.getLast().right() <= 20 + width - 4, "width " + width);
            }
        }
        // Slots touching at x 10 do not overlap; one more pixel of width makes them overlap.
        assertFalse(new Layout.Slot(0, 10).overlaps(new Layout.Slot(10, 5)));
        assertTrue(new Layout.Slot(0, 11).overlaps(new Layout.Slot(10, 5)));
    }
}

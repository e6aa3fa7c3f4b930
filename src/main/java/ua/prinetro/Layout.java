package ua.prinetro;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure positioning for the filter and time rows, with no UI types.
 */
public final class Layout {

    public static final int DEFAULT_WIDTH = 470;
    public static final int WIDEST = 900;

    public static final int NARROWEST = 260;

    public static final int GAP = 4;
    public static final int MARGIN = 4;

    private Layout() {}

    public record Slot(int x, int width) {
        public int right() {
            return x + width;
        }

        public boolean overlaps(Slot other) {
            // Half-open spans: slots that only touch, where one's right equals the other's x, do
            // not overlap.
            return x < other.right() && other.x < right();
        }
    }

    public record Controls(Slot actor, Slot item, Slot action, Slot world, Slot comparison,
                           Slot count, Slot reset, Slot from, Slot to, Slot period,
                           Slot pages, Slot load, Slot mode, Slot format, Slot export,
                           boolean wrapped) {
        public List<Slot> filterRow() {
            List<Slot> base = new ArrayList<>(List.of(actor, item, action, comparison, count, reset));
            // World goes in at index 3, after action, the same position it has in the packed
            // filter arrays.
            if (world != null) base.add(3, world);
            return List.copyOf(base);
        }

        /** Time inputs, followed by the view controls when the layout is not wrapped. */
        public List<Slot> timeRow() {
            List<Slot> row = List.of(from, to, period, pages, load);
            return wrapped ? row : concat(row, viewRow());
        }

        /** Mode, format and export controls. */
        public List<Slot> viewRow() {
            return List.of(mode, format, export);
        }

        /** Every row from top to bottom. */
        public List<List<Slot>> rows() {
            if (wrapped) {
                // The wrapped form splits the time inputs and view controls onto separate rows.
                return List.of(filterRow(), List.of(from, to, period, pages, load), viewRow());
            }
            return List.of(filterRow(), timeRow());
        }

        private static List<Slot> concat(List<Slot> a, List<Slot> b) {
            List<Slot> all = new ArrayList<>(a);
            all.addAll(b);
            return List.copyOf(all);
        }
    }

    // Preferred widths, minimums and growth flags per row; the filter row comes with and
    // without the world field.
    private static final int[] FILTER_PREFERRED = {76, 96, 84, 72, 20, 44, 20};
    private static final int[] FILTER_PREFERRED_NO_WORLD = {76, 96, 84, 20, 44, 20};
    private static final int[] FILTER_MINIMUM_NO_WORLD = {44, 52, 56, 20, 32, 20};
    private static final boolean[] FILTER_GROWS_NO_WORLD = {true, true, false, false, false, false};
    private static final int[] FILTER_MINIMUM = {44, 52, 56, 48, 20, 32, 20};
    private static final boolean[] FILTER_GROWS = {true, true, false, false, false, false, false};
    private static final int[] DATA_PREFERRED = {88, 88, 64, 28, 20, 84, 36, 20};
    private static final int[] DATA_MINIMUM = {52, 52, 64, 28, 20, 84, 36, 20};
    private static final boolean[] DATA_GROWS = {true, true, false, false, false, false, false, false};
    private static final int[] TIME_PREFERRED = {88, 88, 64, 28, 20};
    private static final int[] TIME_MINIMUM = {52, 52, 64, 28, 20};
    private static final boolean[] TIME_GROWS = {true, true, false, false, false};

    /**
     * @param left  x of the panel's content area
     * @param width width of that area (the panel's inner width)
     */
    public static Controls of(int left, int width) {
        int x = left + MARGIN;
        int usable = width - 2 * MARGIN;

        // The world field is shown only when the filter row can hold it at minimum widths.
        boolean withWorld = fits(usable, FILTER_MINIMUM);
        Slot[] filter = withWorld ? pack(x, usable, FILTER_PREFERRED, FILTER_MINIMUM, FILTER_GROWS)
                : pack(x, usable, FILTER_PREFERRED_NO_WORLD, FILTER_MINIMUM_NO_WORLD, FILTER_GROWS_NO_WORLD);
        Slot actor = filter[0];
        Slot item = filter[1];
        Slot action = filter[2];
        Slot worldField = withWorld ? filter[3] : null;
        Slot comparison = filter[withWorld ? 4 : 3];
        Slot count = filter[withWorld ? 5 : 4];
        Slot reset = filter[withWorld ? 6 : 5];

        // The data row at minimums needs 356 plus 7 gaps of 4, so 384 usable.
        if (fits(usable, DATA_MINIMUM)) {
            Slot[] data = pack(x, usable, DATA_PREFERRED, DATA_MINIMUM, DATA_GROWS);
            return new Controls(
                    actor, item, action, worldField, comparison, count, reset,
                    data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7],
                    false);
        }

        // The data row does not fit at its minimums, so the time inputs get their own row
        // and the view controls are anchored to the right edge of a third row.
        Slot[] time = pack(x, usable, TIME_PREFERRED, TIME_MINIMUM, TIME_GROWS);
        // The view controls are laid right to left from the right edge. Their widths 84, 36 and 20
        // match the data row's mode, format and export entries.
        int right = left + width - MARGIN;
        Slot export = new Slot(right - 20, 20);
        Slot format = new Slot(export.x() - GAP - 36, 36);
        Slot mode = new Slot(format.x() - GAP - 84, 84);
        return new Controls(
                actor, item, action, worldField, comparison, count, reset,
                time[0], time[1], time[2], time[3], time[4], mode, format, export, true);
    }

    private static boolean fits(int usable, int[] minimums) {
        // n slots have n - 1 gaps between them.
        return sum(minimums) + GAP * (minimums.length - 1) <= usable;
    }

    /**
     * Start from the preferred widths, spread spare room over the growers, or shrink
     * toward the minimums when short.
     */
    private static Slot[] pack(int left, int usable, int[] preferred, int[] minimum, boolean[] grows) {
        int[] widths = preferred.clone();
        int gaps = GAP * (preferred.length - 1);
        // Example: the data row's preferred total is 428 plus 28 of gaps, 456. With 462 usable,
        // slack is 6 and each of the two growers gains 3.
        int slack = usable - (sum(preferred) + gaps);

        if (slack > 0) {
            // Hand out one pixel per grower per pass.
            int used = 0;
            while (used < slack) {
                int before = used;
                for (int i = 0; i < widths.length && used < slack; i++) {
                    if (grows[i]) {
                        widths[i]++;
                        used++;
                    }
                }
                // With no growers the spare room is left unused.
                if (used == before) break;
            }
        } else if (slack < 0) {
            int needed = -slack;
            int took = 0;
            while (took < needed) {
                int before = took;
                for (int i = 0; i < widths.length && took < needed; i++) {
                    // Shrinking takes one pixel per pass from every slot still above its minimum,
                    // growers or not.
                    if (widths[i] > minimum[i]) {
                        widths[i]--;
                        took++;
                    }
                }
                // Once everything is at its minimum, the row stays wider than usable.
                if (took == before) break;
            }
        }

        Slot[] slots = new Slot[widths.length];
        int cursor = left;
        for (int i = 0; i < widths.length; i++) {
            slots[i] = new Slot(cursor, widths[i]);
            cursor += widths[i] + GAP;
        }
        return slots;
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int v : values) total += v;
        return total;
    }
}

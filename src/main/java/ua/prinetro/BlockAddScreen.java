/*
 * Edits a caller-owned list of block ids on a full screen. The screen has a header with a count,
 * CLEAR and a groups button, then a strip of the chosen blocks, a search box with column steppers,
 * and a scrolling grid of candidates that are neither chosen nor conflicting. Clicking a grid cell
 * appends its id, and clicking a chosen cell removes it; each change runs onChange and rebuilds
 * the widgets. init derives every row position from the chosen count and the configured column
 * count. refresh re-filters the candidates and clamps both scroll offsets, and the two Scrollbars
 * are re-placed from the current layout before each click, drag or paint that uses them.
 */
package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The block picker — a full screen that edits the caller's list in place and
 * stays open, so blocks are added and removed one after another.
 * {@code DONE} returns to the parent screen.
 */
public final class BlockAddScreen extends Screen {
    private final Screen parent;
    /**
     * The caller's list, mutated in place by add, removeSelected and clearAll; each mutation is
     * followed by onChange.run().
     */
    private final List<String> selected;
    /**
     * Re-read on every refresh, so the catalog and the conflict list can change between
     * keystrokes.
     */
    private final Supplier<List<String>> candidates;
    private final Supplier<List<String>> conflicting;
    private final String titleKey;
    private final Runnable onChange;

    /** Resolved at call time. */
    private static Theme theme() { return Theme.now(); }

    /**
     * Kept outside the search box so the typed text survives rebuildWidgets, which recreates the
     * box.
     */
    private String query = "";
    private ThemedEditBox searchBox;
    private List<String> shown = List.of();

    private int left;
    private int contentWidth;
    private int headerY;
    private int searchY;
    private int selectedTop;
    private int selectedRows;
    /**
     * Pixel offset into the chosen-block strip, clamped to 0..selectedMaxScroll() by refresh and
     * the wheel handler.
     */
    private int selectedScroll;
    private int gridTop;
    /**
     * Pixel offset into the results grid; maxScroll() keeps it a multiple of CELL_SIZE, matching
     * the wheel step.
     */
    private int scroll;
    private int hovered = -1;
    private int hoveredSelected = -1;
    /** Whether {@code CLEAR} has been pressed once and waits for a confirming click. */
    private boolean clearArmed;
    /** Set by the click that pressed {@code CLEAR}, so that same click does not
     *  disarm it again. */
    private boolean clearPressed;
    /** One scrollbar per scrolled region: the catalog grid and the chosen blocks. */
    private final Scrollbar gridBar = new Scrollbar();
    private final Scrollbar selectedBar = new Scrollbar();

    /**
     * parent is shown again on close; conflicting supplies ids to hide from the grid besides those
     * already chosen.
     */
    public BlockAddScreen(Screen parent, List<String> selected, Supplier<List<String>> candidates,
            Supplier<List<String>> conflicting, String titleKey, Runnable onChange) {
        super(Lang.tr(titleKey));
        this.parent = parent;
        this.selected = selected;
        this.candidates = candidates;
        this.conflicting = conflicting;
        this.titleKey = titleKey;
        this.onChange = onChange;
    }

    @Override
    protected void init() {
        // At most 380 px wide, with at least 10 px either side on narrow windows.
        contentWidth = Math.min(width - 20, 380);
        left = (width - contentWidth) / 2;

        addRenderableWidget(DialogChrome.closeButton(
                left + contentWidth, 4, () -> onClose()));

        headerY = 54;
        // Rows stack downward from the header: with no chosen blocks selectedTop = 54 + 18 + 6 =
        // 78, and the search box sits at 78 too.
        selectedTop = headerY + HEADER_LINE + HEADER_GAP;
        selectedRows = selectedRowsNeeded();
        // The search row drops by the visible chosen rows plus a gap, e.g. 2 rows gives 78 + 48 +
        // 6 = 132, so gridTop becomes 156.
        searchY = selectedTop + selectedRows * CELL_SIZE + (selectedRows > 0 ? HEADER_GAP : 0);
        // Leave room beside the search box for the grid-density controls.
        final int columnControlsWidth = COLUMN_STEP_WIDTH + CONTROL_GAP + COLUMN_BADGE_WIDTH + CONTROL_GAP + COLUMN_STEP_WIDTH;
        // The steppers and badge take 16 + 2 + 22 + 2 + 16 = 58 px, so at full width the search
        // box is 380 - 58 - 8 = 314 px.
        final int searchWidth = contentWidth - columnControlsWidth - 8;
        searchBox = new ThemedEditBox(font, left, searchY, searchWidth, 18, Lang.tr("cpg.commands.search"));
        searchBox.setMaxLength(64);
        // The hint says what the field is for.
        searchBox.setHint(Component.literal(Lang.str("cpg.commands.search.hint")));
        // Themes without row stripes get an unbordered field in the theme's text colour with
        // centred text.
        boolean themed = !theme().stripesRows();
        searchBox.setBordered(!themed);
        if (themed) {
            searchBox.setTextColor(theme().text);
            searchBox.centreText();
        }
        // Restored before the responder is attached, so this does not fire refresh; the refresh at
        // the end of init covers it.
        searchBox.setValue(query);
        searchBox.setResponder(text -> {
            query = text;
            refresh();
        });
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);

        // CLEAR and the groups tool share the header line. CLEAR removes every
        // block at once; it waits for a second click to confirm.
        int lineY = headerY + 2;
        int lineRight = left + gridWidth();
        // CLEAR appears only when something is chosen; its label follows clearArmed, which is why
        // arming it rebuilds the widgets.
        if (!selected.isEmpty()) {
            addRenderableWidget(ThemedButton.of(Lang.tr(clearArmed ? "cpg.commands.clear.confirm" : "cpg.commands.clear"),
                    b -> clearAll(), lineRight - CLEAR_WIDTH, lineY, CLEAR_WIDTH, CLEAR_HEIGHT));
            lineRight -= CLEAR_WIDTH + 4;
        }
        // Opens the group picker over this screen with the same list and callback, so group picks
        // land in the same selection.
        ThemedButton groups = ThemedButton.of(
                Lang.tr("cpg.commands.groups"),
                b -> Minecraft.getInstance().gui.setScreen(new GroupPickScreen(this, selected, conflicting, onChange)),
                lineRight - 76, lineY, 76, 14);
        groups.setTooltip(Tooltip.create(Lang.tr("cpg.commands.groups.hint")));
        addRenderableWidget(groups);
        int stepX = left + searchWidth + 8;
        Component fewer = Lang.tr("cpg.commands.block.columns.fewer");
        Component more = Lang.tr("cpg.commands.block.columns.more");
        // Column count is clamped to 3..12, saved to the config and followed by a rebuild, because
        // cell width, rows and both scroll ranges depend on it.
        ThemedButton minusButton = ThemedButton.of(Component.literal("\u2212"), b -> {
            Config.get().pickerColumns = Math.max(3, Config.get().pickerColumns - 1);
            Config.get().save();
            rebuildWidgets();
        }, stepX, searchY, COLUMN_STEP_WIDTH, 18);
        minusButton.setTooltip(Tooltip.create(fewer));
        addRenderableWidget(minusButton);
        // Placed after the badge gap so the plus button ends exactly at left + contentWidth.
        int plusX = stepX + COLUMN_STEP_WIDTH + CONTROL_GAP + COLUMN_BADGE_WIDTH + CONTROL_GAP;
        ThemedButton plusButton = ThemedButton.of(Component.literal("+"), b -> {
            Config.get().pickerColumns = Math.min(12, Config.get().pickerColumns + 1);
            Config.get().save();
            rebuildWidgets();
        }, plusX, searchY, COLUMN_STEP_WIDTH, 18);
        plusButton.setTooltip(Tooltip.create(more));
        addRenderableWidget(plusButton);
        gridTop = searchY + 18 + HEADER_GAP;
        // The grid may have moved since the last layout, so the kept offset is clamped to the new
        // range.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));

        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"),
                b -> onClose(), width / 2 - 100, height - BOTTOM_MARGIN - DONE_HEIGHT, 200, DONE_HEIGHT));
        refresh();
    }

    private int columns() {
        return Config.get().pickerColumns;
    }

    private int gridWidth() {
        return contentWidth - SCROLLBAR_GAP - SCROLLBAR_GAP;
    }

    private int cellWidth() {
        // Integer division, so up to columns - 1 pixels at the right edge of the grid belong to no
        // cell.
        return gridWidth() / columns();
    }

    private int rows() {
        // Ceiling division, never below one row, so an empty result still has a one-row viewport.
        return Math.max(1, (shown.size() + columns() - 1) / columns());
    }

    private int gridViewportBottom() {
        return height - BOTTOM_MARGIN - DONE_HEIGHT - 4;
    }

    private int maxScroll() {
        int contentHeight = rows() * CELL_SIZE;
        int visible = gridViewportBottom() - gridTop;
        if (contentHeight <= visible) return 0;
        // Overflow is rounded up to whole cells: 10 rows (240 px) in a 200 px viewport gives 40,
        // rounded to 48, so the last row scrolls fully into view.
        return ((contentHeight - visible + CELL_SIZE - 1) / CELL_SIZE) * CELL_SIZE;
    }

    /** Bar X: just past the grid. */
    private int scrollbarX() {
        return left + gridWidth() + SCROLLBAR_GAP;
    }

    /**
     * Both bars take their geometry from the current layout; handlers call this first because the
     * layout changes on every rebuild.
     */
    private void placeBars() {
        gridBar.place(scrollbarX(), gridTop, gridViewportBottom(), rows() * CELL_SIZE, maxScroll());
        selectedBar.place(scrollbarX(), selectedTop, selectedBottom(),
                selectedContentRows() * CELL_SIZE, selectedMaxScroll());
    }

    /**
     * typed arrives stripped and lower-cased; the id is tried first, then the display name, so
     * either one finds a block.
     */
    private static boolean matches(String candidate, String typed) {
        if (typed.isEmpty()) return true;
        if (candidate.toLowerCase(Locale.ROOT).contains(typed)) return true;
        return Names.display(candidate).getString().toLowerCase(Locale.ROOT).contains(typed);
    }

    private void refresh() {
        // Filtering reads the box rather than query, so it also works during init before the
        // responder has run.
        String typed = searchBox.getValue().strip().toLowerCase(Locale.ROOT);
        List<String> taken = new ArrayList<>(selected);
        taken.addAll(conflicting.get());

        List<String> found = new ArrayList<>();
        for (String candidate : candidates.get()) {
            // Hides ids already chosen or listed as conflicting, compared without regard to case.
            if (contains(taken, candidate)) continue;
            if (!matches(candidate, typed)) continue;
            found.add(candidate);
        }
        shown = found;
        // A narrower result list can shrink maxScroll below the old offset.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        selectedScroll = Math.max(0, Math.min(selectedMaxScroll(), selectedScroll));
    }

    private static boolean contains(List<String> ids, String id) {
        for (String existing : ids) {
            if (existing.equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    private void add(String id) {
        clearArmed = false;
        selected.add(id);
        onChange.run();
        // The rebuild that follows runs init and refresh, which clamp this down to
        // selectedMaxScroll() and so scroll to the last row.
        selectedScroll = Integer.MAX_VALUE; // keep the latest pick in view
        relayoutSelected();
    }

    /**
     * First press only arms and relabels the button; a second press while armed empties the list.
     * clearPressed tells mouseClicked not to disarm on the click that pressed.
     */
    private void clearAll() {
        clearPressed = true;
        if (!clearArmed) {
            clearArmed = true;
            rebuildWidgets();
            return;
        }
        clearArmed = false;
        selected.clear();
        selectedScroll = 0;
        onChange.run();
        relayoutSelected();
    }

    /** Drops a pending {@code CLEAR} confirmation after a click elsewhere. */
    private void disarmClear() {
        if (clearArmed) {
            clearArmed = false;
            rebuildWidgets();
        }
    }

    private void removeSelected(int index) {
        // Out-of-range indexes are ignored, so a stale hit test cannot throw.
        if (index < 0 || index >= selected.size()) return;
        clearArmed = false;
        selected.remove(index);
        onChange.run();
        relayoutSelected();
    }

    private static final int CELL_SIZE = 24;
    private static final int COLUMN_STEP_WIDTH = 16;
    private static final int COLUMN_BADGE_WIDTH = 22;
    private static final int CONTROL_GAP = 2;
    private static final int DONE_HEIGHT = 20;
    private static final int BOTTOM_MARGIN = 6;
    private static final int SCROLLBAR_GAP = 6;
    private static final int CLEAR_WIDTH = 76;
    private static final int CLEAR_HEIGHT = 14;
    private static final int HEADER_LINE = 18;
    private static final int HEADER_GAP = 6;
    /**
     * Faint white with low alpha, used for every cell edge in both regions.
     */
    private static final int CELL_BORDER = 0x1EFFFFFF;
    /** More than this many rows of chosen blocks scrolls instead of pushing the
     *  grid off the screen. */
    private static final int SELECTED_MAX_ROWS = 3;

    /** The chosen blocks wrap as blocks do in the grid below. */
    private int selectedColumns() {
        return columns();
    }

    private int selectedContentRows() {
        if (selected.isEmpty()) return 0;
        int columns = selectedColumns();
        return (selected.size() + columns - 1) / columns;
    }

    /**
     * Capped at three rows: with 8 columns, 30 chosen blocks need 4 content rows but show 3,
     * leaving selectedMaxScroll() = 24.
     */
    private int selectedRowsNeeded() {
        return Math.min(SELECTED_MAX_ROWS, selectedContentRows());
    }

    private int selectedMaxScroll() {
        return Math.max(0, (selectedContentRows() - selectedRows) * CELL_SIZE);
    }

    private int selectedBottom() {
        return selectedTop + selectedRows * CELL_SIZE;
    }

    private int selectedAt(double mouseX, double mouseY) {
        if (selectedRows == 0 || mouseX < left || mouseX >= left + gridWidth()
                || mouseY < selectedTop || mouseY >= selectedBottom()) return -1;
        // Uses the same column width as the grid so both regions line up; the check below rejects
        // the leftover pixels past the last full column.
        int column = (int) ((mouseX - left) / cellWidth());
        if (column >= selectedColumns()) return -1;
        int row = (int) ((mouseY - selectedTop + selectedScroll) / CELL_SIZE);
        int index = row * selectedColumns() + column;
        return index >= 0 && index < selected.size() ? index : -1;
    }

    /** A changed selection reflows the layout above the grid, so every derived
     *  position is recomputed by rebuilding the widgets. */
    private void relayoutSelected() {
        rebuildWidgets();
    }

    private int cellAt(double mouseX, double mouseY) {
        int viewportBottom = gridViewportBottom();
        if (mouseX < left || mouseX >= left + gridWidth()) return -1;
        if (mouseY < gridTop || mouseY >= viewportBottom) return -1;
        int column = (int) ((mouseX - left) / cellWidth());
        // With 7 columns over 368 px each cell is 52 px, so a point 366 px in gives column 7 and
        // is rejected here.
        if (column >= columns()) return -1;
        // The scroll offset is added so the row counts from the top of the content, not of the
        // viewport.
        int row = (int) ((mouseY - gridTop + scroll) / CELL_SIZE);
        int index = row * columns() + column;
        return index >= 0 && index < shown.size() ? index : -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Scrollbars, the chosen strip and the grid take the click before the widgets, and each
        // handled case returns at once.
        placeBars();
        if (gridBar.handles(click.x(), click.y())) {
            scroll = gridBar.press(click.x(), click.y(), scroll);
            return true;
        }
        if (selectedBar.handles(click.x(), click.y())) {
            selectedScroll = selectedBar.press(click.x(), click.y(), selectedScroll);
            return true;
        }
        int chosen = selectedAt(click.x(), click.y());
        if (chosen >= 0) {
            removeSelected(chosen);
            return true;
        }
        int cell = cellAt(click.x(), click.y());
        if (cell >= 0) {
            add(shown.get(cell));
            return true;
        }
        // Only clicks that reach the widgets can disarm CLEAR; add and removeSelected already
        // clear clearArmed themselves.
        boolean result = super.mouseClicked(click, doubled);
        // A click anywhere except CLEAR drops a pending confirmation; clearPressed is then reset
        // for the next click.
        if (clearArmed && !clearPressed) disarmClear();
        clearPressed = false;
        return result;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dragX, double dragY) {
        // A drag only continues a thumb grabbed in mouseClicked; otherwise it goes to the widgets.
        placeBars();
        if (gridBar.dragging()) {
            scroll = gridBar.drag(click.y(), scroll);
            return true;
        }
        if (selectedBar.dragging()) {
            selectedScroll = selectedBar.drag(click.y(), selectedScroll);
            return true;
        }
        return super.mouseDragged(click, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Both bars are released on any button-up, so a drag cannot stay stuck after the pointer
        // leaves a bar.
        gridBar.release();
        selectedBar.release();
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The hit area spans the full content width, scrollbar strip included, unlike the click
        // tests, which stop at the grid edge.
        if (selectedRows > 0 && mouseX >= left && mouseX < left + contentWidth
                && mouseY >= selectedTop && mouseY < selectedBottom()) {
            // One wheel notch moves one cell row whatever its magnitude; a positive scrollY
            // scrolls toward the top.
            int step = (int) Math.signum(scrollY) * CELL_SIZE;
            selectedScroll = Math.max(0, Math.min(selectedMaxScroll(), selectedScroll - step));
            return true;
        }
        int viewportBottom = gridViewportBottom();
        if (mouseX >= left && mouseX < left + contentWidth
                && mouseY >= gridTop && mouseY < viewportBottom) {
            int step = (int) Math.signum(scrollY) * CELL_SIZE;
            scroll = Math.max(0, Math.min(maxScroll(), scroll - step));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Dims the whole world view before drawing the panel 10 px wider than the content on each
        // side.
        graphics.fill(0, 0, width, height, 0xB0000000);
        Theme t = theme();
        int panelLeft = left - 10;
        int panelRight = left + contentWidth + 10;
        // Flat themes get a plain rectangle; chrome themes get a shadow ring 1 px larger, the
        // rounded panel and a 1 px highlight along its top.
        if (!t.chrome) {
            graphics.fill(panelLeft, 2, panelRight, height - 2, t.panel);
            return;
        }
        int radius = t.radius();
        Draw.rounded(graphics, panelLeft - 1, 1, panelRight + 1, height - 1, radius + 1, 0x70000000);
        Draw.rounded(graphics, panelLeft, 2, panelRight, height - 2, radius, t.panel);
        graphics.fill(panelLeft + radius, 2, panelRight - radius, 3, 0x1FFFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        Theme t = theme();
        DialogChrome.paint(g, font, left, left + contentWidth, 4, Lang.str(titleKey),
                Lang.str("cpg.commands.block.summary"), null);

        paintColumnBadge(g, mouseX, mouseY);

        paintSelected(g, mouseX, mouseY);

        int viewportBottom = gridViewportBottom();
        int cw = cellWidth();
        int radius = t.radius();
        // Hover is recomputed each frame and then reused for the highlight and the tooltip below.
        hovered = cellAt(mouseX, mouseY);
        g.enableScissor(left, gridTop, left + contentWidth, viewportBottom);
        // One extra row is drawn above and below the visible band, and the scissor clips the
        // partial rows at the edges.
        int firstRow = Math.max(0, scroll / CELL_SIZE - 1);
        int lastRow = Math.min(rows() - 1, (scroll + (viewportBottom - gridTop)) / CELL_SIZE + 1);
        for (int row = firstRow; row <= lastRow; row++) {
            int cellY = gridTop + row * CELL_SIZE - scroll;
            for (int column = 0; column < columns(); column++) {
                int index = row * columns() + column;
                // The last row can be partly filled, so the inner loop stops at the list's end.
                if (index >= shown.size()) break;
                int cellX = left + column * cw;
                // 1px edges divide the cells.
                g.fill(cellX, cellY, cellX + cw, cellY + 1, CELL_BORDER);
                g.fill(cellX, cellY, cellX + 1, cellY + CELL_SIZE, CELL_BORDER);
                g.fill(cellX, cellY + CELL_SIZE - 1, cellX + cw, cellY + CELL_SIZE, CELL_BORDER);
                g.fill(cellX + cw - 1, cellY, cellX + cw, cellY + CELL_SIZE, CELL_BORDER);
                if (index == hovered) {
                    Draw.rounded(g, cellX + 1, cellY + 1, cellX + cw - 1, cellY + CELL_SIZE - 1,
                            radius, 0x30FFFFFF);
                }
                ItemStack stack = Names.stack(shown.get(index));
                int iconX = cellX + (cw - 16) / 2;
                int iconY = cellY + 4;
                if (!stack.isEmpty()) {
                    g.item(stack, iconX, iconY);
                } else {
                    // Ids with no item get a faint square so the cell is still visible and
                    // clickable.
                    Draw.rounded(g, iconX, iconY, iconX + 16, iconY + 16, 2, 0x30FFFFFF);
                }
            }
        }
        g.disableScissor();

        if (shown.isEmpty()) {
            g.text(font, Lang.tr("cpg.commands.search.none"), left + 4, gridTop + 4, t.muted);
        }
        placeBars();
        gridBar.paint(g, scroll, mouseX, mouseY);

        if (hovered >= 0) {
            String id = shown.get(hovered);
            g.setTooltipForNextFrame(font, Names.display(id), mouseX, mouseY);
        }
    }

    /** Count line and the chosen blocks, which wrap exactly as the grid below
     *  does and scroll within {@link #SELECTED_MAX_ROWS} rows. */
    private void paintSelected(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Theme t = theme();
        String summary = selected.isEmpty()
                ? Lang.str("cpg.commands.block.chosen.none")
                : Lang.str("cpg.commands.block.chosen", String.valueOf(selected.size()));
        // The count line is drawn even when nothing is chosen; the strip below is skipped when it
        // has no rows.
        g.text(font, Component.literal(summary), left, headerY + (HEADER_LINE - font.lineHeight) / 2, t.muted);
        if (selectedRows == 0) return;

        hoveredSelected = selectedAt(mouseX, mouseY);
        int columns = selectedColumns();
        int cw = cellWidth();
        int bottom = selectedBottom();
        g.enableScissor(left, selectedTop, left + gridWidth(), bottom);
        for (int i = 0; i < selected.size(); i++) {
            int cellY = selectedTop + (i / columns) * CELL_SIZE - selectedScroll;
            // Cells entirely outside the visible strip are skipped; partly visible ones are
            // clipped by the scissor.
            if (cellY + CELL_SIZE <= selectedTop || cellY >= bottom) continue;
            int cellX = left + (i % columns) * cw;
            paintCellFrame(g, cellX, cellY, cw);
            if (i == hoveredSelected) {
                // Hovered chosen cells get a reddish tint, since a click removes them.
                Draw.rounded(g, cellX + 1, cellY + 1, cellX + cw - 1, cellY + CELL_SIZE - 1, t.radius(), 0x40E85D5D);
            }
            paintCellIcon(g, selected.get(i), cellX, cellY, cw);
        }
        g.disableScissor();
        placeBars();
        selectedBar.paint(g, selectedScroll, mouseX, mouseY);
        if (hoveredSelected >= 0) {
            // Hovering a chosen block says what it is AND how to be rid of it.
            g.setTooltipForNextFrame(font,
                    Component.literal(Names.display(selected.get(hoveredSelected)).getString()
                            + " \u2014 " + Lang.str("cpg.commands.block.chosen.remove")), mouseX, mouseY);
        }
    }

    /** A cell's 1px frame, drawn as in the results grid. */
    private void paintCellFrame(GuiGraphicsExtractor g, int cellX, int cellY, int cw) {
        g.fill(cellX, cellY, cellX + cw, cellY + 1, CELL_BORDER);
        g.fill(cellX, cellY, cellX + 1, cellY + CELL_SIZE, CELL_BORDER);
        g.fill(cellX, cellY + CELL_SIZE - 1, cellX + cw, cellY + CELL_SIZE, CELL_BORDER);
        g.fill(cellX + cw - 1, cellY, cellX + cw, cellY + CELL_SIZE, CELL_BORDER);
    }

    private void paintCellIcon(GuiGraphicsExtractor g, String id, int cellX, int cellY, int cw) {
        ItemStack stack = Names.stack(id);
        int iconX = cellX + (cw - 16) / 2;
        int iconY = cellY + 4;
        if (!stack.isEmpty()) {
            g.item(stack, iconX, iconY);
        } else {
            // No item for this id: draw a named placeholder instead.
            Draw.placeholderIcon(g, font, Names.display(id).getString(), iconX, iconY, 16, theme().muted);
        }
    }

    /** Column-density badge between the step controls; recomputes the layout
     *  rows above it first. */
    private void paintColumnBadge(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Theme t = theme();
        // Repeats init's layout arithmetic so the badge lands between the steppers; it also writes
        // the shared layout fields each frame.
        headerY = 54;
        selectedTop = headerY + HEADER_LINE + HEADER_GAP;
        selectedRows = selectedRowsNeeded();
        searchY = selectedTop + selectedRows * CELL_SIZE + (selectedRows > 0 ? HEADER_GAP : 0);
        final int columnControlsWidth = COLUMN_STEP_WIDTH + CONTROL_GAP + COLUMN_BADGE_WIDTH + CONTROL_GAP + COLUMN_STEP_WIDTH;
        // Equals left + 340 at full width, 18 px right of the minus button, between the two
        // steppers.
        int badgeX = left + contentWidth - columnControlsWidth + COLUMN_STEP_WIDTH + CONTROL_GAP;
        int badgeBottom = searchY + 18;
        DialogChrome.fieldBacking(g, badgeX, searchY, badgeX + COLUMN_BADGE_WIDTH, badgeBottom);
        String count = String.valueOf(columns());
        g.text(font, Component.literal(count), badgeX + (COLUMN_BADGE_WIDTH - font.width(count)) / 2,
                searchY + (18 - font.lineHeight) / 2, t.text);
        if (mouseX >= badgeX && mouseX < badgeX + COLUMN_BADGE_WIDTH
                && mouseY >= searchY && mouseY < badgeBottom) {
            g.setTooltipForNextFrame(font, Lang.tr("cpg.commands.block.columns", count), mouseX, mouseY);
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened from; edits were already applied to the list
        // as they happened.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }
}

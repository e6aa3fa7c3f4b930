/*
 * Shows the rows of a paged log lookup in a Minecraft client screen, and lets the user filter,
 * sort, summarise, export, page through and act on them. Rows come in through the constructor, the
 * live-capture calls (beginLive, pushLiveRow, endLive), applyLookup and the PageLoader.Host
 * callbacks. Each of these updates aggregated, the shared PageSet or both, then rebuildVisible
 * runs the filters over aggregated (plus stored history when shown) to produce visible and the
 * summary totals. Every frame the renderers read visible, totals and the animation maps, while
 * input handlers change filters, scroll or mode and call rebuildVisible again. Help, the
 * jump-to-page box and the give/rollback popup are overlays that take clicks and the closing key
 * before the table does.
 */
package ua.prinetro;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The main window: filter rows, a column-headed table or summary, a drawn pager with jump-to-page,
 * the in-window help and the right-click give/rollback popup.
 */
public final class CoProtScreen extends Screen implements PageLoader.Host {
    /**
     * Used only on themed panels; the vanilla-stripes theme draws the title unscaled at y 10.
     */
    private static final float TITLE_SCALE = 1.45f;
    private static final int CHIP_PADDING = 2;
    private static final int FILTER_Y      = 32;
    private static final int FILTER2_Y     = 52;
    /**
     * Used only when the controls wrap; otherwise the view buttons share FILTER2_Y with the period
     * and page controls.
     */
    private static final int VIEW_Y        = 72;
    /**
     * Both HEADER_Y and LIST_TOP lose RECLAIMED_ROW when the controls do not wrap, so an unwrapped
     * layout puts headers at 77 and the first row at 89.
     */
    private static final int HEADER_Y      = 93;
    private static final int LIST_TOP      = 105;
    /** Height reclaimed when the controls do not wrap and the view row joins the second filter row. */
    private static final int RECLAIMED_ROW = 16;
    private static final int PANEL_TOP      = 2;
    private static final int WIDGET_HEIGHT = 16;
    private static final int PAGER_HEIGHT = 18;
    /**
     * The table ends this far above the bottom edge, and the pager sits 10 px below that end (see
     * pagerY).
     */
    private static final int BOTTOM_MARGIN = 44;
    /**
     * Plain RGB with no alpha byte; renderRow adds an alpha that shrinks as a new row ages.
     */
    private static final int COLOUR_ROW_NEW = 0x4A90D9;
    private static final long ROW_FADE_MILLIS = 700L;
    /**
     * The subtitle adds a "loaded ... ago" part only once the page set is at least this many
     * seconds old.
     */
    private static final long AGE_WORTH_SAYING_SECONDS = 120L;
    /**
     * Replaced by beginLive and applyLookup; isLive compares against it by identity, so a stale
     * Lookup object never counts as live.
     */
    private Lookup lookup;

    /**
     * Read again on every call, so a theme change shows on the next frame without rebuilding the
     * screen.
     */
    private static Theme theme() {
        return Theme.now();
    }

    /** The rounded boxes behind the borderless text fields, with an underline when focused or invalid. */
    private void paintFieldBackings(GuiGraphicsExtractor g, float enter) {
        // Walks the fields recorded by addTextField and paints over each slot's full rectangle,
        // which is wider than the inset box, so the backing surrounds the borderless text.
        Theme theme = theme();
        // The vanilla-stripes theme keeps bordered boxes (see addTextField), so nothing is painted
        // behind them.
        if (theme.stripesRows()) return;
        for (Field field : fields) {
            // Hidden fields, for example while help is open, get no backing either.
            if (!field.box().visible) continue;
            int x = field.x();
            int y = field.y();
            int right = x + field.w();
            int bottom = y + field.h();
            Draw.rounded(g, x, y, right, bottom, theme.radius(), Anim.fadeAlpha(DialogChrome.FIELD_FILL, enter));
            // An invalid time value outranks focus: the underline takes the removed colour even
            // when the field is not focused.
            boolean bad = isInvalidTimeField(field.box());
            if (!bad && !field.box().isFocused()) continue;
            g.fill(x + theme.radius(), bottom - 1, right - theme.radius(), bottom,
                    Anim.fadeAlpha(bad ? theme.removed : theme.buttonActive, enter));
        }
    }

    private void paintPageInputSlot(GuiGraphicsExtractor g, float enter) {
        // Drawn in the background pass, so the borderless jump field added by openPageInput
        // renders on top of this slot.
        if (!pageInputOpen || pageInputField == null) return;
        Theme theme = theme();
        int left = pageInputLeft();
        int right = left + PAGE_INPUT_WIDTH;
        int top = pageInputTop();
        int bottom = top + WIDGET_HEIGHT;
        // A shadow one pixel larger on each side, then the field surface, then an underline that
        // is always lit because the box only exists while in use.
        Draw.rounded(g, left - 1, top - 1, right + 1, bottom + 1, theme.radius() + 1,
                Anim.fadeAlpha(0x70000000, enter));
        Draw.rounded(g, left, top, right, bottom, theme.radius(), Anim.fadeAlpha(0xE6191C24, enter));
        g.fill(left + theme.radius(), bottom - 1, right - theme.radius(), bottom,
                Anim.fadeAlpha(theme.buttonActive, enter));
    }

    private void paintTitle(GuiGraphicsExtractor g, float enter) {
        String title = lookup.title();
        int colour = Anim.fadeAlpha(theme().text, enter);
        if (theme().stripesRows()) {
            g.centeredText(font, Component.literal(title), width / 2, 10, colour);
        } else {
            // Centres the scaled title, e.g. a title 100 px wide at scale 1.45 is 145 px wide and
            // starts at width/2 − 72.5.
            float x = width / 2f - Draw.scaledWidth(font, title, TITLE_SCALE) / 2f;
            Draw.scaledText(g, font, title, x, 5f, colour, TITLE_SCALE);
        }
    }

    private void paintSubtitle(GuiGraphicsExtractor g, float enter) {
        // Built fresh every frame from the lookup, the filters and the page set's age.
        String sub = subtitle();
        int colour = Anim.fadeAlpha(theme().muted, enter);
        if (theme().stripesRows()) {
            g.centeredText(font, Component.literal(sub), width / 2, 21, colour);
        } else {
            // The themed subtitle uses the theme's minor scale at y 19; the vanilla form is full
            // size at y 21.
            float scale = theme().minorScale();
            float x = width / 2f - Draw.scaledWidth(font, sub, scale) / 2f;
            Draw.scaledText(g, font, sub, x, 19f, colour, scale);
        }
    }

    private int markerX() {
        Theme theme = theme();
        // Vanilla puts the accent stripe at the panel edge; themed rows place the chip past the
        // card inset and chip padding.
        return theme.stripesRows() ? left : left + theme.rowInset() + CHIP_PADDING + 1;
    }

    private int markerWidth() {
        Theme theme = theme();
        // Twelve pixels is the themed chip square; vanilla uses the theme's accent stripe width
        // instead.
        return theme.stripesRows() ? theme.accentWidth : 12;
    }

    private int rowStart() {
        Theme theme = theme();
        // Offset of the actor icon from left; for a themed row inset of 4 it is 4 + 2 + 1 + 12 + 4
        // = 23.
        return theme.stripesRows() ? 7 : theme.rowInset() + CHIP_PADDING + 1 + markerWidth() + 4;
    }

    private int actorNameX() {
        // The actor name begins 20 px past the start of the 16 px face icon.
        return left + rowStart() + 20;
    }

    private int itemColumnX() {
        // The item icon column is a fixed 92 px name slot plus 20 px icon gap after the actor
        // icon, so long actor names are trimmed to fit (see renderRow).
        return left + rowStart() + 92 + 20;
    }

    private int itemNameX() {
        // Item text starts 20 px after the item icon.
        return itemColumnX() + 20;
    }

    private void minorRight(GuiGraphicsExtractor g, String text, int rightEdge, int y, int colour) {
        float scale = theme().minorScale();
        int w = Draw.scaledWidth(font, text, scale);
        // Centres the scaled text vertically in a row of rowHeight() and nudges it down by one
        // pixel to line up with the full-size text beside it.
        float drawY = y + (rowHeight() - Draw.scaledHeight(font, scale)) / 2f + 1f;
        Draw.scaledText(g, font, text, rightEdge - w, drawY, colour, scale);
    }

    /** The surface a row sits on: stripes for vanilla, or a rounded card. */
    private void paintRowBackground(GuiGraphicsExtractor g, int y, boolean hovered, int rowIndex, float enter) {
        Theme theme = theme();
        // Vanilla alternates a fill on odd rows and replaces it with the hover fill; the even rows
        // stay bare.
        if (theme.stripesRows()) {
            if (hovered) g.fill(left, y, left + contentWidth, y + rowHeight(), Anim.fadeAlpha(theme.rowHover, enter));
            else if ((rowIndex & 1) == 1) g.fill(left, y, left + contentWidth, y + rowHeight(), Anim.fadeAlpha(theme.rowAlt, enter));
            return;
        }
        int inset = theme.rowInset();
        // Shrinks the card by the row gap, e.g. gap 3 gives top = y + 1 and bottom = y + rowHeight
        // − 2, leaving a 3 px gutter between cards.
        int top = y + theme.rowGap() / 2;
        int bottom = y + rowHeight() - (theme.rowGap() + 1) / 2;
        Draw.rounded(g, left + inset, top, left + contentWidth - inset, bottom, theme.radius(),
                Anim.fadeAlpha(hovered ? theme.rowHover : theme.rowAlt, enter));
    }

    /** The notation: a rounded chip on the themed panel, or the bare coloured stripe on vanilla. */
    private void paintRowAccent(GuiGraphicsExtractor g, int y, LogEntry entry, int accent, float alpha) {
        Theme theme = theme();
        // Vanilla paints a full-height stripe; themed panels draw a chip with a glyph chosen by
        // Icons.shapeFor.
        if (theme.stripesRows()) {
            g.fill(left, y, left + theme.accentWidth, y + rowHeight(), Anim.fadeAlpha(accent, alpha));
        } else {
            paintChip(g, y, Icons.shapeFor(entry), accent, alpha);
        }
    }

    private void paintChip(GuiGraphicsExtractor g, int y, String[] glyph, int accent, float alpha) {
        // The chip is a dark rounded square centred vertically in the row, with the glyph inset by
        // CHIP_PADDING on each side.
        int size = markerWidth();
        int x = markerX();
        int cy = y + (rowHeight() - size) / 2;
        Draw.rounded(g, x, cy, x + size, cy + size, theme().radius(), Anim.fadeAlpha(0x66000000, alpha));
        Icons.draw(g, glyph, x + CHIP_PADDING, cy + CHIP_PADDING, Anim.fadeAlpha(accent, alpha), 1);
    }

    private void paintPanel(GuiGraphicsExtractor g, int top, int bottom, float enter) {
        Theme theme = theme();
        // A theme without chrome gets a flat rectangle; otherwise a one-pixel shadow, the rounded
        // panel and a faint highlight line along the top between the corners.
        if (!theme.chrome) {
            g.fill(left, top, left + contentWidth, bottom, Anim.fadeAlpha(theme.panel, enter));
            return;
        }
        int r = theme.radius();
        Draw.rounded(g, left - 1, top - 1, left + contentWidth + 1, bottom + 1, r + 1, Anim.fadeAlpha(0x70000000, enter));
        Draw.rounded(g, left, top, left + contentWidth, bottom, r, Anim.fadeAlpha(theme.panel, enter));
        g.fill(left + r, top, left + contentWidth - r, top + 1, Anim.fadeAlpha(0x1FFFFFFF, enter));
    }

    private int rowHeight() {
        // Every scroll, hit-test and content-height calculation divides or multiplies by this, so
        // a config change alters all of them together.
        return Config.get().rowHeight + theme().rowPadding();
    }

    /**
     * Rows of every loaded page in arrival order; the filters read from here and never from the
     * page set directly.
     */
    private final List<Row> aggregated = new ArrayList<>();
    /**
     * Shared with CoreProtectGui when kept in memory, so reopening the screen can reuse it.
     */
    private PageSet pages;
    /**
     * Replaced rather than edited by rebuildVisible, so the old list can be diffed against the new
     * one for animations.
     */
    private List<Row> visible = new ArrayList<>();
    /**
     * Filled only in summary modes; otherwise an empty list so contentHeight reads zero groups.
     */
    private List<Summary.Group> totals = new ArrayList<>();
    private ViewMode mode;
    /**
     * Summary tables open sorted by removed count, largest first.
     */
    private Summary.Sort summarySort = Summary.Sort.REMOVED;
    private ExportFormat format = ExportFormat.TXT;
    private boolean summaryDescending = true;
    private final Filters filters = new Filters();
    /**
     * Target scroll in pixels; scrollDisplay eases toward it each frame and is what the renderers
     * use.
     */
    private int scroll;
    private float scrollDisplay;
    /**
     * −1 marks "no frame yet", so the first frame snaps the displayed scroll instead of easing
     * from zero.
     */
    private long scrollFrameNanos = -1L;
    /**
     * Start of the open fade shared by the panel, title and fields.
     */
    private final long openedAt = System.currentTimeMillis();
    /**
     * Holds named animated values, keyed by strings or enums, that are advanced once per frame.
     */
    private final Anim.Tracker anim = new Anim.Tracker();
    /**
     * Time of the last visible scroll movement; the list scrollbar stays brighter for
     * SCROLLBAR_LINGER_MILLIS after it.
     */
    private long lastScrollAt;
    /**
     * Drag and press handling for the list and help scrollbars; their geometry is set by placeBars
     * before each use.
     */
    private final Scrollbar listBar = new Scrollbar();
    private final Scrollbar helpBar = new Scrollbar();
    /** The x of the sort indicator, which slides from column to column. */
    private float sortMarkX = -1f;
    private float sortMarkWidth;
    private static final long FADE_MILLIS = 180L;
    /**
     * Both are set in init from the window width and the configured table width; every column
     * position derives from them.
     */
    private int left;
    private int contentWidth;
    /**
     * The loader keeps this screen as its host and calls back into it (rowsChanged, merged,
     * statusChanged, restarting).
     */
    private final PageLoader loader = new PageLoader(this);
    /**
     * Text mirrors of the fields, so values survive init rebuilding the widgets on a resize.
     */
    private String actorText = "";
    private String itemText = "";
    private String countText = "";
    /**
     * Starts at "10", the same text as the field's hint; typedPageCount parses it only when Load
     * is clicked.
     */
    private String pagesText = "10";
    private String fromText = "";
    private String toText = "";
    /**
     * Stored rows for this lookup, non-empty only while historyShown is true.
     */
    private List<Row> historyRows = List.of();
    private boolean historyShown;
    /**
     * True while the jump-to-page field replaces the pager buttons.
     */
    private boolean pageInputOpen;
    private EditBox pageInputField;
    /**
     * A non-null row means the give popup is open; the x and y are where it was opened, before
     * clamping to the screen.
     */
    private Row givePopupRow;
    private double givePopupX;
    private double givePopupY;
    /**
     * Help state: open flag, cascade start, target scroll and its eased display value.
     */
    private boolean helpOpen;
    private long helpOpenedAt;
    private int helpScroll;
    private float helpScrollDisplay;
    /**
     * Toolbar and control widgets, created again on each init; null before the first init or when
     * their slot is absent.
     */
    private Button helpButton;
    private Button settingsButton;
    private Button highlightButton;
    private Button historyButton;
    private Button refreshButton;
    private Button modeButton;
    private Button exportButton;
    private Button formatButton;
    private EditBox actorField;
    private EditBox itemField;
    private EditBox countField;
    private EditBox pagesField;
    private EditBox fromField;
    private EditBox toField;
    private Button actionButton;
    private Button worldButton;
    private Button comparisonButton;
    private Button resetButton;
    private Button loadButton;
    /** A quick period: a rolling start measured from now. The cycled label IS the period. */
    private Button periodPresetButton;
    /** Index into {@link #TIME_PRESETS}; 0 is the whole log. */
    private int periodPreset = 0;

    /**
     * The quick periods. The first is no window at all; the rest are relative starts measured
     * from now. The label is shown on the button; the start goes into the "from" field.
     */
    private record TimePreset(String labelKey, String from) {}

    /**
     * Order of the cycle; after the last entry the preset button wraps to index 0, which clears
     * the from field.
     */
    private static final List<TimePreset> TIME_PRESETS = List.of(
            new TimePreset("cpg.time.preset.any", ""),
            new TimePreset("cpg.time.preset.hour", "1h"),
            new TimePreset("cpg.time.preset.day", "24h"),
            new TimePreset("cpg.time.preset.three_days", "3d"),
            new TimePreset("cpg.time.preset.week", "7d"),
            new TimePreset("cpg.time.preset.month", "30d")
    );

    public CoProtScreen(Lookup lookup) {
        // Opens in the list view when no mode is given.
        this(lookup, ViewMode.LIST);
    }

    public CoProtScreen(Lookup lookup, ViewMode initialMode) {
        // Reads the export format saved in the config, then either reuses a kept page set for the
        // same query and server or starts a new one. The animation maps used here are declared
        // further down, but field initialisers run before the constructor body, so they already
        // exist.
        super(Component.literal(lookup.title()));
        this.mode = initialMode;
        this.lookup = lookup;
        this.format = ExportFormat.byName(Config.get().exportFormat);
        if (!resumeIfSameLookup(lookup)) {
            adoptAsFirstPage(lookup);
        }
    }

    /**
     * Reopen over the kept page set instead of making a new one.
     *
     * @return true when the kept rows were reused
     */
    private boolean resumeIfSameLookup(Lookup source) {
        // Resuming needs both a kept page set and keepInMemory turned on; otherwise the caller
        // starts fresh.
        PageSet kept = CoreProtectGui.pages();
        if (kept == null || !Config.get().keepInMemory) return false;
        // The key pairs the first page's command with its page number, so another page or another
        // query does not match.
        String query = PageSet.queryOf(source.commandForPage(source.currentPage()),
                source.currentPage());

        // A page set belongs to one query against one server; otherwise start over.
        if (!kept.matches(query, CoreProtectGui.currentServer())) return false;

        // Rows are copied from the kept set and every animation map is cleared, so a resumed
        // window shows at once with no cascade.
        pages = kept;
        aggregated.clear();
        aggregated.addAll(kept.rows());
        enteringRows.clear();
        rowMoves.clear();
        leavingRows.clear();
        return true;
    }

    private void adoptAsFirstPage(Lookup source) {
        // The new page set is registered as the kept one before any rows are recorded, so later
        // pages added through loader callbacks land in the kept set.
        pages = new PageSet(
                PageSet.queryOf(source.commandForPage(source.currentPage()), source.currentPage()),
                CoreProtectGui.currentServer(), System.currentTimeMillis());
        CoreProtectGui.keepPages(pages);
        aggregated.clear();
        enteringRows.clear();
        rowMoves.clear();
        leavingRows.clear();
        // aggregated holds the rows of every loaded page, in arrival order. This first page's rows
        // are both shown and recorded in the page set, then staged for the cascade. A live capture
        // has no rows yet at its header, so its page is left for endLive to record.
        aggregated.addAll(source.rows());
        if (!source.rows().isEmpty()) pages.addPage(source.currentPage(), source.rows());
        // Each first-page row gets a staggered start, producing the opening cascade.
        markRowsAsEnteringStaggered(source.rows());
    }

    /** Rows that are entering, keyed to the moment their entry animation starts. */
    private final Map<Row, Long> enteringRows = new HashMap<>();
    /**
     * fromIndex is where the row used to sit; startedAt may lie in the future while leaving rows
     * clear.
     */
    private record RowMove(int fromIndex, long startedAt) {}
    /**
     * A row filtered out of the view, with its old index and removal time, drawn falling by
     * renderLeavingRows.
     */
    private record LeavingRow(Row row, int fromIndex, long removedAt) {}
    private final Map<Row, RowMove> rowMoves = new HashMap<>();
    private final List<LeavingRow> leavingRows = new ArrayList<>();
    /**
     * Reset on each summary rebuild so the groups cascade in again; viewEnteredAt does the same
     * for the raw view.
     */
    private long summaryChangedAt = System.currentTimeMillis();
    private long viewEnteredAt = System.currentTimeMillis();

    /**
     * 22 ms between rows, counted for at most 24 rows, so the last staggered row starts no later
     * than 528 ms.
     */
    private static final long ROW_STAGGER_MILLIS = 22L;
    private static final int ROW_STAGGER_CAP = 24;
    /**
     * Inset of a borderless field inside its slot on themed panels, applied on both sides.
     */
    private static final int FIELD_PADDING = 3;

    public boolean isIdle() {
        // Idle means no batch is running and no single page is pending; pendingPage returns a
        // negative value when nothing is waiting.
        return !loader.isBatchActive() && loader.pendingPage() < 0;
    }

    /** True if {@code candidate} is still the lookup this screen is showing. */
    public boolean isLive(Lookup candidate) { return lookup == candidate; }

    public void beginLive(Lookup fresh) {
        // A live capture replaces the lookup, tells the loader the page arrived, starts a new page
        // set from the header's rows and returns to the top.
        lookup = fresh;
        loader.pageArrived();
        adoptAsFirstPage(fresh);
        scroll = 0;
        rebuildVisible();
    }

    public void pushLiveRow(Row row) {
        // Live rows animate at once with no stagger, since they come in one at a time.
        aggregated.add(row);
        if (Anim.enabled()) enteringRows.put(row, System.currentTimeMillis());
        rebuildVisible();
    }

    public void endLive(Lookup finished) {
        // The rows are already in aggregated from pushLiveRow. This records the page in the page
        // set, and lays the window out again when the page line made it navigable, so Refresh shows.
        pages.addPage(finished.currentPage(), finished.rows());
        // If the window was laid out before the lookup could navigate, it is rebuilt once so the
        // Refresh button appears; later calls find refreshButton set and skip this.
        if (refreshButton == null && finished.canNavigate()) rebuildWidgets();
        rebuildVisible();
    }

    public void showRawBecauseUnreadable() {
        // Switches to the raw server lines when the parser could not read the answer.
        mode = ViewMode.RAW;
        rebuildVisible();
    }

    public void applyLookup(Lookup next) {
        // The lookup is replaced first, so anything called below sees the new page.
        lookup = next;

        // A page we asked for is a follow-up and goes to the loader; anything else resets the view.
        if (loader.onPageArrived(next)) {
            // During a batch with both options on, a page that adds no new rows means the loader
            // has reached pages already seen, so it finishes and this method returns before
            // rebuildVisible.
            if (loader.isBatchActive() && Config.get().stopAtKnownPages && Config.get().keepHistory
                    && next.newRows() == 0) {
                loader.finishBecauseCaughtUp();
                return;
            }
        } else {
            // Anything the loader did not request is treated as a new query and resets the page
            // set and scroll.
            adoptAsFirstPage(next);
            scroll = 0;
        }
        rebuildVisible();
    }

    private void rebuildVisible() {
        // The old list is kept so updateRowAnimations can diff it against the new one.
        List<Row> oldVisible = visible;
        // History rows are merged in before filtering, so filters and sorting apply to both kinds
        // alike.
        visible = filters.apply(historyShown ? merged() : aggregated);
        // Highlights follow the filtered rows whenever they are on.
        if (Highlights.isEnabled()) Highlights.show(visible);
        // Row motion is tracked only in the list view; summary and raw views have their own
        // cascades.
        if (mode == ViewMode.LIST) updateRowAnimations(oldVisible, visible);
        boolean summary = mode.isSummary();
        // Totals are rebuilt from the filtered rows only in summary modes; sorting an empty list
        // in other modes has no effect.
        totals = summary ? Summary.build(visible, mode.groupBy()) : new ArrayList<>();
        Summary.sort(totals, summarySort, summaryDescending);
        if (summary) summaryChangedAt = System.currentTimeMillis();
        // The content height may have shrunk, so scroll is pulled back into range before the next
        // frame uses it.
        clampScroll();
        refreshLabels();
    }

    /**
     * Diffs the old and new visible lists. Rows that vanished fall away, rows whose index changed
     * slide from their old place, and new rows enter after a stagger.
     */
    private void updateRowAnimations(List<Row> oldVisible, List<Row> newVisible) {
        long now = System.currentTimeMillis();
        // With animations off, any pending leave or move is dropped so nothing lingers from
        // before.
        if (!Anim.enabled()) {
            leavingRows.clear();
            rowMoves.clear();
            return;
        }

        // Only rows leaving in this change animate; rows still falling from an earlier change
        // vanish at once.
        leavingRows.clear();
        Set<Row> stillVisible = new HashSet<>(newVisible);
        Map<Row, Integer> oldIndex = new HashMap<>();
        for (int i = 0; i < oldVisible.size(); i++) {
            Row row = oldVisible.get(i);
            oldIndex.put(row, i);
            if (!stillVisible.contains(row)) leavingRows.add(new LeavingRow(row, i, now));
        }

        // Moves wait for leaving rows to clear, and entries wait for the leave to finish.
        boolean anyLeaving = !leavingRows.isEmpty();
        // Example: old [A, B, C] and new [C, D]. A and B leave, C moves from index 2 to 0 starting
        // 176 ms from now, and D enters after ROW_LEAVE_MILLIS.
        long moveStart = now + (anyLeaving ? 176L : 0L);
        // New rows start entering just as the leaving rows are removed.
        long enterStart = now + (anyLeaving ? ROW_LEAVE_MILLIS : 0L);
        int staggerIndex = 0;
        for (int i = 0; i < newVisible.size(); i++) {
            Row row = newVisible.get(i);
            Integer previous = oldIndex.get(row);
            // A row that kept its index gets no move entry, and an old move entry for it stays
            // until it expires in renderRow.
            if (previous != null && previous != i) {
                rowMoves.put(row, new RowMove(previous, moveStart));
            } else if (previous == null && !enteringRows.containsKey(row)) {
                // staggerIndex counts only newly entering rows, so the first new row starts on
                // time whatever its position in the list.
                long delay = Math.min(staggerIndex++, ROW_STAGGER_CAP) * ROW_STAGGER_MILLIS;
                enteringRows.put(row, enterStart + delay);
            }
        }
    }

    /**
     * Overwrites any existing entry time, so calling this again restarts the cascade for those
     * rows.
     */
    private void markRowsAsEnteringStaggered(List<Row> rows) {
        if (!Anim.enabled()) return;
        long now = System.currentTimeMillis();
        for (int i = 0; i < rows.size(); i++) {
            long delay = Math.min(i, ROW_STAGGER_CAP) * ROW_STAGGER_MILLIS;
            enteringRows.put(rows.get(i), now + delay);
        }
    }

    private void markAllVisibleAsEntering() {
        // Pending moves are dropped, since every row is about to enter from scratch.
        rowMoves.clear();
        markRowsAsEnteringStaggered(visible);
    }

    // -------------------------------------------------------------- layout

    protected void init() {
        // Cleared because init runs again on every resize and layout rebuild; without this, field
        // backings would pile up.
        fields.clear();
        // E.g. width 500 and tableWidth 420 give contentWidth 420 and left 40; width 300 gives 280
        // and left 10.
        contentWidth = Math.min(width - 20, Config.get().tableWidth);
        left = (width - contentWidth) / 2;

        // Layout.of decides whether the controls wrap; wrapped then shifts the header and list
        // down by RECLAIMED_ROW.
        Layout.Controls slots = Layout.of(left, contentWidth);
        wrapped = slots.wrapped();

        // Each field's responder stores the text, updates the filter and rebuilds the view on
        // every keystroke.
        actorField = addTextField(slots.actor(), FILTER_Y, Lang.str("cpg.field.actor"), actorText, value -> {
            actorText = value; filters.setActor(value); rebuildVisible();
        });
        actorField.setTooltip(Tooltip.create(Lang.tr("cpg.query.help.actor")));

        itemField = addTextField(slots.item(), FILTER_Y, Lang.str("cpg.field.item"), itemText, value -> {
            itemText = value; filters.setItem(value); rebuildVisible();
        });
        itemField.setTooltip(Tooltip.create(Lang.tr("cpg.query.help.item")));

        actionButton = addRenderableWidget(ThemedButton.of(actionLabel(), btn -> cycleAction(),
                slots.action().x(), FILTER_Y, slots.action().width(), WIDGET_HEIGHT));
        // When the layout has no world slot, the world filter is cleared so a hidden button cannot
        // leave rows filtered by world.
        worldButton = null;
        if (slots.world() != null) {
            worldButton = addRenderableWidget(ThemedButton.of(worldLabel(), btn -> cycleWorld(),
                    slots.world().x(), FILTER_Y, slots.world().width(), WIDGET_HEIGHT));
            worldButton.setTooltip(Tooltip.create(Lang.tr("cpg.field.world.tooltip")));
            // With a single world there is nothing to choose between.
            worldButton.active = Filters.worldsIn(aggregated).size() > 1;
        } else if (filters.world() != null) {
            // Clears any world chosen under an earlier layout.
            filters.setWorld(null);
        }

        // The comparison cycles on click; its label IS the operator.
        comparisonButton = addRenderableWidget(ThemedButton.of(Component.literal(filters.comparison().symbol()), btn -> {
            // The comparison cycles in Filters; refreshLabels then updates the button's symbol.
            filters.cycleComparison();
            rebuildVisible();
        }, slots.comparison().x(), FILTER_Y, slots.comparison().width(), WIDGET_HEIGHT));
        countField = addTextField(slots.count(), FILTER_Y, Lang.str("cpg.field.count"), countText, value -> {
            countText = value; filters.setCountText(value); rebuildVisible();
        });
        resetButton = addRenderableWidget(ThemedButton.of(Lang.tr("cpg.field.reset"), btn -> {
            // Resets the filters, the text mirrors, the field contents and the period preset
            // together, so all four stay consistent.
            filters.reset();
            actorText = ""; itemText = ""; countText = ""; fromText = ""; toText = "";
            actorField.setValue(""); itemField.setValue(""); countField.setValue("");
            fromField.setValue(""); toField.setValue("");
            // Back to "any" so the button matches the empty from field.
            periodPreset = 0; periodPresetButton.setMessage(periodPresetLabel());
            rebuildVisible();
        }, slots.reset().x(), FILTER_Y, slots.reset().width(), WIDGET_HEIGHT));

        // ---- Second row: period and page loading. ----
        fromField = addTextField(slots.from(), FILTER2_Y, Lang.str("cpg.field.from"), fromText, value -> {
            // The time help is refreshed on every edit so the tooltip changes between help and
            // error as the text becomes valid or invalid.
            fromText = value; filters.setFrom(value); refreshTimeHelp(); rebuildVisible();
        });
        toField = addTextField(slots.to(), FILTER2_Y, Lang.str("cpg.field.to"), toText, value -> {
            toText = value; filters.setTo(value); refreshTimeHelp(); rebuildVisible();
        });
        // Runs after both time fields exist, so both tooltips match the restored text.
        refreshTimeHelp();

        periodPresetButton = addRenderableWidget(ThemedButton.of(periodPresetLabel(), btn -> {
            // Cycles 0 through 5 and wraps to 0.
            periodPreset = (periodPreset + 1) % TIME_PRESETS.size();
            applyPeriodPreset();
        }, slots.period().x(), FILTER2_Y, slots.period().width(), WIDGET_HEIGHT));
        periodPresetButton.setTooltip(Tooltip.create(Lang.tr("cpg.time.preset.tooltip")));

        // Only the text is stored here; typedPageCount parses it when Load is clicked, never on
        // each keystroke.
        pagesField = addTextField(slots.pages(), FILTER2_Y, "10", pagesText, value -> pagesText = value);
        pagesField.setTooltip(Tooltip.create(Lang.tr("cpg.load.label")));
        loadButton = addRenderableWidget(ThemedButton
                .of(Lang.tr("cpg.load.button"), btn -> loader.startBatch(typedPageCount()),
                        slots.load().x(), FILTER2_Y, slots.load().width(), WIDGET_HEIGHT)
                .withIcon(Icons.LOAD));

        // ---- Toolbar, right to left along the title. ----
        int buttonsRight = left + contentWidth - 4;
        // Toolbar buttons are 20 px wide and step 24 px leftward from the right edge: help,
        // settings, highlight when supported, then history.
        int buttonX = buttonsRight - 20;
        helpButton = addRenderableWidget(ThemedButton.of(Component.literal("?"), btn -> toggleHelp(),
                buttonX, 6, 20, WIDGET_HEIGHT));
        helpButton.setTooltip(Tooltip.create(Lang.tr("cpg.help.button_tooltip")));
        buttonX -= 24;
        settingsButton = addRenderableWidget(ThemedButton
                .of(Lang.tr("cpg.window.settings"),
                        btn -> Minecraft.getInstance().gui.setScreen(new ConfigScreen(this)),
                        buttonX, 6, 20, WIDGET_HEIGHT)
                .withIcon(Icons.SETTINGS));
        settingsButton.setTooltip(Tooltip.create(Lang.tr("cpg.settings.button_tooltip")));
        buttonX -= 24;
        // The highlight button exists only when Highlights reports support, and only then does
        // history move one more step left.
        if (Highlights.supported()) {
            highlightButton = addRenderableWidget(ThemedButton
                    .of(Lang.tr("cpg.window.highlight"), btn -> {
                        // Toggles: turning on goes through Highlights.show with the current
                        // filtered rows, and the notice reports the resulting count and seconds
                        // left.
                        if (Highlights.isEnabled()) Highlights.setEnabled(false);
                        else Highlights.show(visible);
                        CoreProtectGui.notice(Highlights.isEnabled()
                                ? Lang.str("cpg.highlight.on", Highlights.count(), Highlights.secondsLeft())
                                : Lang.str("cpg.highlight.off"));
                    }, buttonX, 6, 20, WIDGET_HEIGHT)
                    .withIcon(Icons.HIGHLIGHT)
                    .withLit(Highlights::isEnabled));
            highlightButton.setTooltip(Tooltip.create(Lang.tr("cpg.highlight.tooltip")));
            buttonX -= 24;
        }
        historyButton = addRenderableWidget(ThemedButton
                .of(Lang.tr("cpg.window.history"), btn -> toggleHistory(),
                        buttonX, 6, 20, WIDGET_HEIGHT)
                .withIcon(Icons.HISTORY));
        historyButton.setTooltip(Tooltip.create(Lang.tr("cpg.history.tooltip")));
        buttonX -= 24;
        // Refresh sits at a fixed 116 px from the right edge (20 + 4 × 24), the fifth toolbar
        // slot, whether or not the highlight button is present.
        if (lookup.canNavigate()) {
            refreshButton = addRenderableWidget(ThemedButton
                    .of(Lang.tr("cpg.window.refresh"), btn -> loader.startRefresh(),
                            buttonsRight - 116, 6, 20, WIDGET_HEIGHT)
                    .withIcon(Icons.REFRESH));
            refreshButton.setTooltip(Tooltip.create(Lang.tr("cpg.refresh.tooltip")));
        }

        // ---- View row: its own row when wrapped, otherwise beside the second filter row. ----
        int viewY = wrapped ? VIEW_Y : FILTER2_Y;
        exportButton = addRenderableWidget(ThemedButton.of(Lang.tr("cpg.export.button"), btn -> export(),
                slots.export().x(), viewY, slots.export().width(), WIDGET_HEIGHT).withIcon(Icons.EXPORT));
        exportButton.setTooltip(Tooltip.create(Lang.tr("cpg.export.tooltip")));

        // The chosen format is saved to the config at once, so the next window opens with it.
        formatButton = addRenderableWidget(ThemedButton.of(Component.literal(format.label()), btn -> {
            format = format.next();
            Config.get().exportFormat = format.name();
            Config.get().save();
            refreshLabels();
        }, slots.format().x(), viewY, slots.format().width(), WIDGET_HEIGHT));
        formatButton.setTooltip(Tooltip.create(Lang.tr("cpg.format.tooltip")));

        modeButton = addRenderableWidget(ThemedButton.of(modeLabel(), btn -> {
            // Changing mode resets scroll and the view-entry time, and in list mode restages every
            // visible row to cascade in.
            mode = mode.next();
            scroll = 0;
            viewEnteredAt = System.currentTimeMillis();
            if (mode == ViewMode.LIST) markAllVisibleAsEntering();
            rebuildVisible();
        }, slots.mode().x(), viewY, slots.mode().width(), WIDGET_HEIGHT));
        modeButton.setTooltip(Tooltip.create(Lang.tr("cpg.mode.tooltip")));

        // Recreated widgets must respect help being open, or a resize while help is open would
        // show the filter controls.
        applyHelpVisibility();
        // Also refreshes labels and the active state of the widgets just created.
        rebuildVisible();
    }

    /**
     * x, y, w and h are the slot rectangle used for the painted backing, not the inset box
     * rectangle.
     */
    private record Field(EditBox box, int x, int y, int w, int h) {}

    private final List<Field> fields = new ArrayList<>();
    /**
     * Set from Layout in init; controls whether the view row and the table move down by one row.
     */
    private boolean wrapped;
    /**
     * The determinate and indeterminate loading bars are both 160 px wide and centred.
     */
    private static final int PROGRESS_BAR_WIDTH = 160;
    private static final long LOADING_FADE_MILLIS = 150L;
    private static final double LOADING_PULSE_PERIOD_MILLIS = 1200.0;
    private static final int HELP_SECTION_GAP = 6;
    private static final int HELP_FOOTER_HEIGHT = 20;

    private void refreshTimeHelp() {
        // Called from init and from both time responders, so the tooltips always match the current
        // text.
        setTimeHelp(fromField, fromText);
        setTimeHelp(toField, toText);
    }

    private void setTimeHelp(EditBox box, String value) {
        // Guarded because the fields are null until init has created them.
        if (box == null) return;
        box.setTooltip(Tooltip.create(TimeBound.isInvalid(value) ? Lang.tr("cpg.time.bad") : Lang.tr("cpg.time.help")));
    }

    private boolean isInvalidTimeField(EditBox box) {
        // Compared by identity with the two time fields; any other box is never invalid.
        return (box == fromField && TimeBound.isInvalid(fromText))
                || (box == toField && TimeBound.isInvalid(toText));
    }

    private EditBox addTextField(Layout.Slot slot, int y, String hint, String current,
            Consumer<String> onChange) {
        // On themed panels the box is borderless and inset by the padding; the backing is drawn
        // by paintFieldBackings.
        boolean themed = !theme().stripesRows();
        int boxX = themed ? slot.x() + FIELD_PADDING : slot.x();
        int boxW = themed ? slot.width() - FIELD_PADDING * 2 : slot.width();
        ThemedEditBox field = new ThemedEditBox(font, boxX, y, boxW, WIDGET_HEIGHT,
                Component.literal(hint));
        // Text beyond 128 characters is not accepted.
        field.setMaxLength(128);
        field.setHint(Component.literal(hint));
        field.setValue(current);
        field.setResponder(onChange);
        if (themed) {
            field.setBordered(false);
            field.setTextColor(theme().text);
            field.centreText();
        }
        // Records the whole slot, not the inset box, so paintFieldBackings covers the padding too.
        fields.add(new Field(field, slot.x(), y, slot.width(), WIDGET_HEIGHT));
        return addRenderableWidget(field);
    }

    // -------------------------------------------------------- labels and filter cycling

    private Component actionLabel() {
        // A null action means no action filter, shown with the "all" label.
        String action = filters.action();
        return Lang.tr("cpg.field.action",
                action == null ? Lang.str("cpg.field.action.all") : Names.verb(action));
    }

    private Component worldLabel() {
        // A null world means no world filter.
        String world = filters.world();
        return Lang.tr("cpg.field.world", world == null ? Lang.str("cpg.field.world.all") : Names.world(world));
    }

    private void cycleWorld() {
        // Cycles null, then each world in list order, then back to null; e.g. with [a, b]: null →
        // a → b → null.
        List<String> worlds = Filters.worldsIn(aggregated);
        String current = filters.world();

        // No worlds among the loaded rows clears the filter.
        if (worlds.isEmpty()) filters.setWorld(null);
        else if (current == null) filters.setWorld(worlds.getFirst());
        else {
            int index = worlds.indexOf(current);
            // A world that is no longer in the list, or the last one, wraps back to null.
            filters.setWorld(index < 0 || index == worlds.size() - 1 ? null : worlds.get(index + 1));
        }
        rebuildVisible();
    }

    private void cycleAction() {
        // Same cycle as worlds, over the actions present in the loaded rows.
        List<String> actions = Filters.actionsIn(aggregated);
        String current = filters.action();

        if (actions.isEmpty()) filters.setAction(null);
        else if (current == null) filters.setAction(actions.getFirst());
        else {
            int index = actions.indexOf(current);
            filters.setAction(index < 0 || index == actions.size() - 1 ? null : actions.get(index + 1));
        }
        rebuildVisible();
    }

    private Component periodPresetLabel() {
        return Lang.tr(TIME_PRESETS.get(periodPreset).labelKey());
    }

    /** Fill the time fields from the preset and apply them to the filters. */
    private void applyPeriodPreset() {
        // Sets the from text to the preset's relative start, clears the to text, and pushes both
        // into the fields and the filters before rebuilding.
        TimePreset preset = TIME_PRESETS.get(periodPreset);

        fromText = preset.from();
        toText = "";
        fromField.setValue(fromText);
        toField.setValue(toText);
        filters.setFrom(fromText);
        filters.setTo(toText);

        periodPresetButton.setMessage(periodPresetLabel());
        rebuildVisible();
    }

    private void refreshLabels() {
        // Each widget may be null before init, so each update is guarded.
        if (actionButton != null) actionButton.setMessage(actionLabel());
        if (worldButton != null) worldButton.setMessage(worldLabel());
        if (comparisonButton != null) comparisonButton.setMessage(Component.literal(filters.comparison().symbol()));
        if (modeButton != null) modeButton.setMessage(modeLabel());
        if (formatButton != null) formatButton.setMessage(Component.literal(format.label()));

        // While pages are loading, the controls that reshape the table are disabled.
        boolean idle = !loader.isBatchActive() && !loader.isRefreshing() && loader.pendingPage() < 0;
        // While any loading or refresh is running, the controls that reshape the table are made
        // inactive together.
        for (var widget : new AbstractWidget[]{
                actorField, itemField, countField, fromField, toField, periodPresetButton, actionButton,
                worldButton, comparisonButton, resetButton, modeButton, exportButton, formatButton}) {
            if (widget != null) widget.active = idle;
        }
        // The world button also needs more than one world to choose from.
        if (worldButton != null) worldButton.active = idle && Filters.worldsIn(aggregated).size() > 1;
        // Loading more pages also needs a lookup that can navigate.
        boolean canLoad = idle && lookup.canNavigate();
        if (pagesField != null) pagesField.active = canLoad;
        if (loadButton != null) loadButton.active = canLoad;
    }

    private Component modeLabel() {
        return Component.literal(mode.label());
    }

    /** Render the current view, put it on the clipboard, and save it to a file. */
    private void export() {
        Minecraft mc = Minecraft.getInstance();
        // The export records whether filters were on, the first-page command and the filter
        // description next to the rows.
        boolean filtered = filters.isActive();
        String command = lookup.commandForPage(lookup.currentPage());
        String text = Exporter.render(new Exporter.Payload(
                format, mode, lookup, visible, totals,
                pageRangeLabel(),
                aggregated.size(), filtered, command == null ? "" : command, filters.describe()));

        // The clipboard is set before saving, so it holds the export even when the file write
        // fails.
        mc.keyboardHandler.setClipboard(text);
        try {
            Path saved = Exporter.save(text, format, mc.gameDirectory);
            CoreProtectGui.notice(Lang.str("cpg.export.saved", saved.getFileName().toString()));
        } catch (IOException ex) {
            // String.valueOf keeps the notice readable when the exception has no message.
            CoreProtectGui.notice(Lang.str("cpg.export.failed", String.valueOf(ex.getMessage())));
        }
    }

    /** Toggle the help, always starting again at the topic list. */
    private void toggleHelp() {
        // Toggling always returns to the topic grid at the top and restarts the card cascade.
        helpOpen = !helpOpen;
        helpTopic = null;
        helpScroll = 0;
        helpOpenedAt = System.currentTimeMillis();
        applyHelpVisibility();
    }

    /** Open a topic, or the topic list for {@code null}. */
    private void showHelpTopic(String topic) {
        helpTopic = topic;
        // Dropping the cache forces helpLines to wrap the new topic; both scroll values are zeroed
        // so the page starts at its top without easing.
        helpCache = null;
        helpScroll = 0;
        helpScrollDisplay = 0f;
        helpOpenedAt = System.currentTimeMillis();
    }

    private void applyHelpVisibility() {
        // Only the filter and view controls are hidden; the toolbar stays usable, and the help
        // button becomes the close mark.
        for (var widget : new AbstractWidget[]{
                actorField, itemField, countField, pagesField, fromField, toField,
                periodPresetButton, actionButton, worldButton, comparisonButton, resetButton,
                loadButton, modeButton, exportButton, formatButton}) {
            if (widget != null) widget.visible = !helpOpen;
        }
        if (helpButton != null) helpButton.setMessage(Component.literal(helpOpen ? "✕" : "?"));
    }

    private int typedPageCount() {
        // Non-numbers and values below 1 both give 1, e.g. "abc" → 1, "0" → 1, " 5 " → 5; a number
        // too large for an int also gives 1.
        try {
            return Math.max(1, Integer.parseInt(pagesText.strip()));
        }
        catch (NumberFormatException ex) {
            return 1;
        }
    }

    /** Top of the table body. */
    private int listTop() {
        // 105 when the controls wrap and 89 when they do not.
        return LIST_TOP - reclaimed();
    }

    private int reclaimed() {
        return wrapped ? 0 : RECLAIMED_ROW;
    }

    private int listBottom() {
        // The table and help areas both end 44 px above the bottom of the window.
        return height - BOTTOM_MARGIN;
    }

    private int visibleHeight() {
        // Never negative, even on a window too short for the table.
        return Math.max(0, listBottom() - listTop());
    }

    private int contentHeight() {
        // Raw mode measures lines of server text; list and summary modes measure rows or groups
        // times rowHeight.
        return switch (mode) {
            case RAW -> rawContentHeight();
            default -> (mode.isSummary() ? totals.size() : visible.size()) * rowHeight();
        };
    }

    private int timeRight() {
        // The time column is right-aligned 6 px in from the panel edge, the count column 108 px
        // before that, and item text must stop 36 px before the count column.
        return left + contentWidth - 6;
    }

    private int countRight() {
        return timeRight() - 108;
    }

    /** Right edge available to item names, before the count column. */
    private int nameLimit() {
        return countRight() - 36;
    }

    /**
     * The loaded rows plus the stored history rows that are not already among them. Only loaded
     * rows with an exact time are used for the duplicate check.
     */
    private List<Row> merged() {
        // The result starts with all loaded rows, then appends history rows whose identity has not
        // been seen.
        List<Row> all = new ArrayList<>(aggregated);
        Set<String> seen = new HashSet<>();
        for (Row row : aggregated) {
            // Loaded rows without an exact time are left out of the key set, so a history row with
            // the same identity still appears beside them.
            if (row.hasExactTime()) seen.add(Rows.identity(row));
        }
        for (Row row : historyRows) {
            String key = Rows.identity(row);
            // seen.add also drops duplicates within the history rows themselves.
            if (seen.add(key)) all.add(row);
        }
        return all;
    }

    private void clampScroll() {
        // E.g. 40 rows of 20 px with a 300 px view gives max 500; a scroll of 620 becomes 500 and
        // −10 becomes 0.
        int max = Math.max(0, contentHeight() - visibleHeight());
        scroll = Math.max(0, Math.min(scroll, max));
    }

    private void advanceScrollAnimation() {
        // Uses nanoTime for the easing step and wall-clock time only for the scrollbar linger.
        long now = System.nanoTime();
        boolean firstFrame = scrollFrameNanos < 0;
        // The first frame snaps both displayed scrolls to their targets.
        if (firstFrame) {
            scrollDisplay = scroll;
            helpScrollDisplay = helpScroll;
        } else {
            long dt = now - scrollFrameNanos;
            float before = scrollDisplay;
            scrollDisplay = Anim.approach(scrollDisplay, scroll, dt);
            helpScrollDisplay = Anim.approach(helpScrollDisplay, helpScroll, dt);
            // Movement above 0.05 px counts as scrolling and keeps the scrollbar lit.
            if (Math.abs(scrollDisplay - before) > 0.05f) lastScrollAt = System.currentTimeMillis();
        }
        scrollFrameNanos = now;
    }

    // -------------------------------------------------------------- rendering

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The themed surfaces are painted in the background pass so the widgets drawn later appear
        // on top of them.
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // The vanilla-stripes theme draws its panel in extractRenderState instead, around the list
        // only.
        if (theme().stripesRows()) return;
        float enter = Anim.fadeIn(openedAt, FADE_MILLIS);
        paintPageInputSlot(g, enter);
        paintPanel(g, PANEL_TOP, listBottom() + 2, enter);
        // A faint divider under the title, at the same y (28) as the top of the help area.
        g.fill(left + 6, 28, left + contentWidth - 6, 29, Anim.fadeAlpha(0x14FFFFFF, enter));
        paintFieldBackings(g, enter);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // super runs first, so everything painted below lands over its output.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // The loader's pending page is checked against the clock every frame, which is how a
        // missing reply times out.
        loader.expirePending(System.currentTimeMillis());
        advanceScrollAnimation();
        anim.advance();
        float enter = Anim.fadeIn(openedAt, FADE_MILLIS);
        paintTitle(g, enter);
        // While help is open, the table, pager and overlays are not drawn.
        if (helpOpen) {
            renderHelp(g, mouseX, mouseY);
            return;
        }
        if (theme().stripesRows()) {
            paintPanel(g, listTop() - 2, listBottom() + 2, enter);
        }
        paintSubtitle(g, enter);
        renderColumnHeaders(g, mouseX, mouseY);
        renderRows(g, mouseX, mouseY);
        renderPager(g, mouseX, mouseY);

        // A batch shows a determinate bar with the pulsing page number; a lone pending page shows
        // only the sweeping bar.
        if (loader.isBatchActive()) {
            float overlay = Anim.fadeIn(loader.startedAt(), LOADING_FADE_MILLIS);
            int middle = listTop() + visibleHeight() / 2;
            g.fill(left, listTop(), left + contentWidth, listBottom(), Anim.fadeAlpha(theme().overlay, overlay));
            int added = loader.added();
            g.centeredText(font, Lang.tr("cpg.load.progress", added, loader.target()), width / 2, middle - 16,
                    Anim.fadeAlpha(theme().text, overlay));
            // Math.max keeps the division safe when the target is 0.
            renderProgressBar(g, middle - 2, (float) added / Math.max(1, loader.target()), overlay);
            // Pending page numbers start at 1; zero or below means none is waiting.
            if (loader.pendingPage() > 0) {
                g.centeredText(font, Lang.tr("cpg.load.page", loader.pendingPage()), width / 2, middle + 10,
                        Anim.fadeAlpha(theme().muted, overlay * loadingPulse()));
            }
        } else if (loader.pendingPage() > 0) {
            float overlay = Anim.fadeIn(loader.pendingSince(), LOADING_FADE_MILLIS);
            int middle = listTop() + visibleHeight() / 2;
            g.fill(left, listTop(), left + contentWidth, listBottom(), Anim.fadeAlpha(theme().overlay, overlay));
            g.centeredText(font, Lang.tr("cpg.load.page", loader.pendingPage()), width / 2, middle - 12,
                    Anim.fadeAlpha(theme().text, overlay * loadingPulse()));
            renderIndeterminateBar(g, middle + 2, overlay);
        }
        // Drawn last so the popup sits over rows and overlays.
        if (givePopupRow != null) {
            renderGivePopup(g, mouseX, mouseY);
        }
    }

    private void renderProgressBar(GuiGraphicsExtractor g, int y, float fraction, float alpha) {
        int barLeft = width / 2 - PROGRESS_BAR_WIDTH / 2;
        g.fill(barLeft, y, barLeft + PROGRESS_BAR_WIDTH, y + 3, Anim.fadeAlpha(0x40FFFFFF, alpha));
        // The drawn fraction eases toward the real one and never exceeds 1; e.g. 3 of 10 pages
        // aims at 48 of 160 px.
        float shown = anim.of("batchProgress", Math.min(1f, fraction), 0.1);
        int filled = Math.round(PROGRESS_BAR_WIDTH * shown);
        if (filled > 0) {
            g.fill(barLeft, y, barLeft + filled, y + 3, Anim.fadeAlpha(theme().buttonActive | 0xFF000000, alpha));
        }
    }

    /** A segment sweeping back and forth, for a page whose progress is unknown. */
    private void renderIndeterminateBar(GuiGraphicsExtractor g, int y, float alpha) {
        // With animations off, the segment rests in the middle instead of sweeping.
        int barLeft = width / 2 - PROGRESS_BAR_WIDTH / 2;
        g.fill(barLeft, y, barLeft + PROGRESS_BAR_WIDTH, y + 3, Anim.fadeAlpha(0x40FFFFFF, alpha));
        int sweepWidth = 46;
        int offset;
        if (Anim.enabled()) {
            // A 1400 ms cycle folded into a triangle: at 350 ms the phase is 0.25, giving 0.5
            // before easing, and the segment is halfway on its way out.
            float phase = System.currentTimeMillis() % 1400L / 1400f;
            float eased = Anim.easeInOutCubic(phase < 0.5f ? phase * 2f : (1f - phase) * 2f);
            // The segment travels at most 160 − 46 = 114 px from the bar's left end.
            offset = Math.round((PROGRESS_BAR_WIDTH - sweepWidth) * eased);
        } else {
            offset = (PROGRESS_BAR_WIDTH - sweepWidth) / 2;
        }
        g.fill(barLeft + offset, y, barLeft + offset + sweepWidth, y + 3,
                Anim.fadeAlpha(theme().buttonActive | 0xFF000000, alpha));
    }

    private static float loadingPulse() {
        // Ranges from 0.75 to 1.0 over a 1200 ms period; with animations off it stays at full
        // strength.
        if (!Anim.enabled()) return 1f;
        double phase = System.currentTimeMillis() % LOADING_PULSE_PERIOD_MILLIS / LOADING_PULSE_PERIOD_MILLIS;
        return 0.75f + 0.25f * (float) (0.5 - 0.5 * Math.cos(phase * Math.PI * 2.0));
    }

    // -------------------------------------------------------------- help

    private enum HelpLineKind { HEADING, EXAMPLE, PROSE, DIAGRAM }

    /**
     * tag is set only for diagram lines and names which diagram to draw; the short constructor
     * leaves it null.
     */
    private record HelpLine(FormattedCharSequence text, HelpLineKind kind, String tag) {
        HelpLine(FormattedCharSequence text, HelpLineKind kind) {
            this(text, kind, null);
        }
    }

    /**
     * Card order in the grid follows this list; each key also forms the help title, summary and
     * body string keys.
     */
    private static final List<String> HELP_TOPICS = List.of("about", "limits", "search", "filters",
            "views", "pages", "rows", "world", "history", "restore", "export", "appearance", "settings", "keys");
    /**
     * Cards are 30 px tall with 4 px gaps, laid out in two columns.
     */
    private static final int HELP_CARD_HEIGHT = 30;
    private static final int HELP_CARD_GAP = 4;
    private static final int HELP_COLUMNS = 2;
    /**
     * Null shows the topic grid; a topic key shows that topic's page.
     */
    private String helpTopic;
    /** Wrapped lines of the open topic, rebuilt when the topic or the wrap width changes. */
    private List<HelpLine> helpCache;
    /**
     * Width and topic recorded with the cache; helpLines rebuilds when either differs.
     */
    private int helpCacheWidth;
    private String helpCacheTopic;
    /**
     * Set only by helpLines, so helpContentHeight calls helpLines before reading it.
     */
    private int helpSectionCount;
    private static final int DIAGRAM_ROW_HEIGHT = 22;

    private int helpTop() {
        // Matches the divider under the title, so help starts right below it.
        return 28;
    }

    private int helpWrapWidth() {
        // Wrapped help text leaves 12 px on each side of the panel.
        return contentWidth - 24;
    }

    private static String helpTitle(String key) {
        return Lang.str("cpg.help." + key + ".title");
    }

    private static String helpSummary(String key) {
        return Lang.str("cpg.help." + key + ".summary");
    }

    private int helpCardWidth() {
        // E.g. contentWidth 420 gives (420 − 8 − 4) / 2 = 204 px per card.
        return (contentWidth - 8 - HELP_CARD_GAP) / HELP_COLUMNS;
    }

    private int helpCardX(int index) {
        // Column is the index modulo 2, so index 5 sits in the right column.
        return left + 4 + index % HELP_COLUMNS * (helpCardWidth() + HELP_CARD_GAP);
    }

    private int helpCardY(int index) {
        // Row is the index halved, so index 5 sits in row 2 at 28 + 6 + 2 × 34 minus the eased
        // help scroll.
        return helpTop() + 6 + index / HELP_COLUMNS * (HELP_CARD_HEIGHT + HELP_CARD_GAP) - Math.round(helpScrollDisplay);
    }

    private int helpGridHeight() {
        // Ceiling division: 14 topics make 7 rows, so the grid is 7 × 34 + 8 = 246 px.
        int rows = (HELP_TOPICS.size() + HELP_COLUMNS - 1) / HELP_COLUMNS;
        return rows * (HELP_CARD_HEIGHT + HELP_CARD_GAP) + 8;
    }

    /** The topic card under the pointer, or -1. */
    private int helpCardAt(double mouseX, double mouseY) {
        // Cards exist only on the grid, so an open topic never reports a hit.
        if (!helpOpen || helpTopic != null) return -1;
        for (int i = 0; i < HELP_TOPICS.size(); i++) {
            int x = helpCardX(i);
            int y = helpCardY(i);
            // Cards scrolled under the title or past the footer cannot be hovered or clicked.
            if (mouseX >= x && mouseX < x + helpCardWidth() && mouseY >= y && mouseY < y + HELP_CARD_HEIGHT
                    && mouseY >= helpTop() && mouseY < listBottom()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The open topic's body, split into lines: "# " starts a heading, four spaces an example, and
     * "@" names a diagram.
     */
    private List<HelpLine> helpLines() {
        // Rewrapping every frame is avoided; a resize or a new topic misses the cache.
        if (helpCache != null && helpCacheWidth == helpWrapWidth() && Objects.equals(helpCacheTopic, helpTopic)) {
            return helpCache;
        }
        List<HelpLine> built = new ArrayList<>();
        int sections = 0;
        // The topic title is prepended as a heading, so every topic has at least one section.
        String body = helpTopic == null ? ""
                : "# " + helpTitle(helpTopic) + "\n" + Lang.str("cpg.help." + helpTopic + ".body");
        // The −1 limit keeps trailing empty strings, so blank lines at the end of a body still
        // take space.
        for (String raw : body.split("\n", -1)) {
            if (raw.isEmpty()) {
                built.add(new HelpLine(FormattedCharSequence.EMPTY, HelpLineKind.PROSE));
            } else if (raw.startsWith("@")) {
                // A diagram line keeps the text after "@" as its tag and draws nothing as text.
                built.add(new HelpLine(FormattedCharSequence.EMPTY, HelpLineKind.DIAGRAM, raw.substring(1)));
            } else {
                boolean heading = raw.startsWith("# ");
                // An example needs four leading spaces and must not already be a heading.
                boolean example = !heading && raw.startsWith("    ");
                HelpLineKind kind = heading ? HelpLineKind.HEADING : example ? HelpLineKind.EXAMPLE : HelpLineKind.PROSE;
                if (heading) sections++;
                Component text = Component.literal(heading ? raw.substring(2) : raw);
                if (heading) text = text.copy().setStyle(Style.EMPTY.withBold(true));
                // One source line may wrap to several lines, all of the same kind.
                for (FormattedCharSequence line : font.split(text, helpWrapWidth())) {
                    built.add(new HelpLine(line, kind));
                }
            }
        }
        helpCache = built;
        helpCacheWidth = helpWrapWidth();
        helpCacheTopic = helpTopic;
        helpSectionCount = sections;
        return built;
    }

    private int helpContentHeight() {
        if (helpTopic == null) return helpGridHeight();
        // Called for its side effects: it fills helpCache and helpSectionCount, which are read
        // next.
        helpLines();
        // One gap between each pair of sections, matching the spacing renderHelpPage adds before
        // each heading but the first.
        int gaps = Math.max(0, helpSectionCount - 1) * HELP_SECTION_GAP;
        int lineStep = font.lineHeight + 1;
        int extra = 0;
        for (HelpLine line : helpCache) {
            // A diagram takes helpDiagramHeight instead of one line step, so only the difference
            // is added.
            if (line.kind() == HelpLineKind.DIAGRAM) extra += helpDiagramHeight() - lineStep;
        }
        return helpCache.size() * lineStep + gaps + extra + 8;
    }

    /**
     * Legend order; the numbers 1 to 5 under the sample row follow this list.
     */
    private static final List<String> DIAGRAM_PARTS = List.of("action", "who", "what", "count", "when");
    /**
     * Summary groups fade over 200 ms, each starting 15 ms after the one above, counted for at
     * most 24 groups.
     */
    private static final long SUMMARY_ROW_MILLIS = 200L;
    private static final long SUMMARY_STAGGER_MILLIS = 15L;
    private static final int SUMMARY_STAGGER_CAP = 24;
    private static final int TOOLTIP_WIDTH = 220;
    /**
     * Entering rows rise 10 px over 220 ms; moves and leaves each last 320 ms.
     */
    private static final long ROW_SLIDE_MILLIS = 220L;
    private static final float ROW_SLIDE_PIXELS = 10f;
    private static final long ROW_MOVE_MILLIS = 320L;
    private static final long ROW_LEAVE_MILLIS = 320L;
    /**
     * The list scrollbar stays brighter for 900 ms after scrolling stops.
     */
    private static final long SCROLLBAR_LINGER_MILLIS = 900L;
    private static final int PAGE_INPUT_WIDTH = 60;

    private int helpDiagramHeight() {
        // Same legend step as paintRowDiagram, so the reserved height matches the drawn one: 34 px
        // for the sample and ticks, five legend lines, then 6 px.
        int legendStep = Draw.scaledHeight(font, theme().minorScale()) + 3;
        return 34 + DIAGRAM_PARTS.size() * legendStep + 6;
    }

    /** A sample row with numbered ticks under its parts and a legend explaining each. */
    private void paintRowDiagram(GuiGraphicsExtractor g, int x, int y, int diagramWidth, float alpha) {
        // Draws a sample row with the real placed colour, the player's own face and name, a
        // diamond pickaxe, a count of ×2 and an example time, then numbered ticks and a legend.
        Theme theme = theme();
        int radius = theme.radius();
        int rowTop = y + 2;
        int rowBottom = rowTop + DIAGRAM_ROW_HEIGHT;
        if (theme.stripesRows()) {
            g.fill(x, rowTop, x + diagramWidth, rowBottom, Anim.fadeAlpha(theme.rowAlt | 0x22000000, alpha));
        } else {
            Draw.rounded(g, x, rowTop, x + diagramWidth, rowBottom, radius, Anim.fadeAlpha(theme.rowAlt, alpha));
        }
        // Only the RGB part is kept; the alpha is supplied again when drawing.
        int accent = ActionColours.of("placed", true) & 0xFFFFFF;
        int chipSize = 12;
        int chipX = x + 4;
        int chipY = rowTop + (DIAGRAM_ROW_HEIGHT - chipSize) / 2;
        Draw.rounded(g, chipX, chipY, chipX + chipSize, chipY + chipSize, radius, Anim.fadeAlpha(0x66000000, alpha));
        Icons.draw(g, Icons.preview("placed"), chipX + CHIP_PADDING, chipY + CHIP_PADDING,
                Anim.fadeAlpha(0xFF000000 | accent, alpha), 1);

        int headX = chipX + chipSize + 4;
        Minecraft mc = Minecraft.getInstance();
        // Falls back to a fixed name when no player exists, e.g. outside a world.
        String who = mc.player == null ? "Player" : mc.player.getGameProfile().name();
        drawActorIcon(g, who, false, headX, rowTop + 3);
        int textY = rowTop + (DIAGRAM_ROW_HEIGHT - font.lineHeight) / 2 + 1;
        g.text(font, Component.literal(trim(who, 76)), headX + 20, textY, Anim.fadeAlpha(theme.text, alpha));

        ItemStack sample = new ItemStack(Items.DIAMOND_PICKAXE);
        // The item sits at 150 px, or at half the width when the diagram is narrow.
        int itemX = Math.min(x + 150, x + diagramWidth / 2);
        g.item(sample, itemX, rowTop + 3);
        int nameX = itemX + 20;
        g.text(font, sample.getHoverName(), nameX, textY, Anim.fadeAlpha(0xFF000000 | accent, alpha));

        int timeRight = x + diagramWidth - 4;
        // The count sits 82 px left of the time in the sample.
        int countRight = timeRight - 82;
        minorRightAt(g, "×2", countRight, textY, Anim.fadeAlpha(theme.text, alpha));
        minorRightAt(g, Lang.str("cpg.help.diagram.when_example"), timeRight, textY,
                Anim.fadeAlpha(theme.muted, alpha));

        // Tick x positions in legend order: chip centre, face, item, count and time.
        int[] marks = {chipX + chipSize / 2, headX + 8, itemX + 8, countRight - 8, timeRight - 26};
        int tickTop = rowBottom + 1;
        for (int i = 0; i < marks.length; i++) {
            g.fill(marks[i], tickTop, marks[i] + 1, tickTop + 5, Anim.fadeAlpha(theme.muted, alpha));
            Draw.scaledText(g, font, String.valueOf(i + 1), marks[i] - 1, tickTop + 6,
                    Anim.fadeAlpha(theme.rich, alpha), theme.minorScale());
        }
        int legendStep = Draw.scaledHeight(font, theme.minorScale()) + 3;
        int legendY = tickTop + 12;
        for (int i = 0; i < DIAGRAM_PARTS.size(); i++) {
            // i + 1 is added as numbers before the string joins, so the first legend line reads "1
            // " followed by its label.
            String label = i + 1 + "  " + Lang.str("cpg.help.diagram." + DIAGRAM_PARTS.get(i));
            Draw.scaledText(g, font, label, x + 2, legendY + i * legendStep, Anim.fadeAlpha(theme.muted, alpha),
                    theme.minorScale());
        }
    }

    private void minorRightAt(GuiGraphicsExtractor g, String text, int rightEdge, int y, int colour) {
        float scale = theme().minorScale();
        // Unlike minorRight, this centres on one font line rather than on a whole table row.
        float x = rightEdge - Draw.scaledWidth(font, text, scale);
        Draw.scaledText(g, font, text, x, y + (font.lineHeight - Draw.scaledHeight(font, scale)) / 2f, colour, scale);
    }

    private int helpVisibleHeight() {
        // Help runs from helpTop to the list bottom; the footer lies below this height.
        return Math.max(0, listBottom() - helpTop());
    }

    private void clampHelpScroll() {
        // Same clamp as the list, against the grid or page height.
        int max = Math.max(0, helpContentHeight() - helpVisibleHeight());
        helpScroll = Math.max(0, Math.min(helpScroll, max));
    }

    private void renderHelp(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int top = helpTop();
        int bottom = listBottom();
        // The footer takes up to 20 px below the list bottom but stops 6 px above the window edge.
        int footerBottom = Math.min(height - 6, bottom + HELP_FOOTER_HEIGHT);
        float enter = Anim.fadeIn(openedAt, FADE_MILLIS);
        if (theme().stripesRows()) {
            g.fill(left, top, left + contentWidth, footerBottom, Anim.fadeAlpha(theme().panel, enter));
        } else {
            Draw.rounded(g, left, top, left + contentWidth, footerBottom, theme().radius(),
                    Anim.fadeAlpha(0x30000000, enter));
        }
        // Clamped before drawing because the content height changes with the topic and wrap width.
        clampHelpScroll();
        // Cards and lines scrolled outside the help area are clipped.
        g.enableScissor(left, top, left + contentWidth, bottom);
        if (helpTopic == null) renderHelpGrid(g, mouseX, mouseY);
        else renderHelpPage(g);
        g.disableScissor();
        renderHelpScrollbar(g, top, bottom);
        g.fill(left, bottom, left + contentWidth, bottom + 1, 0x40FFFFFF);
        // The footer hint names what a click below the list does: going back to the list from a
        // topic, or closing from the grid.
        Component footer = Lang.tr(helpTopic == null ? "cpg.help.back" : "cpg.help.back_to_list");
        g.centeredText(font, footer, width / 2, bottom + (footerBottom - bottom - font.lineHeight) / 2, theme().muted);
    }

    private void renderHelpGrid(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int top = helpTop();
        int bottom = listBottom();
        int cardWidth = helpCardWidth();
        // Hover only counts inside the clipped area (see helpCardAt).
        int hovered = helpCardAt(mouseX, mouseY);
        float minor = theme().minorScale();
        for (int i = 0; i < HELP_TOPICS.size(); i++) {
            int x = helpCardX(i);
            int y = helpCardY(i);
            // Off-screen cards skip drawing and reset their hover animation to off.
            if (y + HELP_CARD_HEIGHT < top || y > bottom) {
                anim.of("helpCard" + i, false);
                continue;
            }
            // Cards cascade in 14 ms apart and fade over 200 ms from the moment help or a topic
            // opened.
            float enter = cascade(helpOpenedAt, i, 14L, 200L);
            if (enter <= 0.01f) continue;
            float lit = anim.of("helpCard" + i, i == hovered);
            int slide = Math.round(6f * (1f - enter));
            String key = HELP_TOPICS.get(i);
            // Hover blends the card halfway toward the active colour.
            int surface = Anim.mix(theme().button, theme().buttonActive, lit * 0.5f);
            if (theme().stripesRows()) {
                g.fill(x, y, x + cardWidth, y + HELP_CARD_HEIGHT, Anim.fadeAlpha(surface, enter));
            } else {
                Draw.rounded(g, x, y, x + cardWidth, y + HELP_CARD_HEIGHT, theme().radius(),
                        Anim.fadeAlpha(surface, enter));
                // A thin accent bar on the left edge that fades in only with hover.
                Draw.rounded(g, x, y + 4, x + 2, y + HELP_CARD_HEIGHT - 4, 1, Anim.fadeAlpha(theme().rich, enter * lit));
            }
            g.text(font, Component.literal(trim(helpTitle(key), cardWidth - 16)), x + 8 + slide, y + 5,
                    Anim.fadeAlpha(theme().text, enter));
            String summary = helpSummary(key);
            // The width limit is divided by the scale because the summary is drawn scaled, e.g. a
            // 204 px card at scale 0.8 allows (204 − 16) / 0.8 = 235 unscaled pixels.
            Draw.scaledText(g, font, trim(summary, Math.round((cardWidth - 16) / minor)), x + 8 + slide,
                    y + 17, Anim.fadeAlpha(theme().muted, enter), minor);
        }
    }

    private void renderHelpPage(GuiGraphicsExtractor g) {
        int top = helpTop();
        int bottom = listBottom();
        int lineStep = font.lineHeight + 1;
        // Lines start 6 px below the top, shifted by the eased scroll.
        int y = top + 6 - Math.round(helpScrollDisplay);
        boolean seenHeading = false;
        int onScreen = 0;
        for (HelpLine line : helpLines()) {
            if (line.kind() == HelpLineKind.HEADING) {
                // The same section gap as helpContentHeight, added before each heading after the
                // first.
                if (seenHeading) y += HELP_SECTION_GAP;
                seenHeading = true;
            }
            int lineHeight = line.kind() == HelpLineKind.DIAGRAM ? helpDiagramHeight() : lineStep;
            // A line partly above the top still draws, since the scissor clips it.
            if (y > top - lineHeight && y < bottom) {
                // The cascade counts only lines on screen, so a scrolled page still cascades from
                // its first visible line.
                float enter = cascade(helpOpenedAt, onScreen++, 9L, 200L);
                if (enter > 0.01f) {
                    int slide = Math.round(8f * (1f - enter));
                    switch (line.kind()) {
                        case HEADING -> {
                            // The rule beside a heading grows in with the cascade.
                            int ruleBottom = y + 1 + Math.round((font.lineHeight - 2) * enter);
                            g.fill(left + 4, y + 1, left + 7, ruleBottom, Anim.fadeAlpha(theme().rich, enter));
                            g.text(font, line.text(), left + 14 + slide, y, Anim.fadeAlpha(theme().rich, enter));
                        }
                        case EXAMPLE -> g.text(font, line.text(), left + 20 + slide, y, Anim.fadeAlpha(theme().coords, enter));
                        case DIAGRAM -> {
                            // Only the "row" tag has a drawing; other tags reserve space and draw
                            // nothing.
                            if ("row".equals(line.tag())) {
                                paintRowDiagram(g, left + 12, y, contentWidth - 24, enter);
                            }
                        }
                        default -> g.text(font, line.text(), left + 12 + slide, y, Anim.fadeAlpha(theme().text, enter));
                    }
                }
            }
            // y advances for every line, visible or not, to stay in step with helpContentHeight.
            y += lineHeight;
        }
    }

    private void renderHelpScrollbar(GuiGraphicsExtractor g, int top, int bottom) {
        // No scrollbar when the content fits.
        int max = helpContentHeight() - helpVisibleHeight();
        if (max <= 0) return;
        int bx = left + contentWidth - 5;
        int trackH = helpVisibleHeight();
        // E.g. a 200 px track over 400 px of content gives a 100 px thumb; it never gets shorter
        // than 16 px.
        int thumbH = Math.max(16, trackH * trackH / Math.max(1, helpContentHeight()));
        int thumbY = top + Math.round((trackH - thumbH) * helpScrollDisplay / max);
        if (theme().stripesRows()) {
            g.fill(bx, top, bx + 2, bottom, 0x30FFFFFF);
            g.fill(bx, thumbY, bx + 2, thumbY + thumbH, 0xA0FFFFFF);
            return;
        }
        Draw.rounded(g, bx, top, bx + 3, bottom, 1, 0x18FFFFFF);
        Draw.rounded(g, bx, thumbY, bx + 3, thumbY + thumbH, 1, 0x66FFFFFF);
    }

    // -------------------------------------------------------------- headers

    private String subtitle() {
        StringBuilder out = new StringBuilder();
        // Parts are joined by the separator: coordinates when present, then records, then pages
        // when there are several, then age once worth saying.
        if (!lookup.coordinates().isEmpty()) {
            out.append(lookup.coordinates()).append(Lang.str("cpg.list.separator"));
        }
        // With filters on it shows shown-of-total; otherwise just the total loaded.
        out.append(filters.isActive()
                ? Lang.str("cpg.list.records_filtered", visible.size(), aggregated.size())
                : Lang.str("cpg.list.records", aggregated.size()));
        if (lookup.totalPages() > 1) {
            out.append(Lang.str("cpg.list.separator"))
                    .append(Lang.str("cpg.list.pages", pageRangeLabel(), lookup.totalPages()));
        }
        // Age comes from the page set's creation time, so a resumed window reports how long ago
        // its data was fetched.
        long age = pages.ageSeconds(System.currentTimeMillis());
        if (age >= AGE_WORTH_SAYING_SECONDS) {
            out.append(Lang.str("cpg.list.separator")).append(Lang.str("cpg.list.loaded", Names.timeAgo(age)));
        }
        return out.toString();
    }

    private String pageRangeLabel() {
        // An em dash when no page is recorded, e.g. a live capture before endLive.
        if (pages.loadedPages().isEmpty()) return "—";
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // Pages are not assumed contiguous; loaded pages {3, 4, 7} give the range 3 to 7.
        for (int page : pages.loadedPages()) {
            min = Math.min(min, page);
            max = Math.max(max, page);
        }
        return min == max ? String.valueOf(min) : Lang.str("cpg.list.page_range", min, max);
    }

    /**
     * A clickable column header: its sort key, left x and hit width.
     */
    private record HeaderSlot(Filters.SortKey key, int x, int width) {}

    private List<HeaderSlot> headerSlots() {
        List<HeaderSlot> slots = new ArrayList<>();
        // Hit widths are the label width plus 10 px, which also leaves room for the sort arrow.
        slots.add(new HeaderSlot(Filters.SortKey.ACTOR, actorNameX(), font.width(Filters.SortKey.ACTOR.label()) + 10));
        slots.add(new HeaderSlot(Filters.SortKey.ITEM, itemNameX(), font.width(Filters.SortKey.ITEM.label()) + 10));
        int countWidth = font.width(Filters.SortKey.COUNT.label()) + 10;
        // Count and time headers are right-anchored to their columns and pushed 4 px right.
        slots.add(new HeaderSlot(Filters.SortKey.COUNT, countRight() - countWidth + 4, countWidth));
        int timeWidth = font.width(Filters.SortKey.TIME.label()) + 10;
        slots.add(new HeaderSlot(Filters.SortKey.TIME, timeRight() - timeWidth + 4, timeWidth));
        return slots;
    }

    private record SummaryHeaderSlot(Summary.Sort key, int x, int width) {}

    private int summaryNetRight() {
        // Summary columns are right-aligned and 66 px apart: net at the edge, then removed, added
        // and actions.
        return left + contentWidth - 6;
    }

    private int summaryRemovedRight() {
        return summaryNetRight() - 66;
    }

    private int summaryAddedRight() {
        return summaryRemovedRight() - 66;
    }

    private int summaryActionsRight() {
        return summaryAddedRight() - 66;
    }

    private List<SummaryHeaderSlot> summaryHeaderSlots() {
        List<SummaryHeaderSlot> slots = new ArrayList<>();
        // The key column's label depends on the grouping, e.g. by actor or by action.
        slots.add(new SummaryHeaderSlot(Summary.Sort.KEY, actorNameX(), font.width(mode.groupBy().columnLabel()) + 10));
        slots.add(summarySlot(Summary.Sort.ACTIONS, summaryActionsRight()));
        slots.add(summarySlot(Summary.Sort.ADDED, summaryAddedRight()));
        slots.add(summarySlot(Summary.Sort.REMOVED, summaryRemovedRight()));
        slots.add(summarySlot(Summary.Sort.NET, summaryNetRight()));
        return slots;
    }

    private SummaryHeaderSlot summarySlot(Summary.Sort key, int rightEdge) {
        // Wider than the list headers (14 px), shifted 6 px right so the arrow sits over the
        // numbers.
        int w = font.width(key.label()) + 14;
        return new SummaryHeaderSlot(key, rightEdge - w + 6, w);
    }

    /** Slide the sort underline toward the active column; the first placement jumps. */
    private void moveSortMark(int x, int width) {
        // The first placement jumps straight to the column.
        if (sortMarkX < 0) {
            sortMarkX = x;
            sortMarkWidth = width;
            return;
        }
        // Afterwards position and width ease toward the target at rate 0.055, so a sort change
        // slides the underline across.
        sortMarkX = anim.of("sortMarkX", x, 0.055);
        sortMarkWidth = anim.of("sortMarkWidth", width, 0.055);
    }

    private void renderSortMark(GuiGraphicsExtractor g, float alpha) {
        // Nothing is drawn until some column has placed the mark.
        if (sortMarkX < 0f || alpha <= 0f) return;
        int x = Math.round(sortMarkX), w = Math.round(sortMarkWidth);
        g.fill(x, headerY() + 9, x + w, headerY() + 10, Anim.fadeAlpha(theme().buttonActive | 0xFF000000, alpha));
    }

    private void paintColumnLabel(GuiGraphicsExtractor g, String label, int x, int colour) {
        float scale = theme().minorScale();
        // At full scale the label is drawn plainly; smaller scales are centred on the header line.
        if (scale >= 1f) {
            g.text(font, Component.literal(label), x, headerY(), colour);
            return;
        }
        Draw.scaledText(g, font, label, x, headerY() + (font.lineHeight - Draw.scaledHeight(font, scale)) / 2f, colour, scale);
    }

    private int columnLabelWidth(String label) {
        return Draw.scaledWidth(font, label, theme().minorScale());
    }

    private int headerY() {
        return HEADER_Y - reclaimed();
    }

    private void renderColumnHeaders(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (theme().stripesRows()) {
            // Vanilla fills a header band; themed panels draw a hairline under the labels instead.
            g.fill(left, headerY() - 2, left + contentWidth, headerY() + 10, theme().headerFill);
        } else {
            g.fill(left + 6, headerY() + 10, left + contentWidth - 6, headerY() + 11, 0x28FFFFFF);
        }
        // Raw mode has no sortable columns, only the band.
        if (mode == ViewMode.RAW) return;
        // This only affects hover; header clicks are handled in mouseClicked.
        boolean sortable = !loader.isBatchActive() && loader.pendingPage() < 0;
        if (mode.isSummary()) {
            for (SummaryHeaderSlot slot : summaryHeaderSlots()) {
                boolean active = summarySort == slot.key();
                String base = slot.key() == Summary.Sort.KEY ? mode.groupBy().columnLabel() : slot.key().label();
                boolean hovered = sortable && mouseX >= slot.x() && mouseX < slot.x() + slot.width()
                        && mouseY >= headerY() - 2 && mouseY < headerY() + 10;
                // Active columns stay fully lit, and hover lights the rest.
                float hover = anim.of(slot.key(), active || hovered);
                // The arrow reads ▼ for descending and ▲ for ascending.
                String label = base + (active ? (summaryDescending ? " ▼" : " ▲") : "");
                paintColumnLabel(g, label, slot.x(), Anim.mix(theme().muted, theme().text, hover));
                if (active) {
                    // Measured from the label including its arrow, so the underline spans both.
                    moveSortMark(slot.x(), columnLabelWidth(label));
                }
            }
            renderSortMark(g, 1f);
            return;
        }
        for (HeaderSlot slot : headerSlots()) {
            boolean active = filters.sortKey() == slot.key();
            boolean hovered = sortable && mouseX >= slot.x() && mouseX < slot.x() + slot.width()
                    && mouseY >= headerY() - 2 && mouseY < headerY() + 10;
            float hover = anim.of(slot.key(), active || hovered);
            String label = slot.key().label();
            if (active) label += (filters.descending() ? " ▼" : " ▲");
            paintColumnLabel(g, label, slot.x(), Anim.mix(theme().muted, theme().text, hover));
            if (active) {
                moveSortMark(slot.x(), columnLabelWidth(label));
            }
        }
        renderSortMark(g, 1f);
    }

    /** Entry progress (0..1) of the {@code row}-th item of a staggered cascade started at {@code startedAt}. */
    private float cascade(long startedAt, int row, long stepMillis, long fadeMillis) {
        if (!Anim.enabled()) return 1f;
        // Delay counts at most ROW_STAGGER_CAP steps whatever stepMillis is; e.g. item 3 with 14
        // ms steps starts at 42 ms, and at 142 ms the value is easeOutCubic(100 / 200).
        long elapsed = System.currentTimeMillis() - startedAt - Math.min(row, ROW_STAGGER_CAP) * stepMillis;
        if (elapsed <= 0) return 0f;
        return Anim.easeOutCubic(elapsed / (float) fadeMillis);
    }

    // -------------------------------------------------------------- rows

    private void renderRaw(GuiGraphicsExtractor g) {
        // Shows what the server actually answered, with unparsed lines marked.
        List<Lookup.RawLine> lines = lookup.rawLines();
        // An answer with no lines shows a centred empty message.
        if (lines.isEmpty()) {
            g.centeredText(font, Lang.tr("cpg.raw.empty"), width / 2, listTop() + visibleHeight() / 2, theme().muted);
            return;
        }
        g.enableScissor(left, listTop(), left + contentWidth, listBottom());
        int step = font.lineHeight + 2;
        // Starts 4 px below the list top, shifted by the eased scroll; rawContentHeight matches
        // this with +8.
        int y = listTop() + 4 - Math.round(scrollDisplay);
        int shown = 0;
        for (Lookup.RawLine raw : lines) {
            if (y > listTop() - step && y < listBottom()) {
                // The cascade counts visible lines from when the view was entered.
                float enter = cascade(viewEnteredAt, shown++, 12L, 180L);
                if (enter > 0.01f) {
                    int slide = Math.round(10f * (1f - enter));
                    int colour = Anim.fadeAlpha(raw.parsed() ? theme().text : theme().removed, enter);
                    g.text(font, Component.literal(raw.text()), left + 6 + slide, y, colour);
                    // Unparsed lines are shown in the removed colour with a marker after the text.
                    if (!raw.parsed()) {
                        g.text(font, Lang.tr("cpg.raw.unparsed"), left + 6 + slide + font.width(raw.text()),
                                y, Anim.fadeAlpha(theme().removed, enter));
                    }
                }
            }
            y += step;
        }
        g.disableScissor();
        renderScrollbar(g);
    }

    private int rawContentHeight() {
        // Line step of font height + 2, plus 8 px for the padding at top and bottom.
        return lookup.rawLines().size() * (font.lineHeight + 2) + 8;
    }

    private void renderRows(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (mode == ViewMode.RAW) {
            // Raw mode uses the header line for its own title instead of columns.
            g.text(font, Lang.tr("cpg.raw.title"), left + 6, headerY(), theme().muted);
            renderRaw(g);
            return;
        }
        int total = mode.isSummary() ? totals.size() : visible.size();
        if (total == 0) {
            // Empty because nothing is loaded, or because the filters hid every row.
            Component message = aggregated.isEmpty() ? Lang.tr("cpg.list.empty") : Lang.tr("cpg.list.no_matches");
            // The message waits until falling rows have gone, then rises 6 px into place.
            float enter = anim.of("emptyMessage", leavingRows.isEmpty(), 0.09);
            g.centeredText(font, message, width / 2,
                    listTop() + visibleHeight() / 2 + Math.round(6f * (1f - enter)),
                    Anim.fadeAlpha(theme().muted, enter));
            // Rows filtered out of a now-empty list still fall away behind the message.
            if (mode == ViewMode.LIST) {
                g.enableScissor(left, listTop(), left + contentWidth, listBottom());
                renderLeavingRows(g);
                g.disableScissor();
            }
            return;
        }
        // Kept off while rows show, so the message fades in again the next time the list empties.
        anim.of("emptyMessage", false, 0.09);

        g.enableScissor(left, listTop(), left + contentWidth, listBottom());
        if (mode == ViewMode.LIST) renderLeavingRows(g);
        // Only rows that can be seen are drawn, e.g. rowHeight 20 and scroll 45 give first 2, and
        // a 200 px view gives last = min(total, 2 + 10 + 2).
        int scrollOffset = Math.round(scrollDisplay);
        int first = Math.max(0, scrollOffset / rowHeight());
        int last = Math.min(total, first + (visibleHeight() / rowHeight()) + 2);
        for (int i = first; i < last; i++) {
            int y = listTop() + i * rowHeight() - scrollOffset;
            // No hover during loading; the pointer must also be inside the clipped list.
            boolean hover = !loader.isBatchActive() && loader.pendingPage() < 0
                    && mouseX >= left && mouseX <= left + contentWidth
                    && mouseY >= y && mouseY < y + rowHeight()
                    && mouseY >= listTop() && mouseY < listBottom();
            if (mode.isSummary()) renderSummaryRow(g, totals.get(i), y, hover, mouseX, mouseY, i);
            else renderRow(g, visible.get(i), y, hover, mouseX, mouseY, i);
        }
        g.disableScissor();
        renderScrollbar(g);
    }

    /** Rows filtered out of the view fall away and fade before disappearing. */
    private void renderLeavingRows(GuiGraphicsExtractor g) {
        if (leavingRows.isEmpty()) return;
        // Turning animations off drops anything still falling.
        if (!Anim.enabled()) {
            leavingRows.clear();
            return;
        }
        long now = System.currentTimeMillis();
        // Rows are pruned once their leave time has passed, before being drawn.
        leavingRows.removeIf(row -> now - row.removedAt() >= ROW_LEAVE_MILLIS);
        int scrollOffset = Math.round(scrollDisplay);
        // They fall the full view height plus one row, so they end below the list.
        int fallDistance = visibleHeight() + rowHeight();
        for (LeavingRow entry : leavingRows) {
            float progress = Math.min(1f, (now - entry.removedAt()) / (float) ROW_LEAVE_MILLIS);
            int y = listTop() + entry.fromIndex() * rowHeight() - scrollOffset
                    + Math.round(fallDistance * Anim.easeInCubic(progress));
            if (y + rowHeight() < listTop() || y > listBottom()) continue;
            // Fully opaque until 35% of the fall, then fading to zero at the end.
            float alpha = 1f - Anim.easeOutCubic(Math.max(0f, (progress - 0.35f) / 0.65f));
            // Drawn unhovered with a −1 pointer, so leaving rows never show a tooltip.
            renderRow(g, entry.row(), y, false, -1, -1, entry.fromIndex(), alpha);
        }
    }

    private void renderSummaryRow(GuiGraphicsExtractor g, Summary.Group total, int y, boolean hover,
            int mouseX, int mouseY, int rowIndex) {
        float enter;
        if (!Anim.enabled()) enter = 1f;
        else {
            long delay = Math.min(rowIndex, SUMMARY_STAGGER_CAP) * SUMMARY_STAGGER_MILLIS;
            long elapsed = System.currentTimeMillis() - summaryChangedAt - delay;
            // Each group waits its own stagger, then slides in and fades over SUMMARY_ROW_MILLIS.
            // The eleventh group starts 150 ms after a change.
            enter = elapsed <= 0 ? 0f : Anim.easeOutCubic(Math.min(1f, elapsed / (float) SUMMARY_ROW_MILLIS));
        }
        int rowTop = y + Math.round(ROW_SLIDE_PIXELS * (1f - enter));
        paintRowBackground(g, rowTop, hover, rowIndex, enter);

        int net = total.net();
        // Net above zero uses the added colour, below zero the removed colour, zero the muted one.
        int accent = net == 0 ? theme().muted : net > 0 ? theme().added : theme().removed;
        if (theme().stripesRows()) {
            g.fill(left, rowTop, left + theme().accentWidth, rowTop + rowHeight(), Anim.fadeAlpha(accent, enter));
        } else {
            // Grouping by action shows the verb's glyph; other groupings show a direction glyph
            // from the net sign.
            String[] glyph = mode.groupBy() == Summary.GroupBy.ACTION
                    ? Icons.forVerb(total.key(), net) : Icons.direction(net);
            paintChip(g, rowTop, glyph, accent, enter);
        }

        int textY = rowTop + 7;
        int iconX = left + rowStart();
        if (total.head() != null) {
            boolean itemStandIn = total.container() || Names.isEntity(total.head());
            drawActorIcon(g, total.head(), itemStandIn, iconX, rowTop + 3);
        } else if (!total.icon().isEmpty()) {
            g.item(total.icon(), iconX, rowTop + 3);
        }

        // The label is trimmed to stop 24 px before the actions column.
        Component label = Component.literal(trim(total.label().getString(), summaryActionsRight() - actorNameX() - 24));
        g.text(font, label, actorNameX(), textY, Anim.fadeAlpha(theme().text, enter));

        rightAligned(g, String.valueOf(total.actions()), summaryActionsRight(), textY, Anim.fadeAlpha(theme().muted, enter));
        // A zero added or removed count shows a dash in the muted colour instead of +0 or −0.
        rightAligned(g, total.added() == 0 ? "—" : "+" + total.added(), summaryAddedRight(), textY,
                Anim.fadeAlpha(total.added() == 0 ? theme().muted : theme().added, enter));
        rightAligned(g, total.removed() == 0 ? "—" : "−" + total.removed(), summaryRemovedRight(), textY,
                Anim.fadeAlpha(total.removed() == 0 ? theme().muted : theme().removed, enter));
        // Positive nets get an explicit plus; zero and negatives print as is.
        rightAligned(g, net > 0 ? "+" + net : String.valueOf(net), summaryNetRight(), textY, Anim.fadeAlpha(accent, enter));

        if (hover) {
            String tip = Lang.str(
                    "cpg.summary.tooltip",
                    total.label().getString(), total.actions(), total.added(),
                    total.removed(), net > 0 ? "+" + net : String.valueOf(net));
            multiLineTooltip(g, tip, mouseX, mouseY);
        }
    }

    private void multiLineTooltip(GuiGraphicsExtractor g, String text, int mouseX, int mouseY) {
        // Wraps the text at 220 px and shows it on the next frame.
        g.setTooltipForNextFrame(font, font.split(Component.literal(text), TOOLTIP_WIDTH), mouseX, mouseY);
    }

    /** A player actor is drawn as their face; containers and creatures get an item stand-in. */
    private void drawActorIcon(GuiGraphicsExtractor g, String actor, boolean itemStandIn, int x, int y) {
        if (itemStandIn) {
            ItemStack stand = Names.containerIcon(actor);
            if (!stand.isEmpty()) g.item(stand, x, y);
            return;
        }

        PlayerSkin skin = Skins.skin(actor);
        // Players are drawn as a 16 px face from their skin.
        PlayerFaceExtractor.extractRenderState(g, skin, x, y, 16);
    }

    private void rightAligned(GuiGraphicsExtractor g, String text, int rightEdge, int y, int colour) {
        // Full-scale text ending at rightEdge, used by the summary columns.
        g.text(font, Component.literal(text), rightEdge - font.width(text), y, colour);
    }

    private void renderRow(GuiGraphicsExtractor g, Row row, int y, boolean hovered, int mouseX, int mouseY, int rowIndex) {
        // Visible rows draw at full opacity; leaving rows pass their own alpha.
        renderRow(g, row, y, hovered, mouseX, mouseY, rowIndex, 1f);
    }

    private void renderRow(GuiGraphicsExtractor g, Row row, int y, boolean hovered, int mouseX, int mouseY, int rowIndex, float rowAlpha) {
        boolean animationsOn = Anim.enabled();
        long now = System.currentTimeMillis();
        // With animations off the entry is dropped at once, so the row draws settled.
        Long arrival = animationsOn ? enteringRows.get(row) : null;
        if (!animationsOn) enteringRows.remove(row);
        // Rows staged with a future start are not drawn at all until that moment.
        if (arrival != null && now < arrival) return;   // staged but not yet due

        LogEntry entry = row.entry();
        long age = arrival == null ? Long.MAX_VALUE : now - arrival;
        // Once the entry animation has run for ROW_FADE_MILLIS the row leaves enteringRows, and its
        // age becomes Long.MAX_VALUE, which skips both the slide and the highlight. At age 300 ms
        // the slide (220 ms) is over, but the highlight still shows.
        if (age >= ROW_FADE_MILLIS) { enteringRows.remove(row); age = Long.MAX_VALUE; }

        int drawnY = y;
        // Entering rows start 10 px low and ease up over 220 ms.
        if (age < ROW_SLIDE_MILLIS) {
            float t = Anim.easeOutCubic(age / (float) ROW_SLIDE_MILLIS);
            drawnY += Math.round(ROW_SLIDE_PIXELS * (1f - t));   // starts low, lands in place
        }

        RowMove move = animationsOn ? rowMoves.get(row) : null;
        if (!animationsOn) rowMoves.remove(row);
        // A move older than ROW_MOVE_MILLIS is removed and drawn in place.
        if (move != null) {
            long moveAge = now - move.startedAt();
            if (moveAge >= ROW_MOVE_MILLIS) rowMoves.remove(row);
            else {
                float eased = Anim.easeOutCubic(moveAge / (float) ROW_MOVE_MILLIS);
                // E.g. a row moved from index 5 to 2 starts three rows lower and eases up over 320
                // ms.
                int rowsAway = move.fromIndex() - rowIndex;
                drawnY += Math.round(rowsAway * rowHeight() * (1f - eased));
            }
        }

        paintRowBackground(g, drawnY, hovered, rowIndex, rowAlpha);
        if (age < ROW_FADE_MILLIS) {
            // New-row tint: alpha 150 at arrival, 75 at 350 ms, zero at 700 ms, scaled by the
            // row's own alpha.
            int highlight = Math.round(150f * (1f - age / (float) ROW_FADE_MILLIS) * rowAlpha);
            g.fill(left, drawnY, left + contentWidth, drawnY + rowHeight(), (highlight << 24) | COLOUR_ROW_NEW);
        }

        // One accent colour per entry drives the chip or stripe and the item name.
        int accent = ActionColours.of(entry);
        paintRowAccent(g, drawnY, entry, accent, rowAlpha);

        int textY = drawnY + (rowHeight() - font.lineHeight) / 2 + 1;

        int headX = left + rowStart();
        drawActorIcon(g, entry.cleanActor(), entry.isContainer() || entry.isCreature(), headX,
                drawnY + (rowHeight() - 16) / 2);

        // Creature actors are shown by display name; players by their name as logged.
        String who = entry.isCreature() ? Names.display(entry.cleanActor()).getString() : entry.cleanActor();

        int iconX = itemColumnX();
        int itemNameX = itemNameX();
        // Trimmed to stop 7 px before the item icon column.
        g.text(font, Component.literal(trim(who, iconX - actorNameX() - 7)), actorNameX(), textY, Anim.fadeAlpha(theme().text, rowAlpha));

        String time = row.timeAgo();
        boolean itemHovered = false;
        // Signs show a pencil mark and the sign's text instead of an item.
        if (entry.isSign()) {
            g.text(font, Component.literal("✎"), iconX + 4, textY, Anim.fadeAlpha(theme().muted, rowAlpha));

            Component text = Component.literal(trim(entry.signText(), nameLimit() - itemNameX));
            g.text(font, text, itemNameX, textY, Anim.fadeAlpha(theme().text, rowAlpha));
        }
        else {
            itemHovered = renderItem(g, row, iconX, itemNameX, drawnY, textY, accent, mouseX, mouseY, rowAlpha);

            // Counts of 1 are left out.
            if (entry.count() > 1) {
                minorRight(g, "×" + entry.count(), countRight(), drawnY, Anim.fadeAlpha(theme().text, rowAlpha));
            }
        }
        minorRight(g, time, timeRight(), drawnY, Anim.fadeAlpha(theme().muted, rowAlpha));

        // The plain-text summary only shows when the item's own tooltip is not showing.
        if (hovered && !itemHovered) {
            // The tooltip reads actor, verb and thing, then a grouped count when above 1, then the
            // local exact time on its own line when known.
            StringBuilder tip = new StringBuilder().append(entry.cleanActor()).append(' ').append(Names.verb(entry.verb()));
            String what = row.displayName().getString();
            if (!what.isBlank()) tip.append(' ').append(what);
            if (entry.grouped() > 1) tip.append(Lang.str("cpg.list.grouped", entry.grouped()));
            if (row.hasExactTime()) tip.append('\n').append(row.exactTimeLocal());
            multiLineTooltip(g, tip.toString(), mouseX, mouseY);
        }
    }

    /**
     * An item cell: icon, name, location and enchantments, clipped before the count column.
     *
     * @return true when the item's own tooltip was shown
     */
    private boolean renderItem(GuiGraphicsExtractor g, Row row, int iconX, int nameX, int rowY, int textY, int accent, int mouseX, int mouseY, float alpha) {
        // Items with an empty icon draw no icon and cannot show an item tooltip.
        ItemStack stack = row.icon();
        if (!stack.isEmpty()) g.item(stack, iconX, rowY + 3);

        // Clips the text at nameLimit; Math.max keeps the clip from inverting when the limit falls
        // left of nameX.
        g.enableScissor(nameX, rowY, Math.max(nameX, nameLimit()), rowY + rowHeight());
        int cursor = nameX;

        // Rich items get a star before the name.
        if (row.isRich()) {
            g.text(font, Component.literal("✦"), cursor, textY, Anim.fadeAlpha(theme().rich, alpha));
            cursor += font.width("✦ ");
        }

        Component name = row.displayName();
        // Custom-named items use the rich colour; others use the action accent.
        g.text(font, name, cursor, textY, Anim.fadeAlpha(row.hasCustomName() ? theme().rich : accent, alpha));
        cursor += font.width(name) + 6;

        if (row.hasLocation()) {
            String at = row.location().toString();
            g.text(font, Component.literal(at), cursor, textY, Anim.fadeAlpha(theme().coords, alpha));
            cursor += font.width(at) + 6;
        }

        String enchant = row.enchantmentSummary();
        if (!enchant.isEmpty()) {
            g.text(font, Component.literal(enchant), cursor, textY, Anim.fadeAlpha(theme().muted, alpha));
            cursor += font.width(enchant);
        }

        g.disableScissor();

        // Hover is hit-tested against the drawn text, not the whole row.
        boolean onItem = mouseX >= iconX && mouseX < Math.min(cursor, nameLimit())
                && mouseY >= rowY + 3 && mouseY < rowY + 19
                && mouseY >= listTop() && mouseY < listBottom();
        // No item tooltip while loading, matching the row hover rule.
        if (onItem && loader.pendingPage() < 0 && !loader.isBatchActive() && !stack.isEmpty()) {
            g.setTooltipForNextFrame(font, stack, mouseX, mouseY);
            return true;
        }
        return false;
    }

    private void placeBars() {
        // Sets both bars' track, content height and scroll limit from the current layout before
        // any press or drag is tested.
        listBar.place(left + contentWidth - 3, listTop(), listBottom(),
                contentHeight(), Math.max(0, contentHeight() - visibleHeight()));
        helpBar.place(left + contentWidth - 5, helpTop(), listBottom(),
                helpContentHeight(), Math.max(0, helpContentHeight() - helpVisibleHeight()));
    }

    /** Brighter for a while after scrolling, dimmer otherwise. */
    private void renderScrollbar(GuiGraphicsExtractor g) {
        // No bar when the content fits.
        int max = contentHeight() - visibleHeight();
        if (max <= 0) return;
        int bx = left + contentWidth - 3;
        int trackH = visibleHeight();
        // E.g. a 200 px track over 800 px of content gives a 50 px thumb; at scroll 300 of max 600
        // it sits 75 px down.
        int thumbH = Math.max(16, trackH * trackH / Math.max(1, contentHeight()));
        int thumbY = listTop() + Math.round((trackH - thumbH) * scrollDisplay / max);
        // Brighter for 900 ms after the last scroll, easing back otherwise.
        boolean wasScrolling = System.currentTimeMillis() - lastScrollAt < SCROLLBAR_LINGER_MILLIS;
        float lit = anim.of("scrollbar", wasScrolling, 0.12);
        g.fill(bx, listTop(), bx + 2, listBottom(), Anim.fadeAlpha(0x30FFFFFF, 0.45f + lit * 0.55f));
        g.fill(bx, thumbY, bx + 2, thumbY + thumbH, Anim.fadeAlpha(0xFFFFFFFF, 0.4f + lit * 0.23f));
    }

    // --------------------------------------------------------------- pager

    private record PagerButton(int page, String label, int x, int width) {}

    private int pagerY() {
        // 10 px below the list bottom, inside the bottom margin.
        return height - BOTTOM_MARGIN + 10;
    }

    private List<PagerButton> pagerButtons() {
        List<PagerButton> results = new ArrayList<>();
        int total = lookup.totalPages();
        // One page needs no pager, so the list is empty.
        if (total <= 1) return results;
        int current = lookup.currentPage();

        // Always the first and last page, and a window of two around the current one.
        TreeSet<Integer> pageNumbers = new TreeSet<>();
        pageNumbers.add(1);
        pageNumbers.add(total);
        // E.g. 20 pages on page 10 give {1, 8, 9, 10, 11, 12, 20}; on page 2 they give {1, 2, 3,
        // 4, 20}.
        for (int page = current - 2; page <= current + 2; page++) {
            if (page >= 1 && page <= total) pageNumbers.add(page);
        }

        // Previous/next arrows around the numbers, with an ellipsis (page -1) over each gap.
        List<PagerSlot> slots = new ArrayList<>();
        // The arrows point at current − 1 and current + 1 even at the ends; isUsable rejects page
        // 0.
        slots.add(new PagerSlot(current - 1, "‹"));
        int previous = 0;
        for (int page : pageNumbers) {
            // A gap of more than one page gets an ellipsis marked as page −1, e.g. between 1 and 8
            // and between 12 and 20.
            if (previous != 0 && page > previous + 1) slots.add(new PagerSlot(-1, "…"));
            slots.add(new PagerSlot(page, String.valueOf(page)));
            previous = page;
        }
        slots.add(new PagerSlot(current + 1, "›"));

        int gap = 3;
        int sum = 0;
        // Each button is the label width plus 8 px, at least 16 px, with 3 px gaps; the total is
        // used to centre the row.
        for (PagerSlot slot : slots) sum += Math.max(16, font.width(slot.label()) + 8) + gap;
        sum -= gap;

        int startX = (width - sum) / 2;
        for (PagerSlot slot : slots) {
            int buttonWidth = Math.max(16, font.width(slot.label()) + 8);
            results.add(new PagerButton(slot.page(), slot.label(), startX, buttonWidth));
            startX += buttonWidth + gap;
        }
        return results;
    }

    private record PagerSlot(int page, String label) {}

    private void renderPager(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // With one page the pager area shows how to close the window instead.
        if (lookup.totalPages() <= 1) {
            g.centeredText(font, Lang.tr("cpg.pager.close"), width / 2, height - 18, theme().muted);
            return;
        }
        // A lookup that cannot navigate shows its page text with no buttons.
        if (!lookup.canNavigate()) {
            g.centeredText(font, Lang.tr("cpg.pager.no_links", lookup.currentPage(), lookup.totalPages()),
                    width / 2, height - 18, theme().muted);
            return;
        }

        int y = pagerY();
        // While the jump field is open, only a caption to its left is drawn; the field draws
        // itself.
        if (pageInputOpen) {
            // The field draws itself; only caption it with how many pages there are.
            String caption = Lang.str("cpg.pager.jump.of", lookup.totalPages());
            int captionX = pageInputLeft() - 8 - font.width(caption);
            g.text(font, Component.literal(caption), captionX, y + 5, theme().muted);
            return;
        }

        for (PagerButton b : pagerButtons()) {
            boolean current = b.page() == lookup.currentPage();
            // Buttons are unusable during a batch, or when isUsable rejects them.
            boolean usable = !loader.isBatchActive() && isUsable(b);
            boolean hover = usable
                    && mouseX >= b.x() && mouseX < b.x() + b.width()
                    && mouseY >= y && mouseY < y + PAGER_HEIGHT;
            // Animation keys are per page number, so both ellipses share the key for −1.
            float hoverAmount = anim.of("pager" + b.page(), current ? 1f : hover ? 0.6f : 0f);
            if (hoverAmount > 0.01f) {
                // The background grows out from the centre; the current page's button is full
                // width, a hovered one reaches 60%.
                int inset = Math.round(b.width() / 2f * (1f - Anim.easeOutCubic(hoverAmount)));
                int colour = Anim.mix(theme().button, theme().buttonActive, current ? Math.min(1f, hoverAmount / 0.6f) : 0f);
                Draw.rounded(g, b.x() + inset, y, b.x() + b.width() - inset, y + PAGER_HEIGHT,
                        theme().radius(), Anim.fadeAlpha(colour, Math.min(1f, hoverAmount * 1.6f)));
            }

            // Labels of unusable buttons fade to the muted colour, except the current page.
            float textAmount = anim.of("pagerText" + b.page(), usable || current);
            int textColour = Anim.mix(theme().muted, theme().text, textAmount);
            g.centeredText(font, Component.literal(b.label()), b.x() + b.width() / 2, y + 5, textColour);
        }

        // A timed-out page request is reported under the pager.
        if (loader.timedOut()) {
            g.centeredText(font, Lang.tr("cpg.load.timeout"), width / 2, height - 10, theme().removed);
        }
    }

    private boolean isUsable(PagerButton b) {
        // Needs a real page other than the current one and a command the lookup can build for it.
        return b.page() >= 1 && b.page() != lookup.currentPage() && lookup.commandForPage(b.page()) != null;
    }

    public void clientTick() {
        // Loader timing is driven by the client tick; the loader spaces its requests by
        // requestGapTicks.
        loader.tick();
    }

    private Row rowAt(double mouseX, double mouseY) {
        // Outside the list area there is no row.
        if (mouseX < left || mouseX > left + contentWidth || mouseY < listTop() || mouseY >= listBottom()) return null;
        // Uses the target scroll, so during an eased scroll the hit follows where the list is
        // heading; e.g. y 40 below the top with scroll 60 and 20 px rows is index 5.
        int index = (int) ((mouseY - listTop() + scroll) / rowHeight());
        return index >= 0 && index < visible.size() ? visible.get(index) : null;
    }

    private int pageInputLeft() {
        // The jump field is 60 px wide and centred, one pixel above the pager line.
        return width / 2 - PAGE_INPUT_WIDTH / 2;
    }

    private int pageInputTop() {
        return pagerY() - 1;
    }

    /** Open the jump-to-page box over the pager. */
    private void openPageInput() {
        // Any earlier field is removed first so two cannot coexist.
        if (pageInputField != null) removeWidget(pageInputField);
        pageInputOpen = true;

        boolean themed = !theme().stripesRows();
        int boxX = pageInputLeft() + (themed ? FIELD_PADDING : 0);
        int boxW = PAGE_INPUT_WIDTH - (themed ? FIELD_PADDING * 2 : 0);

        ThemedEditBox field = new ThemedEditBox(font, boxX, pageInputTop(), boxW, WIDGET_HEIGHT,
                Lang.tr("cpg.pager.jump"));
        field.setHint(Lang.tr("cpg.pager.jump"));
        // Allows up to six digits of page number.
        field.setMaxLength(6);
        if (themed) {
            field.setBordered(false);
            field.setTextColor(theme().text);
            field.centreText();
        }
        pageInputField = field;
        addRenderableWidget(pageInputField);
        // The screen and the field both take focus so typing goes straight in.
        setFocused(pageInputField);
        pageInputField.setFocused(true);
    }

    private void closePageInput() {
        // The field is removed from the screen and forgotten.
        pageInputOpen = false;
        if (pageInputField != null) {
            removeWidget(pageInputField);
            pageInputField = null;
        }
    }

    private void submitPageInput() {
        if (pageInputField == null) return;
        String typed = pageInputField.getValue().strip();
        // The box is closed first, so every outcome, valid or not, closes it.
        closePageInput();
        try {
            int page = Integer.parseInt(typed);
            // Pages outside 1 to totalPages give a notice instead of a request.
            if (page >= 1 && page <= lookup.totalPages()) goToPage(page);
            else CoreProtectGui.notice(Lang.str("cpg.pager.out_of_range", lookup.totalPages()));
        }
        catch (NumberFormatException ex) {
            // Not a number: close without an error.
        }
    }

    /** Show or hide the locally stored history rows for this lookup alongside the loaded ones. */
    private void toggleHistory() {
        // Hiding drops the stored rows and rebuilds from the loaded ones alone.
        if (historyShown) {
            historyShown = false;
            historyRows = List.of();
            rebuildVisible();
            CoreProtectGui.notice(Lang.str("cpg.history.hidden"));
            return;
        }

        // When nothing is stored, the notice says so and history stays hidden.
        List<StoredEntry> stored = HistoryStore.forLookup(lookup);
        if (stored.isEmpty()) {
            CoreProtectGui.notice(Lang.str("cpg.history.empty"));
            return;
        }
        historyRows = Rows.fromStored(stored);
        historyShown = true;
        rebuildVisible();
        // The reported count is after filtering and merging, not the stored total.
        CoreProtectGui.notice(Lang.str("cpg.history.shown", visible.size()));
    }

    /** Drops a map waypoint where the log says something happened. */
    private void markOnMap(Row row) {
        // Without a supported map the notice explains and nothing is created.
        if (!Waypoints.available()) {
            CoreProtectGui.notice(Lang.str("cpg.waypoint.no_map"));
            return;
        }
        // A notice only appears when the waypoint was made.
        if (Waypoints.create(row)) {
            CoreProtectGui.notice(Lang.str("cpg.waypoint.made", row.location().toString()));
        }
    }

    /** Sends the row's teleport command (without a leading slash) and closes the screen. */
    private void teleportTo(Row row) {
        Minecraft mc = Minecraft.getInstance();
        // Needs a server connection; sendCommand takes the command without its leading slash.
        if (mc.getConnection() == null) return;
        String command = row.teleportCommand();
        mc.getConnection().sendCommand(command.startsWith("/") ? command.substring(1) : command);
        // The screen closes so the teleport can be seen.
        mc.gui.setScreen(null);
    }

    private static boolean giveable(Row row) {
        // A row can be given only when it has a non-empty item icon.
        return !row.icon().isEmpty();
    }

    /** One line of the give menu; {@code action} returns true to keep the menu open. */
    private record GiveChoice(Component label, Component hint, boolean enabled, BooleanSupplier action) {
    }

    /** A choice that runs its action and closes the menu. */
    private static GiveChoice choice(Component label, Component hint, boolean enabled, Runnable action) {
        // Plain choices always close the menu after running.
        return new GiveChoice(label, hint, enabled, () -> {
            action.run();
            return false;
        });
    }

    /**
     * Rebuilt on every frame and every click, so labels follow the armed state and creative mode.
     */
    private List<GiveChoice> giveChoices(Row row) {
        LogEntry entry = row.entry();
        // Only players can hold an item; containers and creatures get a disabled choice with an
        // explaining hint.
        boolean actorCanHold = !entry.isContainer() && !entry.isCreature();

        List<GiveChoice> out = new ArrayList<>();
        out.add(choice(Lang.tr("cpg.give.actor", entry.cleanActor()),
                actorCanHold
                        ? Lang.tr("cpg.give.hint.give", giveCommandPreview(entry.cleanActor(), row))
                        : Lang.tr("cpg.give.hint.not_a_player"),
                actorCanHold, () -> giveItem(entry.cleanActor(), row)));
        // Giving to oneself is always enabled.
        out.add(choice(Lang.tr("cpg.give.self"),
                Lang.tr("cpg.give.hint.give", giveCommandPreview(selfName(), row)),
                true, () -> giveItem(selfName(), row)));
        // The creative choice is enabled only in creative mode, and its hint says so either way.
        out.add(choice(Lang.tr("cpg.give.creative"),
                Lang.tr(inCreative() ? "cpg.give.hint.creative" : "cpg.give.hint.needs_creative"),
                inCreative(), () -> giveViaCreative(row)));

        if (rollbackable(row)) {
            // The confirm label says what the rollback will do to players or containers; an
            // unknown or null effect falls to the world wording.
            String confirm = switch (Rollback.effect(entry)) {
                case GIVES_TO_PLAYER -> "cpg.give.rollback_confirm_player";
                case TAKES_FROM_PLAYER -> "cpg.give.rollback_confirm_takes";
                case REFILLS_CONTAINER -> "cpg.give.rollback_confirm";
                case null, default -> "cpg.give.rollback_confirm_world";
            };
            // Rollback and restore need two clicks each; their hints preview the commands.
            out.add(armed("cpg.give.rollback", confirm, Armed.ROLLBACK,
                    Lang.tr("cpg.give.hint.rollback", String.valueOf(Rollback.command(row))),
                    () -> runRollback(row)));
            out.add(armed("cpg.give.restore", "cpg.give.restore_confirm", Armed.RESTORE,
                    Lang.tr("cpg.give.hint.restore", String.valueOf(Rollback.restoreCommand(row))),
                    () -> runRestore(row)));
        }
        return out;
    }

    private String giveCommandPreview(String target, Row row) {
        // Shows the command with a slash, or a dash when no command can be built.
        ItemCommand.Result result = ItemCommand.give(target, row.icon(), row.entry().count(), row.hasDetail());
        return result == null ? "—" : "/" + result.command();
    }

    private enum Armed { NONE, ROLLBACK, RESTORE }

    /**
     * One shared flag, so at most one choice is armed: arming rollback and then clicking restore
     * arms restore instead of running anything.
     */
    private Armed armed = Armed.NONE;
    /**
     * Popup rows are 16 px, with a 15 px header, a 14 px hint line and 6 px padding.
     */
    private static final int GIVE_ROW_HEIGHT = 16;
    private static final int GIVE_POPUP_PADDING = 6;
    private static final int GIVE_HEADER_HEIGHT = 15;
    private static final int GIVE_HINT_HEIGHT = 14;

    /** Arms on the first click and fires on the second. */
    private GiveChoice armed(String label, String confirm, Armed which, Component hint, Runnable action) {
        // The first click arms and keeps the menu open; a second click on the same armed choice
        // runs it and closes the menu.
        return new GiveChoice(Lang.tr(armed == which ? confirm : label), hint, true,
                () -> {
                    if (armed != which) {
                        armed = which;
                        return true;
                    } else {
                        action.run();
                        return false;
                    }
                });
    }

    private static String selfName() {
        // The logged-in user's name, used as the give target for "self".
        return Minecraft.getInstance().getUser().getName();
    }

    private void giveItem(String target, Row row) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        ItemCommand.Result result = ItemCommand.give(target, row.icon(), row.entry().count(), row.hasDetail());
        // No command can be built for this item, so nothing is sent.
        if (result == null) return;
        mc.getConnection().sendCommand(result.command());
        // The item data was cut to fit the command, so the user is told.
        if (result.fidelity() == ItemCommand.Fidelity.TRUNCATED) {
            CoreProtectGui.notice(Lang.str("cpg.give.too_long"));
        }
    }

    private static boolean inCreative() {
        return Minecraft.getInstance().player != null && Minecraft.getInstance().player.isCreative();
    }

    /** Put the item directly into one's own inventory through the creative-mode slot update. */
    private void giveViaCreative(Row row) {
        Minecraft mc = Minecraft.getInstance();
        // Needs a player, a game mode and creative mode, checked again at click time.
        if (mc.player == null || mc.gameMode == null || !inCreative()) return;
        // A copy, so the row's own icon stack is not changed.
        ItemStack stack = row.icon().copy();
        if (stack.isEmpty()) return;
        // The count is clamped to the stack maximum and at least 1, e.g. 100 of a 64-stack item
        // gives 64, and 0 gives 1.
        stack.setCount(Math.max(1, Math.min(row.entry().count(), stack.getMaxStackSize())));

        // No free slot means the inventory is full and nothing is placed.
        int free = mc.player.getInventory().getFreeSlot();
        if (free < 0) {
            CoreProtectGui.notice(Lang.str("cpg.give.inventory_full"));
            return;
        }
        // The slot is set locally, then sent to the server as a creative slot change.
        mc.player.getInventory().setItem(free, stack);
        // Hotbar slots sit after the 36 other slots in the inventory menu.
        int menuSlot = Inventory.isHotbarSlot(free) ? free + 36 : free;
        mc.gameMode.handleCreativeModeItemAdd(stack, menuSlot);
        CoreProtectGui.notice(Lang.str("cpg.give.creative_done"));
    }

    private boolean rollbackable(Row row) {
        // Decides whether the rollback and restore choices are added.
        return Rollback.possible(row);
    }

    private void runRollback(Row row) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        // Rollback commands are sent as returned, with no slash stripping.
        String command = Rollback.command(row);
        if (command == null) return;   // nothing to run
        mc.getConnection().sendCommand(command);
        CoreProtectGui.notice(Lang.str("cpg.give.rollback_sent", command));
    }

    private void runRestore(Row row) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        // Same flow as rollback, using the restore command.
        String command = Rollback.restoreCommand(row);
        if (command == null) return;
        mc.getConnection().sendCommand(command);
        CoreProtectGui.notice(Lang.str("cpg.give.restore_sent", command));
    }

    /** Wide enough for the title, the hints and every label, but no wider than the window. */
    private int givePopupWidth(List<GiveChoice> choices) {
        // The width covers the title, every label and every hint, capped at the window width minus
        // 40 (but never below 200), plus padding on both sides.
        int widest = font.width(Lang.str("cpg.give.title"));
        for (GiveChoice choice : choices) {
            widest = Math.max(widest, font.width(choice.label()));
            widest = Math.max(widest, font.width(choice.hint()));
        }
        return Math.min(widest, Math.max(200, this.width - 40)) + GIVE_POPUP_PADDING * 2;
    }

    private int givePopupHeight(List<GiveChoice> choices) {
        // E.g. five choices give 15 + 5 × 16 + 14 + 6 = 115 px.
        return GIVE_HEADER_HEIGHT + choices.size() * GIVE_ROW_HEIGHT
                + GIVE_HINT_HEIGHT + GIVE_POPUP_PADDING;
    }

    private int giveRowsTop(int popupY) {
        // Choice rows begin right under the header line.
        return popupY + GIVE_HEADER_HEIGHT;
    }

    private void renderGivePopup(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Geometry is computed here and again in handleGivePopupClick; the two must stay identical
        // or clicks miss the drawn rows.
        List<GiveChoice> choices = giveChoices(givePopupRow);
        int popupWidth = givePopupWidth(choices);
        int popupHeight = givePopupHeight(choices);

        // Anchored at the right-click, but never allowed off the screen.
        int popupX = (int) Math.max(2, Math.min(givePopupX, width - popupWidth - 4));
        // Clamped to stay at least 2 px from the top-left and 4 px from the bottom-right edges.
        int popupY = (int) Math.max(2, Math.min(givePopupY, height - popupHeight - 4));
        int labelWidth = popupWidth - GIVE_POPUP_PADDING * 2;

        // A one-pixel outline around the panel colour.
        g.fill(popupX - 1, popupY - 1, popupX + popupWidth + 1, popupY + popupHeight + 1, 0xFF000000);
        g.fill(popupX, popupY, popupX + popupWidth, popupY + popupHeight, theme().panel);
        g.text(font, Lang.tr("cpg.give.title"), popupX + GIVE_POPUP_PADDING, popupY + 4, theme().rich);
        g.fill(popupX, popupY + GIVE_HEADER_HEIGHT - 3, popupX + popupWidth, popupY + GIVE_HEADER_HEIGHT - 2, 0x30FFFFFF);

        int rowY = giveRowsTop(popupY);
        // The bottom line shows the hovered choice's hint, or an idle hint.
        Component hint = Lang.tr("cpg.give.hint.idle");
        for (GiveChoice choice : choices) {
            boolean hovered = mouseX >= popupX && mouseX < popupX + popupWidth
                    && mouseY >= rowY && mouseY < rowY + GIVE_ROW_HEIGHT;
            if (hovered) {
                hint = choice.hint();
                // Disabled choices show their hint on hover but get no highlight.
                if (choice.enabled()) g.fill(popupX, rowY, popupX + popupWidth, rowY + GIVE_ROW_HEIGHT, theme().rowHover);
            }
            g.text(font, choice.label(), popupX + GIVE_POPUP_PADDING, rowY + 4,
                    choice.enabled() ? theme().text : theme().muted);
            rowY += GIVE_ROW_HEIGHT;
        }

        // A divider above the hint line; the hint is trimmed to the label width.
        g.fill(popupX, rowY + 1, popupX + popupWidth, rowY + 2, 0x30FFFFFF);
        g.text(font, Component.literal(trim(hint.getString(), labelWidth)),
                popupX + GIVE_POPUP_PADDING, rowY + 4, theme().muted);
    }

    /**
     * @return true to consume the click.
     */
    private boolean handleGivePopupClick(MouseButtonEvent event) {
        // Same geometry as renderGivePopup, so the clicked row matches the drawn one.
        List<GiveChoice> choices = giveChoices(givePopupRow);
        int popupWidth = givePopupWidth(choices);
        int popupHeight = givePopupHeight(choices);
        int popupX = (int) Math.max(2, Math.min(givePopupX, width - popupWidth - 4));
        int popupY = (int) Math.max(2, Math.min(givePopupY, height - popupHeight - 4));

        int rowY = giveRowsTop(popupY);
        for (GiveChoice choice : choices) {
            boolean inside = event.x() >= popupX && event.x() < popupX + popupWidth
                    && event.y() >= rowY && event.y() < rowY + GIVE_ROW_HEIGHT;
            // A disabled row is skipped, so a click on it closes the menu like a click outside.
            if (inside && choice.enabled()) {
                boolean keepOpen = choice.action().getAsBoolean();
                if (keepOpen) return true;
                // An action that closes the menu stops the loop and falls through to
                // closeGivePopup.
                break;
            }
            rowY += GIVE_ROW_HEIGHT;
        }
        // Any other click closes the popup instead of reaching the rows behind it.
        closeGivePopup();
        return true;
    }

    private void closeGivePopup() {
        // Closing also disarms, so reopening starts from plain labels.
        givePopupRow = null;
        armed = Armed.NONE;
    }

    private void goToPage(int page) {
        // The loader sends the request; applyLookup later receives the page.
        loader.requestPage(page);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While help is open the wheel scrolls help only.
        if (helpOpen) {
            // Help scrolls three lines per notch.
            helpScroll -= (int) (scrollY * (font.lineHeight + 1) * 3);
            clampHelpScroll();
            return true;
        }
        // One notch moves one row; positive scrollY moves toward the top.
        scroll -= (int) (scrollY * rowHeight());
        clampScroll();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Bar geometry is refreshed first so the drag maps to the current layout.
        placeBars();
        if (helpBar.dragging()) {
            helpScroll = helpBar.drag(event.y(), helpScroll);
            // The displayed scroll jumps with the drag instead of easing behind it.
            helpScrollDisplay = helpScroll;
            return true;
        }
        if (listBar.dragging()) {
            scroll = listBar.drag(event.y(), scroll);
            scrollDisplay = scroll;
            lastScrollAt = System.currentTimeMillis();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Both bars are released whichever one was held.
        listBar.release();
        helpBar.release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // While the popup is open it takes every click.
        if (givePopupRow != null) {
            // The popup takes every click while open, so rows behind it never react.
            return handleGivePopupClick(event);
        }
        // Widgets get first refusal; only clicks they decline reach the table.
        if (super.mouseClicked(event, doubleClick)) return true;
        // Bar geometry is refreshed before testing presses.
        placeBars();
        if (helpOpen && helpBar.handles(event.x(), event.y())) {
            helpScroll = helpBar.press(event.x(), event.y(), helpScroll);
            helpScrollDisplay = helpScroll;
            return true;
        }
        if (!helpOpen && listBar.handles(event.x(), event.y())) {
            scroll = listBar.press(event.x(), event.y(), scroll);
            scrollDisplay = scroll;
            lastScrollAt = System.currentTimeMillis();
            return true;
        }
        if (helpOpen) {
            // In help, a card opens its topic, a click below the list on a topic page returns to
            // the grid, and every help click is consumed.
            int card = helpCardAt(event.x(), event.y());
            if (card >= 0) showHelpTopic(HELP_TOPICS.get(card));
            else if (helpTopic != null && event.y() >= listBottom()) showHelpTopic(null);
            return true;
        }

        // Button 3 on a list row opens the give/rollback popup.
        if (event.button() == 3 && !loader.isBatchActive() && loader.pendingPage() < 0
                && !mode.isSummary() && mode != ViewMode.RAW) {
            // Mouse button 3 on a row in list view opens the popup, but only when the row can be
            // given or rolled back.
            Row clicked = rowAt(event.x(), event.y());
            if (clicked != null && (giveable(clicked) || rollbackable(clicked))) {
                givePopupRow = clicked;
                // A newly opened popup always starts disarmed.
                armed = Armed.NONE;
                givePopupX = event.x();
                givePopupY = event.y();
                return true;
            }
        }

        // Header clicks sort: a summary column already active flips direction, a new one starts
        // descending; any click on the summary header band is consumed.
        if (event.y() >= headerY() - 2 && event.y() < headerY() + 10) {
            if (mode.isSummary()) {
                for (SummaryHeaderSlot slot : summaryHeaderSlots()) {
                    if (event.x() >= slot.x() && event.x() < slot.x() + slot.width()) {
                        if (summarySort == slot.key()) summaryDescending = !summaryDescending;
                        else { summarySort = slot.key(); summaryDescending = true; }
                        rebuildVisible(); return true;
                    }
                }
                return true;
            }
            for (HeaderSlot slot : headerSlots()) {
                if (event.x() >= slot.x() && event.x() < slot.x() + slot.width()) {
                    // Filters decides how a list column click changes the sort key and direction.
                    filters.toggleSort(slot.key());
                    rebuildVisible();
                    return true;
                }
            }
        }
        // A click on a located row marks it on the map; with shift held it teleports instead.
        if (!loader.isBatchActive() && loader.pendingPage() < 0 && !mode.isSummary() && mode != ViewMode.RAW) {
            // Only rows with a location react to a plain click.
            Row clicked = rowAt(event.x(), event.y());
            if (clicked != null && clicked.hasLocation()) {
                // Bit 1 of the modifiers with a teleportable row teleports; otherwise the row is
                // marked on the map.
                if ((event.modifiers() & 1) != 0 && clicked.canTeleport()) {
                    teleportTo(clicked);
                } else {
                    markOnMap(clicked);
                }
                return true;
            }
        }
        // Pager clicks are ignored while loading or when the lookup cannot navigate.
        if (!loader.isBatchActive() && loader.pendingPage() < 0 && lookup.canNavigate()) {
            int y = pagerY();
            if (event.y() >= y && event.y() < y + PAGER_HEIGHT) {
                for (PagerButton b : pagerButtons()) {
                    if (event.x() < b.x() || event.x() >= b.x() + b.width()) continue;
                    // The ellipsis opens the jump-to-page box.
                    if (b.page() < 0) {
                        // Either ellipsis opens the jump box.
                        openPageInput();
                        return true;
                    }
                    // Unusable buttons, such as the current page, ignore the click.
                    if (isUsable(b)) {
                        goToPage(b.page());
                        return true;
                    }
                }
            }
        }
        // Unhandled clicks return false.
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter submits the jump box.
        if (pageInputOpen && event.isConfirmation()) {
            // Enter-style keys submit the jump box before anything else sees them.
            submitPageInput();
            return true;
        }
        // This key closes the innermost open surface first, then stops loading, before closing the screen.
        if (event.key() == 41) {
            // Order: popup, jump box, help topic, help grid, then a running batch or refresh; only
            // when none apply does the key reach super.
            if (givePopupRow != null) { closeGivePopup(); return true; }
            if (pageInputOpen) { closePageInput(); return true; }
            if (helpOpen) {
                // From a topic this returns to the grid; from the grid it closes help.
                if (helpTopic != null) showHelpTopic(null);
                else toggleHelp();
                return true;
            }
            // A running batch or refresh is stopped instead of closing the screen.
            if (loader.isBatchActive() || loader.isRefreshing()) {
                loader.stop();
                return true;
            }
        }
        // Everything else goes to the default screen handling.
        return super.keyPressed(event);
    }

    /** Fit a string in a width, ending with an ellipsis when it is cut. */
    private String trim(String value, int maxWidth) {
        // A non-positive width gives an empty string.
        if (maxWidth <= 0) return "";
        if (font.width(value) <= maxWidth) return value;
        String ellipsis = "…";
        int room = maxWidth - font.width(ellipsis);
        StringBuilder out = new StringBuilder();
        // Keeps characters while they fit in the width minus the ellipsis, e.g. "abcdef" in room
        // for four characters becomes "abcd…".
        for (int i = 0; i < value.length() && font.width(out.toString() + value.charAt(i)) <= room; i++) {
            out.append(value.charAt(i));
        }
        return out + ellipsis;
    }

    @Override
    public void onClose() {
        // The kept state is released first, unless the config says to keep it.
        CoreProtectGui.releaseIfNotRetaining();
        super.onClose();
    }

    /**
     * The game does not treat this screen as a pause screen.
     */
    public boolean isPauseScreen() { return false; }

    // --- PageLoader.Host

    @Override
    public Lookup lookup() {
        // Host view of the current lookup, read by the loader when building page commands.
        return lookup;
    }

    @Override
    public PageSet pages() {
        // The shared page set that the loader records pages into.
        return pages;
    }

    @Override
    public boolean send(String chatCommand) {
        // Returns false without a connection so the loader knows the request was not sent.
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return false;
        // A leading slash is stripped because sendCommand takes the command without it.
        mc.getConnection().sendCommand(chatCommand.startsWith("/") ? chatCommand.substring(1) : chatCommand);
        return true;
    }

    @Override
    public int requestGapTicks() {
        // Read from the config on each call, so a settings change applies to the next request.
        return Config.get().requestGapTicks;
    }

    @Override
    public void notice(String text) {
        // Loader messages go to the same notice channel as the screen's own.
        CoreProtectGui.notice(text);
    }

    @Override
    public void statusChanged() {
        // Loader state changes re-enable or disable the controls through refreshLabels.
        refreshLabels();
    }

    @Override
    public void rowsChanged() {
        // Loader row changes re-run the filters.
        rebuildVisible();
    }

    @Override
    public void restarting() {
        // Restarting seeds a new page set from the current lookup and returns to the top.
        adoptAsFirstPage(lookup);
        scroll = 0;
    }

    @Override
    public void merged(List<Row> newRows, int added) {
        // aggregated is rebuilt from the page set, which now holds the merged rows; only the first
        // added of newRows animate in, staggered.
        aggregated.clear();
        aggregated.addAll(pages.rows());
        // Only the first {@code added} arrived rows are new and animate in.
        markRowsAsEnteringStaggered(newRows.subList(0, Math.min(added, newRows.size())));
    }
}

package ua.prinetro;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The list of command filters remembered for one sub-command. Choosing an entry hands its filters
 * to the caller and returns to the screen this was opened from. Closing it keeps the user where
 * they were.
 *
 * <p>Clicking a row applies it and closes using {@code minecraft.gui.setScreen}.
 */
public final class CommandHistoryScreen extends Screen {

    private static Theme theme() {
        return Theme.now();
    }

    /**
     * Each row holds two lines, the age and the command preview. A wheel notch also scrolls by
     * this amount.
     */
    private static final int ROW_HEIGHT = 26;
    private static final int DONE_HEIGHT = 20;
    private static final int CLEAR_HEIGHT = 16;
    private static final int BOTTOM_MARGIN = 6;
    private static final int GAP = 4;

    /** The gap between the rows and the scrollbar that runs down their right edge. */
    private static final int SCROLLBAR_GAP = 6;

    private final Screen parent;
    private final String verb;
    private final Consumer<Templates.Saved> apply;

    /**
     * Reloaded from Templates.history on every init, so a rebuild after clearing shows the emptied
     * list.
     */
    private List<Templates.Recent> entries = List.of();
    private int left;
    private int contentWidth;
    private int listTop;
    private int listBottom;
    private int scroll;
    private final Scrollbar bar = new Scrollbar();
    /**
     * A field, so it survives rebuildWidgets; init reads it to choose the clear button's label.
     */
    private boolean clearArmed;
    /**
     * Set by the clear button during super.mouseClicked and reset at the end of every click.
     */
    private boolean clearPressed;

    /**
     * @param apply receives a copy of the chosen remembered filter set.
     */
    public CommandHistoryScreen(Screen parent, String verb, Consumer<Templates.Saved> apply) {
        super(Lang.tr("cpg.commands.history.title"));
        this.parent = parent;
        this.verb = verb;
        this.apply = apply;
    }

    @Override
    protected void init() {
        contentWidth = Math.min(width - 20, 400);
        left = (width - contentWidth) / 2;
        entries = Templates.history(verb);

        addRenderableWidget(DialogChrome.closeButton(left + contentWidth, 4, this::onClose));
        int doneY = height - BOTTOM_MARGIN - DONE_HEIGHT;
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), b -> onClose(), width / 2 - 100, doneY, 200, DONE_HEIGHT));

        listTop = 54;
        // With no clear button, the list ends two gaps above Done.
        listBottom = doneY - GAP - GAP;
        if (!entries.isEmpty()) {
            // The clear button sits between the list and the Done button.
            int clearY = doneY - GAP - CLEAR_HEIGHT;
            addRenderableWidget(ThemedButton.of(
                    Lang.tr(clearArmed ? "cpg.commands.history.clear.confirm" : "cpg.commands.history.clear"),
                    b -> clear(), left + bodyWidth() - 130, clearY, 130, CLEAR_HEIGHT));
            listBottom = clearY - GAP;
        }
        // Clamp again after each rebuild, because clearing or resizing can shrink the list below
        // the current offset.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    /** Clearing is permanent, so it confirms first. */
    private void clear() {
        clearPressed = true;
        // The first click only arms and relabels the button. The second click clears.
        if (!clearArmed) {
            clearArmed = true;
            rebuildWidgets();
            return;
        }
        clearArmed = false;
        Templates.clearHistory(verb);
        rebuildWidgets();
    }

    private int contentHeight() {
        return entries.size() * ROW_HEIGHT;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - (listBottom - listTop));
    }

    private int bodyWidth() {
        return contentWidth - 6 - SCROLLBAR_GAP;
    }

    /** Position the scrollbar first — its thumb size depends on how much of the list is hidden. */
    private void placeBar() {
        bar.place(left + bodyWidth() + SCROLLBAR_GAP, listTop, listBottom, contentHeight(), maxScroll());
    }

    /** The row under the mouse, or {@code -1}. */
    private int rowAt(double mouseX, double mouseY) {
        if (mouseX < left || mouseX >= left + bodyWidth() || mouseY < listTop || mouseY >= listBottom) {
            return -1;
        }
        // With listTop 54, scroll 26 and mouseY 100, (100 - 54 + 26) / 26 gives row 2.
        int row = (int) (mouseY - listTop + scroll) / ROW_HEIGHT;
        return row >= 0 && row < entries.size() ? row : -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Place the bar first so its hit area matches the current list size and scroll range.
        placeBar();
        if (bar.handles(event.x(), event.y())) {
            scroll = bar.press(event.x(), event.y(), scroll);
            return true;
        }
        int row = rowAt(event.x(), event.y());
        if (row >= 0) {
            Templates.Saved filters = entries.get(row).filters;
            // The caller gets a copy, so its edits never change the remembered entry.
            apply.accept(filters.copy());
            // Say plainly what was loaded.
            CoreProtectGui.notice(Lang.str("cpg.commands.history.loaded", Templates.preview(verb, filters)));
            Minecraft.getInstance().gui.setScreen(parent);
            return true;
        }
        // The clear button runs inside this call and sets clearPressed, so the check below has to
        // come after it.
        boolean handled = super.mouseClicked(event, doubleClick);
        // Anywhere else disarms a clear that has not been confirmed yet, so a half-finished
        // destructive action does not linger. The clear button sets clearPressed, so its own
        // click is not taken as a click elsewhere.
        if (clearArmed && !clearPressed) {
            clearArmed = false;
            rebuildWidgets();
        }
        clearPressed = false;
        return handled;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        placeBar();
        if (bar.dragging()) {
            scroll = bar.drag(event.y(), scroll);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        bar.release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (mouseY >= listTop && mouseY < listBottom) {
            // Each notch moves exactly one row, whatever the wheel delta's size, and stays within
            // 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(deltaY) * ROW_HEIGHT));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        DialogChrome.panel(graphics, left - 10, 2, left + contentWidth + 10, height - 2, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        Theme t = theme();

        DialogChrome.paint(graphics, font, left, left + contentWidth, 4,
                Lang.str("cpg.commands.history.title"),
                Lang.str("cpg.commands.history.summary"), null);

        if (entries.isEmpty()) {
            graphics.text(font, Lang.tr("cpg.commands.history.none"), left + 4, listTop + 4, t.muted);
            return;
        }

        int hovered = rowAt(mouseX, mouseY);
        graphics.enableScissor(left, listTop, left + bodyWidth(), listBottom);
        for (int i = 0; i < entries.size(); i++) {
            int y = listTop + i * ROW_HEIGHT - scroll;
            // Rows wholly outside the list are skipped. The scissor clips the ones that straddle
            // an edge.
            if (y + ROW_HEIGHT <= listTop || y >= listBottom) {
                continue;
            }
            paintRow(graphics, entries.get(i), y, i == hovered);
        }
        graphics.disableScissor();
        placeBar();
        bar.paint(graphics, scroll, mouseX, mouseY);

        if (hovered >= 0) {
            graphics.setTooltipForNextFrame(font, Lang.tr("cpg.commands.history.load.hint"), mouseX, mouseY);
        }
    }

    /**
     * One remembered filter set: how long ago, and the command it built, cut short with an
     * ellipsis when it does not fit.
     */
    private void paintRow(GuiGraphicsExtractor graphics, Templates.Recent recent, int y, boolean hovered) {
        Theme t = theme();
        int right = left + bodyWidth();
        if (hovered) {
            Draw.rounded(graphics, left, y, right, y + ROW_HEIGHT - 2, t.radius(), 0x30FFFFFF);
        }
        // recent.at is in milliseconds. A timestamp ahead of the clock shows as 0 seconds rather
        // than a negative age.
        long ago = Math.max(0L, (System.currentTimeMillis() - recent.at) / 1_000L);
        graphics.text(font, Component.literal(Names.timeAgo(ago)), left + 4, y + 3, t.text);

        String fitted = Templates.preview(verb, recent.filters);
        float scale = t.minorScale();
        int room = right - left - 8;
        if (Draw.scaledWidth(font, fitted, scale) > room) {
            // Convert the room to unscaled font width, then reserve space for the ellipsis. With
            // room 300 and scale 0.75 that is 400 units minus the ellipsis width.
            int roomAtFontScale = Math.max(0, (int) (room / scale) - font.width("\u2026"));
            fitted = font.plainSubstrByWidth(fitted, roomAtFontScale) + "\u2026";
        }
        Draw.scaledText(graphics, font, fitted, left + 4, y + 3 + font.lineHeight + 1, t.muted, scale);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The templates dialog for one command: lists the built-in and saved templates, loads one on click,
 * saves the current filters under a typed name, and removes a saved one with two clicks on its mark.
 */
public final class TemplateScreen extends Screen {

    /** One template row: a name over the command it sends. */
    private static final int ROW_HEIGHT = 26;
    /** A section heading, which names the half of the dialog the rows under it belong to. */
    private static final int HEADER_ROW = 14;
    private static final int DONE_HEIGHT = 20;
    /** The save row is an input plus its button. */
    private static final int SAVE_HEIGHT = 18;
    private static final int BOTTOM_MARGIN = 6;
    private static final int GAP = 4;
    private static final int SCROLLBAR_GAP = 6;
    /** The width of the remove mark on a saved row. */
    private static final int DELETE_WIDTH = 16;

    /** The palette in effect right now, re-read on every call. */
    private static Theme theme() {
        return Theme.now();
    }

    private final Screen parent;
    private final String verb;
    private final Supplier<Templates.Saved> current;
    private final Consumer<Templates.Saved> apply;

    /** A laid-out row: a section heading, or one template to load. */
    private record Entry(String header, Templates.Template template) {
        static Entry header(String text) {
            return new Entry(text, null);
        }

        static Entry of(Templates.Template template) {
            return new Entry(null, template);
        }

        /** A saved section with nothing in it - one muted line saying so, not a dead heading. */
        static Entry blank() {
            return new Entry(null, null);
        }

        boolean isHeader() {
            return header != null;
        }

        boolean isRow() {
            return template != null;
        }
    }

    private List<Entry> entries = List.of();
    private ThemedEditBox nameBox;
    /** What was typed - held here, not read off the box, so it survives the widgets being rebuilt. */
    private String typedName = "";
    private int left;
    private int contentWidth;
    private int listTop;
    private int listBottom;
    private int scroll;
    private final Scrollbar bar = new Scrollbar();
    /** The saved template whose remove mark was clicked once; a second click removes it. */
    private String armedDelete;

    public TemplateScreen(Screen parent, String verb, Supplier<Templates.Saved> current,
                          Consumer<Templates.Saved> apply) {
        super(Lang.tr("cpg.commands.templates.title"));
        this.parent = parent;
        this.verb = verb;
        this.current = current;
        this.apply = apply;
    }

    @Override
    protected void init() {
        // Capped at 400 and kept 10 px in from each side. For example, a 300 px wide screen gives
        // width 280 with left at 10.
        contentWidth = Math.min(this.width - 20, 400);
        left = (this.width - contentWidth) / 2;

        addRenderableWidget(DialogChrome.closeButton(left + contentWidth, 4, this::onClose));

        // Runs on every init, including the one rebuildWidgets triggers after a save or delete, so
        // the list always reflects the config. It must come before the scroll clamp at the end,
        // which measures these entries.
        rebuildEntries();

        // Done is pinned to the foot of the screen; the list in the middle scrolls instead.
        int doneY = this.height - BOTTOM_MARGIN - DONE_HEIGHT;
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"),
                b -> onClose(), this.width / 2 - 100, doneY, 200, DONE_HEIGHT));

        // Name box and save button share one row just above Done.
        int saveY = doneY - GAP - SAVE_HEIGHT;
        int buttonWidth = 150;
        int boxWidth = contentWidth - buttonWidth - GAP;
        nameBox = new ThemedEditBox(this.font, left, saveY, boxWidth, SAVE_HEIGHT,
                Lang.tr("cpg.commands.templates.name"));
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal(Lang.str("cpg.commands.templates.name")));
        // init runs again on resize and rebuild, so the box is refilled from typedName rather than
        // starting empty.
        nameBox.setValue(typedName);
        // Themes that stripe rows keep the vanilla bordered box. Any other theme drops the border
        // and draws the text in its own colour.
        boolean themed = !theme().stripesRows();
        nameBox.setBordered(!themed);
        if (themed) {
            nameBox.setTextColor(theme().text);
        }
        nameBox.setResponder(text -> typedName = text);
        addRenderableWidget(nameBox);

        ThemedButton save = ThemedButton.of(Lang.tr("cpg.commands.templates.save"),
                b -> saveTemplate(), left + boxWidth + GAP, saveY, buttonWidth, SAVE_HEIGHT);
        save.setTooltip(Tooltip.create(Lang.tr("cpg.commands.templates.save.hint")));
        addRenderableWidget(save);

        // Fixed below the title chrome. The list ends one GAP above the save row, so its height
        // shrinks with the screen.
        listTop = 54;
        listBottom = saveY - GAP;
        // Re-clamped because a resize, save or delete can change both the view height and the
        // content height.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    /** Rebuild the rows the two sections draw from - on entry and after saving or deleting one. */
    private void rebuildEntries() {
        // Built-in heading, its rows, the saved heading, then either the saved rows or one blank
        // entry. The saved heading is always present.
        List<Entry> built = new java.util.ArrayList<>();
        built.add(Entry.header(Lang.str("cpg.commands.templates.builtin")));
        Templates.builtIn(verb).forEach(t -> built.add(Entry.of(t)));
        built.add(Entry.header(Lang.str("cpg.commands.templates.mine")));
        List<Templates.Template> mine = Templates.saved(verb);
        // An empty section is said in its place rather than left as a heading with nothing under it.
        if (mine.isEmpty()) {
            built.add(Entry.blank());
        } else {
            mine.forEach(t -> built.add(Entry.of(t)));
        }
        entries = List.copyOf(built);
    }

    /** How tall {@code entry} is on its own - a heading sits tighter above the rows it names. */
    private int heightOf(Entry entry) {
        return entry.isHeader() ? HEADER_ROW : ROW_HEIGHT;
    }

    private int contentHeight() {
        int total = 0;
        for (Entry entry : entries) {
            total += heightOf(entry);
        }
        return total;
    }

    private int maxScroll() {
        // Zero when everything fits. For example, two headings and five rows make 28 + 130 = 158
        // px; in a 120 px view that allows 38 px of scroll.
        return Math.max(0, contentHeight() - (listBottom - listTop));
    }

    /** The list's inner width, narrowed to leave the scrollbar's channel its own column. */
    private int bodyWidth() {
        // Leaves SCROLLBAR_GAP plus 6 px at the right of the content width, and the bar is placed
        // starting SCROLLBAR_GAP past the body.
        return contentWidth - 6 - SCROLLBAR_GAP;
    }

    /** Place the scrollbar for the current geometry. */
    private void placeBar() {
        // Called before every use because the geometry and content height change on resize and
        // rebuild.
        bar.place(left + bodyWidth() + SCROLLBAR_GAP, listTop, listBottom, contentHeight(), maxScroll());
    }

    /** The top of the entry at {@code index}, given the view is scrolled by {@code scroll}. */
    private int topOf(int index) {
        // When scrolled, early entries get tops above listTop; the list bounds and scissor keep
        // them from being hit or drawn.
        int y = listTop - scroll;
        for (int i = 0; i < index; i++) {
            y += heightOf(entries.get(i));
        }
        return y;
    }

    /** The template row under the mouse, or -1 for a heading, a blank spot, or off the list. */
    private int entryAt(double mouseX, double mouseY) {
        // Points outside the visible band are rejected first, so rows scrolled out of view cannot
        // be clicked.
        if (mouseX < left || mouseX >= left + bodyWidth() || mouseY < listTop || mouseY >= listBottom) {
            return -1;
        }
        for (int i = 0; i < entries.size(); i++) {
            int top = topOf(i);
            if (mouseY >= top && mouseY < top + heightOf(entries.get(i))) {
                // A heading or the blank line under an empty saved section is not clickable.
                return entries.get(i).isRow() ? i : -1;
            }
        }
        return -1;
    }

    /** Load {@code filters} into the screen that asked and go back. */
    private void load(String name, Templates.Saved filters) {
        // Hands over a copy, so later edits in the parent screen cannot change the listed
        // template's filters.
        apply.accept(filters.copy());
        CoreProtectGui.notice(Lang.str("cpg.commands.templates.loaded", name));
        Minecraft.getInstance().gui.setScreen(parent);
    }

    /** Save the screen's current filters under the typed name, then show it saved. */
    private void saveTemplate() {
        // A blank or whitespace-only name does nothing. Saving under an existing name overwrites
        // that template.
        String name = typedName.strip();
        if (name.isEmpty()) {
            return;
        }
        Templates.save(verb, name, current.get());
        typedName = "";
        // The list is about to be rebuilt, so any armed mark is dropped.
        armedDelete = null;
        // Re-runs init, which rebuilds the entries and refills the name box from the now-empty
        // typedName.
        rebuildWidgets();
    }

    /** The first click on a remove mark arms it; a second click on the same template deletes it. */
    private void pressDelete(Templates.Template template) {
        // Arming is tracked by name. Clicking a different saved row's mark moves the arm to that
        // row instead of deleting.
        if (!template.name().equals(armedDelete)) {
            armedDelete = template.name();
            return;
        }
        armedDelete = null;
        Templates.delete(verb, template.name());
        rebuildWidgets();
    }

    // ── input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // The bar is placed first so the hit test uses the current geometry.
        placeBar();
        if (bar.handles(event.x(), event.y())) {
            scroll = bar.press(event.x(), event.y(), scroll);
            return true;
        }
        int index = entryAt(event.x(), event.y());
        if (index >= 0) {
            Templates.Template template = entries.get(index).template();
            // On a saved row a click in the mark's column removes it; anywhere else it loads. Built-ins
            // have no mark, so a click on them only loads.
            if (template.saved() && event.x() >= left + bodyWidth() - DELETE_WIDTH) {
                pressDelete(template);
            } else {
                // Any load clears a pending removal.
                armedDelete = null;
                load(template.name(), template.filters());
            }
            return true;
        }
        // A click anywhere off the rows disarms the remove mark as well.
        armedDelete = null;
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        placeBar();
        if (bar.dragging()) {
            scroll = bar.drag(event.y(), scroll);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Released unconditionally, so a drag that ends outside the list still stops.
        bar.release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY >= listTop && mouseY < listBottom) {
            // Each wheel notch moves exactly one ROW_HEIGHT (26 px) whatever its magnitude,
            // clamped to 0..maxScroll. For example, scrolling up from 10 gives -16, which clamps
            // to 0.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY) * ROW_HEIGHT));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ── render ────────────────────────────────────────────────────────────────

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        DialogChrome.panel(graphics, left - 10, 2, left + contentWidth + 10, this.height - 2, this.width, this.height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, and the list is drawn over them afterwards.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Theme t = theme();

        DialogChrome.paint(graphics, this.font, this.left, this.left + this.contentWidth, 4,
                Lang.str("cpg.commands.templates.title"),
                Lang.str("cpg.commands.templates.summary"), null);

        // Uses the same hit test as clicks, so the highlight marks exactly the row a click would
        // act on.
        int hovered = entryAt(mouseX, mouseY);
        // Clips rows that straddle the list's top or bottom edge.
        graphics.enableScissor(this.left, this.listTop, this.left + bodyWidth(), this.listBottom);
        for (int i = 0; i < entries.size(); i++) {
            int y = topOf(i);
            Entry entry = entries.get(i);
            // Entries wholly outside the band are skipped. Partial ones are drawn and clipped.
            if (y + heightOf(entry) <= this.listTop || y >= this.listBottom) {
                continue;
            }
            if (entry.isHeader()) {
                // Section heading, set at the bottom of its band just above its rows.
                graphics.text(this.font, Component.literal(entry.header()), this.left,
                        y + (HEADER_ROW - this.font.lineHeight), t.muted);
            } else if (!entry.isRow()) {
                graphics.text(this.font, Lang.tr("cpg.commands.templates.none"), this.left + GAP,
                        y + (ROW_HEIGHT - this.font.lineHeight) / 2, t.muted);
            } else {
                paintTemplate(graphics, entry.template(), y, i == hovered, mouseX, mouseY);
            }
        }
        graphics.disableScissor();

        placeBar();
        bar.paint(graphics, this.scroll, mouseX, mouseY);
    }

    private void paintTemplate(GuiGraphicsExtractor graphics, Templates.Template template,
                               int y, boolean hovered, int mouseX, int mouseY) {
        Theme t = theme();
        int right = this.left + bodyWidth();
        if (hovered) {
            // The highlight stops 2 px short of the next row, leaving a gap between adjacent
            // hovered rows.
            Draw.rounded(graphics, this.left, y, right, y + ROW_HEIGHT - 2, t.radius(), 0x30FFFFFF);
        }
        // Name on the first line, the command it sends under it in the minor font.
        graphics.text(this.font, Component.literal(template.name()), this.left + GAP, y + 3, t.text);

        // A saved row makes room for its remove mark; a built-in has none, so its command may run
        // further.
        paintCommandLine(graphics, Templates.preview(this.verb, template.filters()), y, right,
                template.saved() ? DELETE_WIDTH : 0);

        if (template.saved()) {
            // The armed row's mark turns to the removed colour until the second click or a disarm.
            boolean armed = template.name().equals(armedDelete);
            graphics.text(this.font, Component.literal("\u00d7"), right - DELETE_WIDTH + GAP,
                    y + (ROW_HEIGHT - 2 - this.font.lineHeight) / 2,
                    armed ? t.removed : t.muted);
        }

        if (hovered) {
            // The tooltip says what a click here will do: load the row, or on a saved row's mark,
            // arm or confirm its removal.
            boolean onDelete = template.saved() && mouseX >= right - DELETE_WIDTH;
            String tip = onDelete
                    ? Lang.str(template.name().equals(armedDelete)
                                    ? "cpg.commands.templates.delete.confirm"
                                    : "cpg.commands.templates.delete")
                    : Lang.str("cpg.commands.templates.load.hint");
            graphics.setTooltipForNextFrame(this.font, Component.literal(tip), mouseX, mouseY);
        }
    }

    /**
     * Paints a template's command under its name in the minor font, cut short with an ellipsis when
     * it would not fit the room left on the row.
     */
    private void paintCommandLine(GuiGraphicsExtractor graphics, String command, int y, int right, int reserved) {
        Theme t = theme();
        float scale = t.minorScale();
        // Room inside the row's padding, minus any mark column. For example, a 388 px body with a
        // mark gives 388 - 8 - 16 = 364.
        int room = right - this.left - GAP * 2 - reserved;
        String fitted = command;
        if (Draw.scaledWidth(this.font, fitted, scale) > room) {
            // Measured in unscaled font units, which plainSubstrByWidth works in.
            int roomAtFontScale = Math.max(0, (int) (room / scale) - this.font.width("\u2026"));
            fitted = this.font.plainSubstrByWidth(fitted, roomAtFontScale) + "\u2026";
        }
        // Y is the text's top edge: the name sits at y+3, this row one line-height plus a pixel below.
        Draw.scaledText(graphics, this.font, fitted, this.left + GAP, y + 3 + this.font.lineHeight + 1,
                t.muted, scale);
    }

    // ── closing ───────────────────────────────────────────────────────────────

    @Override
    public void onClose() {
        // Back to the screen this opened from.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this dialog is open.
        return false;
    }
}

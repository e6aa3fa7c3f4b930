package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Browse built-in groups, bundle the checked selection into a reusable custom group, and manage
 * those — on one screen. Built-ins add in a click; a saved group drops out with {@code x}, after a
 * second click confirms it. Click a row to add, type a name to save the current selection under it.
 */
public final class GroupPickScreen extends Screen {

    /**
     * Rows are 22 px tall but the hover wash covers only 20, leaving a 2 px gap between
     * neighbours. The wheel also scrolls by exactly one row.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int ICON = 16;

    /** A section label: small, section-grey and un-indented, so the eye parts the two groups. */
    private static final int HEADER_ROW = 14;
    private static final int DONE_HEIGHT = 20;
    private static final int SAVE_HEIGHT = 18;
    private static final int BOTTOM_MARGIN = 6;
    private static final int GAP = 4;
    private static final int SCROLLBAR_GAP = 6;

    /** The saved-group delete button, pinned to each row's right edge. */
    private static final int DELETE_WIDTH = 16;

    private final Screen parent;
    private final List<String> selected;
    private final Supplier<List<String>> conflicting;
    private final Runnable onChange;

    /** The current theme. */
    private static Theme theme() {
        return Theme.now();
    }

    /**
     * One row of the list: a section {@code header}, a real group (with whether it comes
     * {@link BlockGroups.Group#saved() saved}), or neither for the placeholder empty row. A row
     * never holds both, so {@link #isHeader} tells them apart.
     */
    private record Entry(String header, BlockGroups.Group group) {
        boolean isHeader() {
            return header != null;
        }
    }

    /** The list contents, rebuilt whenever a group is saved or deleted. */
    private List<Entry> entries = List.of();

    private ThemedEditBox nameBox;
    private String typedName = "";
    private int left;
    private int contentWidth;
    private int listTop;
    private int listBottom;
    private int scroll;

    /** The list's draggable scrollbar. */
    private final Scrollbar bar = new Scrollbar();

    /** The saved group whose delete button armed first. A second click on it deletes; any other click cancels. */
    private String armedDelete;

    /**
     * @param selected     the filter being edited; mutated in place as groups are picked
     * @param conflicting  ids the filter must not gain; a group's blocks among them are skipped
     * @param onChange     run whenever a group adds blocks to the selection
     */
    public GroupPickScreen(
            Screen parent, List<String> selected, Supplier<List<String>> conflicting, Runnable onChange) {
        super(Lang.tr("cpg.commands.groups.title"));
        this.parent = parent;
        this.selected = selected;
        this.conflicting = conflicting;
        this.onChange = onChange;
    }

    @Override
    protected void init() {
        // Keep 10 px clear on each side and cap the list at 360 px. For example, a 300 px window
        // gives contentWidth 280 and left 10.
        contentWidth = Math.min(width - 20, 360);
        left = (width - contentWidth) / 2;
        // The shared family x, top-right.
        addRenderableWidget(DialogChrome.closeButton(left + contentWidth, 4, this::onClose));

        // Must run before maxScroll below, which sums the heights of these entries.
        rebuildEntries();

        int doneY = height - BOTTOM_MARGIN - DONE_HEIGHT;
        addRenderableWidget(
                ThemedButton.of(Lang.tr("cpg.settings.done"), b -> onClose(), width / 2 - 100, doneY, 200, DONE_HEIGHT));

        // Naming only makes sense for a selection worth naming — hidden while it is empty.
        listBottom = doneY - GAP - GAP;
        if (!selected.isEmpty()) {
            int saveY = doneY - GAP - SAVE_HEIGHT;
            // A fixed-width button; the name box takes whatever is left of the row.
            int buttonWidth = 130;
            int boxWidth = contentWidth - buttonWidth - GAP;
            nameBox = new ThemedEditBox(font, left, saveY, boxWidth, SAVE_HEIGHT, Lang.tr("cpg.commands.groups.name"));
            nameBox.setMaxLength(32);
            nameBox.setHint(Component.literal(Lang.str("cpg.commands.groups.name")));
            // init runs again on resize and after every save or delete, which recreates the box.
            // typedName carries what was typed across that.
            nameBox.setValue(typedName);
            // Bordered only under striped themes; elsewhere a plain line in the theme's text colour.
            boolean themed = !theme().stripesRows();
            nameBox.setBordered(!themed);
            if (themed) nameBox.setTextColor(theme().text);
            // Mirror each edit so the text outlives the widget it was typed into.
            nameBox.setResponder(text -> typedName = text);
            addRenderableWidget(nameBox);
            // The label shows how many blocks the save will record.
            ThemedButton save = ThemedButton.of(
                    Lang.tr("cpg.commands.groups.save", String.valueOf(selected.size())),
                    b -> saveGroup(),
                    left + boxWidth + GAP,
                    saveY,
                    buttonWidth,
                    SAVE_HEIGHT);
            save.setTooltip(Tooltip.create(Lang.tr("cpg.commands.groups.save.hint")));
            addRenderableWidget(save);
            listBottom = saveY - GAP;
        }

        // Set after listBottom, because the clamp below needs both ends of the list.
        listTop = 54;
        // The list may have shrunk after a delete, or the window may have resized, so pull scroll
        // back into 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    /**
     * Refresh the list's contents from {@link BlockGroups} — runs on every init, so a group
     * {@linkplain BlockGroups#save saved} or {@linkplain BlockGroups#delete deleted} while the screen
     * is open shows up. Uses no widgets, so this can run mid-{@link #init} safely.
     */
    private void rebuildEntries() {
        List<Entry> built = new ArrayList<>();
        List<BlockGroups.Group> ready = BlockGroups.builtIn();
        if (!ready.isEmpty()) {
            built.add(new Entry(Lang.str("cpg.commands.groups.builtin"), null));
            ready.forEach(group -> built.add(new Entry(null, group)));
        }
        // Always drawn, so there is a section to name the save button's output — an empty one says
        // plainly that naming will fill it.
        built.add(new Entry(Lang.str("cpg.commands.groups.mine"), null));
        List<BlockGroups.Group> mine = BlockGroups.saved();
        if (mine.isEmpty()) {
            built.add(new Entry(null, null));
        } else {
            mine.forEach(group -> built.add(new Entry(null, group)));
        }
        // An unmodifiable copy, so the list cannot grow between rebuilds.
        entries = List.copyOf(built);
    }

    /** Headers are shorter than rows: they label a group rather than act on one. */
    private int heightOf(Entry entry) {
        return entry.isHeader() ? HEADER_ROW : ROW_HEIGHT;
    }

    /** The list's total height, for the scrollbar and its wheel clamp. */
    private int contentHeight() {
        int total = 0;
        for (Entry entry : entries) total += heightOf(entry);
        return total;
    }

    private int maxScroll() {
        // Zero when everything fits. For example, 300 px of entries in a 200 px list allows 100 px
        // of scroll.
        return Math.max(0, contentHeight() - (listBottom - listTop));
    }

    /** The list's width left of its scrollbar — every row hit-tests and paints against it. */
    private int bodyWidth() {
        // Six px for the bar plus its gap. For example, contentWidth 360 leaves 348 px for rows.
        return contentWidth - 6 - SCROLLBAR_GAP;
    }

    /** Re-place the bar to the panel's right — it moves as {@code left} and the list recompute. */
    private void placeBar() {
        bar.place(left + bodyWidth() + SCROLLBAR_GAP, listTop, listBottom, contentHeight(), maxScroll());
    }

    /** The y of the entry at {@code index}, given list geometry that init has already laid out. */
    private int topOf(int index) {
        // Heights vary by entry kind, so each top is summed from the start rather than multiplied.
        int y = listTop - scroll;
        for (int i = 0; i < index; i++) y += heightOf(entries.get(i));
        return y;
    }

    /** The index of the real group under a mouse position, or {@code -1} for a header or off-list. */
    private int entryAt(double mouseX, double mouseY) {
        // The scrollbar column lies outside bodyWidth, so a press there never lands on a row.
        if (mouseX < left || mouseX >= left + bodyWidth()) return -1;
        if (mouseY < listTop || mouseY >= listBottom) return -1;
        for (int i = 0; i < entries.size(); i++) {
            int top = topOf(i);
            if (mouseY >= top && mouseY < top + heightOf(entries.get(i))) {
                // A non-null group is a real row; a header or the empty placeholder is just text.
                return entries.get(i).group() == null ? -1 : i;
            }
        }
        return -1;
    }

    /** Add a group's blocks to the filter, then return to the filter screen. */
    private void add(BlockGroups.Group group) {
        // Ids already selected or reported as conflicting are skipped.
        List<String> blocked = conflicting.get();
        int added = 0;
        // Checking selected for each id also keeps a group that lists an id twice from adding it
        // twice.
        for (String id : group.ids()) {
            if (!BlockGroups.contains(selected, id) && !BlockGroups.contains(blocked, id)) {
                selected.add(id);
                added++;
            }
        }
        // Listeners hear only about real changes, but the notice reports even zero added.
        if (added > 0) onChange.run();
        CoreProtectGui.notice(Lang.str("cpg.commands.groups.added", String.valueOf(added), group.name()));
        // Always returns to the parent after an add, even when nothing was added.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    /** Save the current selection under the typed name, then rebuild the list to show it. */
    private void saveGroup() {
        // Surrounding spaces don't count, so a name of only spaces is refused.
        String name = typedName.strip();
        // A group must have a name to be addressed and at least one block to mean anything.
        if (name.isEmpty() || selected.isEmpty()) return;
        // Snapshot rather than adopt: the selection keeps changing as filters are edited.
        BlockGroups.save(name, List.copyOf(selected));
        // Clear the name and any armed delete, then re-run init. That rebuilds the entries, so the
        // new group appears above an empty name box.
        typedName = "";
        armedDelete = null;
        rebuildWidgets();
    }

    /** Arm the first click on a delete button; the second deletes. */
    private void pressDelete(BlockGroups.Group group) {
        // Arming is keyed by name. A null armedDelete never matches, so the first click on a row
        // only arms it.
        if (!group.name().equals(armedDelete)) {
            armedDelete = group.name();
            return;
        }
        armedDelete = null;
        BlockGroups.delete(group.name());
        rebuildWidgets();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Place the bar from the current geometry before hit-testing, since the entries or the
        // window size may have changed since the last frame.
        placeBar();
        if (bar.handles(event.x(), event.y())) {
            scroll = bar.press(event.x(), event.y(), scroll);
            return true;
        }
        int index = entryAt(event.x(), event.y());
        if (index >= 0) {
            BlockGroups.Group group = entries.get(index).group();
            // Only a saved group carries the delete button.
            boolean onDelete = group.saved() && event.x() >= left + bodyWidth() - DELETE_WIDTH;
            // The zone is the row's rightmost DELETE_WIDTH px, the same test paintGroup uses to
            // pick its tooltip.
            if (onDelete) {
                pressDelete(group);
            } else {
                // A click on a row outside the delete zone also disarms.
                armedDelete = null;
                add(group);
            }
            return true;
        }
        // Anything else cancels a pending delete rather than something being deleted.
        armedDelete = null;
        return super.mouseClicked(event, doubled);
    }

    /** Drag the bar to scroll the list. */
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
        bar.release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY >= listTop && mouseY < listBottom) {
            // One row per wheel notch regardless of magnitude. signum turns scrollY 3 into a 22 px
            // step, clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY) * ROW_HEIGHT));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The shared backdrop — a scrim and a floating panel behind the content.
        DialogChrome.panel(graphics, left - 10, 2, left + contentWidth + 10, height - 2, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Theme t = theme();

        // The shared header — title and the one-line summary.
        DialogChrome.paint(
                graphics, font, left, left + contentWidth, 4,
                Lang.str("cpg.commands.groups.title"),
                Lang.str("cpg.commands.groups.summary"), null);

        // entryAt already returns -1 for a pointer outside the list, so hovering the title
        // highlights nothing.
        int hovered = entryAt(mouseX, mouseY);
        // Clip to the list, or the first partly-scrolled entry — usually a section heading — paints
        // across the title above it.
        graphics.enableScissor(left, listTop, left + bodyWidth(), listBottom);
        for (int i = 0; i < entries.size(); i++) {
            int y = topOf(i);
            Entry entry = entries.get(i);
            // Skip entries wholly above or below the list. Partly visible ones are drawn, and the
            // scissor trims them.
            if (y + heightOf(entry) <= listTop || y >= listBottom) continue;

            if (entry.isHeader()) {
                // Section labels sit at the bottom of their row, just above what they name.
                graphics.text(
                        font,
                        Component.literal(entry.header()),
                        left, y + (HEADER_ROW - font.lineHeight), t.muted);
                continue;
            }
            if (entry.group() == null) {
                // The empty saved section — says where naming will put what is selected.
                graphics.text(
                        font,
                        Lang.tr("cpg.commands.groups.none"),
                        left + 4, y + (ROW_HEIGHT - font.lineHeight) / 2, t.muted);
                continue;
            }

            paintGroup(graphics, entry.group(), y, i == hovered, mouseX, mouseY);
        }
        graphics.disableScissor();

        placeBar();
        bar.paint(graphics, scroll, mouseX, mouseY);
    }

    /** One group row: icon, name, block count, the delete button for saved groups, and its tooltip. */
    private void paintGroup(GuiGraphicsExtractor graphics, BlockGroups.Group group, int y, boolean hovered, int mouseX,
            int mouseY) {
        Theme t = theme();
        int right = left + bodyWidth();
        // The wash stops 2 px short of the next row, so adjacent highlights stay apart.
        if (hovered) Draw.rounded(graphics, left, y, right, y + ROW_HEIGHT - 2, t.radius(), 0x30FFFFFF);

        // The first id stands for the group, and a group with no ids falls back to stone. An empty
        // stack is simply not drawn.
        ItemStack stack = Names.stack(group.ids().isEmpty() ? "stone" : group.ids().get(0));
        int iconY = y + 2;
        if (!stack.isEmpty()) graphics.item(stack, left + 3, iconY);

        graphics.text(
                font,
                Component.literal(group.name()),
                left + ICON + 8, y + (ROW_HEIGHT - 2 - font.lineHeight) / 2, t.text);

        float scale = t.minorScale();
        // Each block costs command length, so the count is coloured when the group would not fit
        // into one command — the hint alone would only surface on hover.
        boolean fits = BlockGroups.fitsACommand(group.ids());
        String count = fits
                ? Lang.str("cpg.commands.groups.count", String.valueOf(group.ids().size()))
                : Lang.str("cpg.commands.groups.toolong", String.valueOf(group.ids().size()));
        // Right-align the count just before the delete button on saved rows, or 4 px in from the
        // edge otherwise.
        int countRight = right - (group.saved() ? DELETE_WIDTH : 4);
        int countWidth = Draw.scaledWidth(font, count, scale);
        Draw.scaledText(
                graphics,
                font,
                count,
                countRight - countWidth,
                y + (ROW_HEIGHT - 2 - Draw.scaledHeight(font, scale)) / 2f,
                fits ? t.muted : t.removed,
                scale);

        // The delete affordance, pinned to this row's own right edge.
        if (group.saved()) {
            // An armed row draws its x in the removed colour until a second click deletes it or
            // another click cancels.
            boolean armed = group.name().equals(armedDelete);
            graphics.text(
                    font,
                    Component.literal("\u00d7"),
                    right - DELETE_WIDTH + 4,
                    y + (ROW_HEIGHT - 2 - font.lineHeight) / 2,
                    armed ? t.removed : t.muted);
        }

        if (hovered) {
            String hint;
            // Must match the delete zone tested in mouseClicked, or the tooltip would name the
            // wrong action.
            boolean onDelete = group.saved() && mouseX >= right - DELETE_WIDTH;
            if (onDelete) {
                // The first click arms, the second removes — and the wording has to say so.
                hint = Lang.str(
                        group.name().equals(armedDelete)
                                ? "cpg.commands.groups.delete.confirm"
                                : "cpg.commands.groups.delete");
            } else if (!fits) {
                // Name the limit and the group's cost before the click.
                hint = Lang.str(
                        "cpg.commands.groups.toolong.hint",
                        String.valueOf(AdminCommand.maxLength()),
                        String.valueOf(BlockGroups.cost(group.ids())));
            } else {
                hint = Lang.str("cpg.commands.groups.add.hint");
            }
            graphics.setTooltipForNextFrame(font, Component.literal(hint), mouseX, mouseY);
        }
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

package ua.prinetro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Compose a {@code /co purge} command: destructive, so its warning is drawn in red, and the Run
 * button only enables once the operator types {@code PURGE} verbatim.
 */
public final class PurgeScreen extends Screen {
    /** The word the operator must type before the Run button unlocks. */
    private static final String CONFIRM_WORD = "PURGE";

    /** Top of the card, and the inset from the screen edge bottom rows are pinned to. */
    private static final int PANEL_TOP = 2;
    private static final int BOTTOM_MARGIN = 6;
    private static final int BUTTON_GAP = 4;
    private static final int RUN_HEIGHT = 20;
    private static final int DONE_HEIGHT = 20;

    private static final int CHECKBOX_HEIGHT = 16;
    private static final int BOX_HEIGHT = 18;
    private static final int ROWS_GAP = 6;
    private static final int SECTION_GAP = 10;

    /** Line height between the command preview and the status line. */
    private static final int LINE_HEIGHT = 11;

    private static Theme theme() {
        return Theme.now();
    }

    /** Deletion is dangerous by definition; this never changes with the theme. */
    private static final int COLOUR_DANGER = 0xFFE85D5D;

    private final Screen parent;
    /** Height of the Copy / Templates / History buttons. */
    private static final int EXTRA_HEIGHT = 18;
    /** The selectors, each opening a prefilled picker. */
    private final List<SettingRow> rows = new ArrayList<>();

    private int rowsBottom, scroll;
    private final Scrollbar bar = new Scrollbar();

    private final List<String> include = new ArrayList<>();
    /** {@code t:} — must be a valid duration before the Run button unlocks. */
    private String time = "";
    /** {@code r:} — {@code ""} is every world, otherwise one world by name. */
    private String world = "";
    private String confirmText = "";
    private boolean optimize;

    /** A reason shown under the preview, or empty in the common case. */
    private String status = "";

    private ThemedEditBox confirmBox;
    private Button runButton;
    private int left, contentWidth, rowsTop, confirmLabelY;

    public PurgeScreen(Screen parent) {
        super(Lang.tr("cpg.commands.purge"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        status = "";
        // Capped at 380 pixels, keeping at least ten pixels of margin on each side of a narrow
        // screen.
        contentWidth = Math.min(width - 20, 380);
        left = (width - contentWidth) / 2;

        addRenderableWidget(DialogChrome.closeButton(left + contentWidth, PANEL_TOP, this::onClose));

        buildRows();

        // The layout is stacked upward from the bottom edge, so the controls stay on screen at any
        // height and only the row list shrinks. With a height of 240, Done sits at 214, Run at
        // 190, the box at 140, its label at 130, the checkbox at 104 and the extras row at 76.
        int doneY = height - BOTTOM_MARGIN - DONE_HEIGHT;
        int runY = doneY - BUTTON_GAP - RUN_HEIGHT;
        // The preview and status lines under the box get their own room above Run.
        int boxY = runY - SECTION_GAP - 2 * LINE_HEIGHT - BOX_HEIGHT;
        confirmLabelY = boxY - 10;
        int checkY = confirmLabelY - SECTION_GAP - CHECKBOX_HEIGHT;
        int extrasY = checkY - SECTION_GAP - EXTRA_HEIGHT;
        rowsTop = 54;
        // The row area is never shorter than one 22-pixel row, even when that pushes it into the
        // extras row on a very short screen. With extrasY 76 this is max(76, 70) = 76, a 22-pixel
        // window.
        rowsBottom = Math.max(rowsTop + SettingRow.HEIGHT, extrasY - ROWS_GAP);
        // scroll is kept across a resize, so it is clamped against the new window before the rows
        // are placed. maxScroll reads rowsBottom, so this must come after it.
        clampScroll();
        layoutRows();

        // Copy / Templates / History share one row, a third of the width each.
        int third = (contentWidth - 2 * BUTTON_GAP) / 3;
        // third leaves eight pixels for the two BUTTON_GAP gaps. With contentWidth 380 each button
        // is 124 wide, placed at left, left + 128 and left + 256.
        var copy = ThemedButton.of(Lang.tr("cpg.commands.copy"), b -> copyCommand(), left, extrasY, third, EXTRA_HEIGHT);
        copy.setTooltip(Tooltip.create(Lang.tr("cpg.commands.copy.hint")));
        addRenderableWidget(copy);
        var templates = ThemedButton.of(Lang.tr("cpg.commands.templates"), b -> openTemplates(),
            left + third + BUTTON_GAP, extrasY, third, EXTRA_HEIGHT);
        templates.setTooltip(Tooltip.create(Lang.tr("cpg.commands.templates.hint")));
        addRenderableWidget(templates);
        var history = ThemedButton.of(Lang.tr("cpg.commands.history"), b -> openHistory(),
            left + 2 * (third + BUTTON_GAP), extrasY, third, EXTRA_HEIGHT);
        history.setTooltip(Tooltip.create(Lang.tr("cpg.commands.history.hint")));
        addRenderableWidget(history);
        addRenderableWidget(Checkbox.builder(Lang.tr("cpg.commands.purge.optimize"), font)
            .pos(left, checkY).selected(optimize).onValueChange((box, value) -> optimize = value).build());

        confirmBox = new ThemedEditBox(font, left, boxY, contentWidth, BOX_HEIGHT, Lang.tr("cpg.commands.purge.confirm_label"));
        confirmBox.setMaxLength(32);
        // init also runs on resize, and the typed word is kept across it; applyFilters blanks it
        // before rebuilding.
        confirmBox.setValue(confirmText);
        // One boolean controls both the vanilla border and the themed colours, so they cannot disagree.
        boolean themed = !theme().stripesRows();
        confirmBox.setBordered(!themed);
        if (themed) {
            confirmBox.setTextColor(theme().text);
            // Keeps the typed word centred in the field.
            confirmBox.centreText();
        }
        confirmBox.setResponder(text -> { confirmText = text; updateRunButton(); });
        addRenderableWidget(confirmBox);

        runButton = ThemedButton.of(Lang.tr("cpg.commands.purge.run"), b -> run(), left, runY, contentWidth, RUN_HEIGHT).asPrimary();
        addRenderableWidget(runButton);
        updateRunButton();

        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), b -> onClose(),
            width / 2 - 100, doneY, 200, DONE_HEIGHT));
    }

    /** Height of all the rows, which is what scrolls. */
    private int rowsHeight() { return rows.size() * SettingRow.HEIGHT; }
    /**
     * Zero when every row fits. Three rows take 66 pixels, so in a 22-pixel window the list can
     * scroll by 44.
     */
    private int maxScroll()  { return Math.max(0, rowsHeight() - (rowsBottom - rowsTop)); }

    private void clampScroll() { scroll = Math.max(0, Math.min(maxScroll(), scroll)); }

    /** Rows narrow to leave room for the scroll bar when there is something to scroll. */
    private int rowsWidth() { return maxScroll() > 0 ? contentWidth - 6 - 6 : contentWidth; }

    private void layoutRows() {
        int y = rowsTop - scroll;
        // The 22-pixel pitch must match rowsHeight and the separators painted in
        // extractRenderState.
        for (SettingRow row : rows) { row.place(left, y, rowsWidth()); y += SettingRow.HEIGHT; }
        // When the list scrolls, rowsWidth gives up twelve pixels, and the bar starts six pixels
        // past the rows. With contentWidth 380 the rows are 368 wide and the bar starts at left +
        // 374.
        bar.place(left + rowsWidth() + 6, rowsTop, rowsBottom, rowsHeight(), maxScroll());
    }

    private void buildRows() {
        // init runs again on every resize and rebuild, so the rows are cleared first or they would
        // pile up.
        rows.clear();
        // Time is the only mandatory selector: Run stays disabled without a valid duration.
        rows.add(new SettingRow(Icons.HISTORY, "cpg.commands.field.time", () -> RowValues.time(time),
            () -> Minecraft.getInstance().gui.setScreen(
                new TimePickScreen(this, time, value -> { time = value; updateRunButton(); }))));
        rows.add(new SettingRow(Icons.HIGHLIGHT, "cpg.commands.purge.world", () -> SettingRow.Value.of(worldLabel()),
            () -> Minecraft.getInstance().gui.setScreen(new ChoiceScreen(this, Lang.str("cpg.commands.purge.world"),
                Lang.str("cpg.commands.purge.world.summary"), worldChoices(), world, value -> world = value))));
        rows.add(new SettingRow(Icons.IN, "cpg.commands.field.include", () -> RowValues.items(include),
            () -> Minecraft.getInstance().gui.setScreen(new BlockAddScreen(this, include, Names::knownTargetIds,
                List::of, "cpg.commands.field.include", () -> {}))));
    }

    /** "All worlds", plus the world the player is in when there is one. */
    private static List<ChoiceScreen.Choice> worldChoices() {
        List<ChoiceScreen.Choice> choices = new ArrayList<>();
        // The empty id is the "all worlds" choice, the same value world holds by default.
        choices.add(new ChoiceScreen.Choice("", Lang.tr("cpg.commands.purge.world.all"),
            Lang.tr("cpg.commands.purge.world.all.hint")));

        String here = currentWorldId();
        if (here != null) {
            choices.add(new ChoiceScreen.Choice(here, Component.literal(here),
                Lang.tr("cpg.commands.purge.world.current")));
        }
        return choices;
    }

    /** Puts the composed command on the clipboard. */
    private void copyCommand() {
        // The command is built without a slash; one is added here for the clipboard and the notice
        // only.
        String command = "/" + build().command();
        Minecraft.getInstance().keyboardHandler.setClipboard(command);
        CoreProtectGui.notice(Lang.str("cpg.commands.copied", command));
    }

    /** Opens the saved templates for this form. */
    private void openTemplates() {
        Minecraft.getInstance().gui.setScreen(
            new TemplateScreen(this, "purge", this::currentFilters, this::applyFilters));
    }

    /** Opens the purge commands sent before. */
    private void openHistory() {
        Minecraft.getInstance().gui.setScreen(new CommandHistoryScreen(this, "purge", this::applyFilters));
    }

    /** Purge only needs these selectors from a template — the confirmation word is never carried over. */
    private Templates.Saved currentFilters() {
        Templates.Saved filters = new Templates.Saved();
        filters.time = time;
        filters.world = world;
        filters.optimize = optimize;
        // A copy, so a saved template does not change when the live list is edited later.
        filters.include = new ArrayList<>(include);
        return filters;
    }

    private void applyFilters(Templates.Saved filters) {
        time = filters.time;
        world = filters.world;
        optimize = filters.optimize;
        // Refilled in place rather than replaced, because the field is final and the include row
        // and its picker hold this same list.
        include.clear();
        include.addAll(filters.include);
        // A template must never leave someone one stray word away from a purge.
        confirmText = "";
        // Re-runs init so the checkbox, the confirm box and the Run button show the new values.
        rebuildWidgets();
    }

    private String worldLabel() {
        return world.isEmpty() ? Lang.str("cpg.commands.purge.world.all") : world;
    }

    /** The path of the current level's dimension id, or null when no level is loaded. */
    private static String currentWorldId() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        // Only the path is kept, so "minecraft:the_nether" becomes "the_nether".
        return minecraft.level.dimension().identifier().getPath();
    }

    private boolean confirmed() {
        // Exact, case-sensitive match: "purge" or "PURGE " does not unlock Run.
        return CONFIRM_WORD.equals(confirmText);
    }

    /**
     * Called from the confirm box's responder and the time picker, and either can run before
     * runButton exists.
     */
    private void updateRunButton() {
        // The rules (a valid time of at least 30 days) live in CommandRules; what they still miss
        // is shown under the preview.
        String problem = CommandRules.problemKey("purge", currentFilters());
        status = problem == null ? "" : Lang.str(problem);
        if (runButton != null) {
            runButton.active = confirmed() && problem == null;
        }
    }

    private AdminCommand.Result build() {
        // LinkedHashMap: the order of parameters is the order they show in the preview.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("t", time);
        // An empty world stays empty; any other world is sent as "#" followed by its name.
        params.put("r", world.isEmpty() ? "" : "#" + world);
        params.put("i", String.join(",", include));
        return AdminCommand.build("purge", params, optimize ? List.of("optimize") : List.of());
    }

    private void run() {
        if (!confirmed() || CommandRules.problemKey("purge", currentFilters()) != null) {
            return; // The button is already inactive; guard anyway.
        }
        AdminCommand.Result result = build();
        // An over-long command is not sent. The reason is shown under the preview and the screen
        // stays open.
        if (!result.fits()) {
            status = Lang.str("cpg.commands.too_long");
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) {
            return; // Not connected, so there is nothing to send the command to.
        }
        CoreProtectGui.expectResult(result.command());
        minecraft.getConnection().sendCommand(result.command());
        // Remembered only after a send, so a too-long or unconnected attempt never reaches
        // history.
        Templates.remember("purge", currentFilters());
        CoreProtectGui.notice(Lang.str("cpg.commands.sent", "/" + result.command()));
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // The bar gets the press first, so pressing on it never opens a row beneath.
        if (bar.handles(event.x(), event.y())) {
            scroll = bar.press(event.x(), event.y(), scroll);
            layoutRows();
            return true;
        }
        // Only deliver to what is on screen: a row behind the preview must not open under the cursor.
        if (event.y() >= rowsTop && event.y() < rowsBottom) {
            for (SettingRow row : rows) {
                if (row.mouseClicked(event.x(), event.y())) {
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        DialogChrome.panel(graphics, left - 10, PANEL_TOP, left + contentWidth + 10, height - PANEL_TOP,
            width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Kept in step with the typed word and the time every frame.
        updateRunButton();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        DialogChrome.paint(graphics, font, left, left + contentWidth, PANEL_TOP,
            Lang.str("cpg.commands.purge"), null, null);

        // The irreversibility warning is the point of the dialog besides the confirmation box.
        String warning = Lang.str("cpg.commands.purge.warning");
        float scale = theme().minorScale();
        // Centred under the title; the vertical offset clears a title drawn at 1.45 scale.
        Draw.scaledText(graphics, font, warning, left + contentWidth / 2.0f - Draw.scaledWidth(font, warning, scale) / 2.0f,
            12 + Draw.scaledHeight(font, DialogChrome.TITLE_SCALE) + 6, COLOUR_DANGER, scale);

        // Painted before the preview and the confirmation box so the list cannot draw over them,
        // and clipped to the row window, so a scrolled or crowded list stays off the warning
        // above it and the buttons below.
        graphics.enableScissor(left, rowsTop, left + contentWidth, rowsBottom);
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                SettingRow.separator(graphics, left, left + contentWidth, rowsTop - scroll + i * SettingRow.HEIGHT);
            }
            rows.get(i).paint(graphics, font, mouseX, mouseY);
        }
        graphics.disableScissor();
        bar.paint(graphics, scroll, mouseX, mouseY);

        // The label turns to the "added" colour once the word matches.
        graphics.text(font, Lang.tr("cpg.commands.purge.confirm_label", CONFIRM_WORD),
            left, confirmLabelY + 1, confirmed() ? theme().added : theme().muted);
        DialogChrome.fieldBacking(graphics, left, confirmBox.getY(), left + contentWidth,
            confirmBox.getY() + BOX_HEIGHT);

        // The preview is the point of composing in chrome: the operator sees exactly what will run.
        AdminCommand.Result preview = build();
        int lineY = confirmBox.getY() + BOX_HEIGHT + 6;
        String previewText = preview.fits() ? Lang.str("cpg.commands.preview", preview.command())
            : Lang.str("cpg.commands.too_long");
        DialogChrome.previewLine(graphics, font, left, left + contentWidth, lineY, previewText,
            preview.fits() ? theme().muted : theme().removed);
        if (!status.isEmpty()) {
            DialogChrome.previewLine(graphics, font, left, left + contentWidth, lineY + LINE_HEIGHT,
                status, theme().removed);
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

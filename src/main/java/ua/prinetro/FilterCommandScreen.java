/*
 * A base screen that collects filter values through picker sub-screens, turns them into one server
 * admin command for the subclass's verb, and sends it over the client connection. Each row opens a
 * picker whose result writes a field and calls onFilterChanged, which drops any pending
 * confirmation and re-checks CommandRules so the run and preview buttons are enabled only while
 * the filters are complete. init stacks the buttons upward from the bottom edge and gives the
 * remaining height to the rows, which are the only part that scrolls. When confirmKey is non-null,
 * running takes two clicks: the first arms and relabels the button, and the second sends the
 * command and returns to the parent screen.
 */
package ua.prinetro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Base for the command screens. Holds the rows, live preview and the run/arm handshake; a subclass names the verb and the copy. */
abstract class FilterCommandScreen extends Screen {
    /**
     * Layout sizes in GUI pixels; init uses them to stack the done, run, optional preview and
     * extras rows upward from the bottom edge.
     */
    private static final int PANEL_TOP = 2;
    private static final int BOTTOM_MARGIN = 6;
    private static final int BUTTON_GAP = 4;
    private static final int ACTION_HEIGHT = 20;
    private static final int DONE_HEIGHT = 20;
    private static final int ROWS_GAP = 6;
    private static final int EXTRA_HEIGHT = 18;
    private static final int LINE_HEIGHT = 11;
    /**
     * ARGB with a fully opaque alpha byte; used for the missing-filter line and the note line.
     */
    private static final int COLOUR_WARN = 0xffe8a33d;

    /**
     * Screen restored by onClose and after a confirmed run is sent.
     */
    private final Screen parent;

    /** The verb this screen builds, e.g. {@code rollback}. */
    protected abstract String verb();

    /** Title of the screen. */
    protected abstract String titleKey();

    /** Subtitle. */
    protected abstract String summaryKey();

    /** Label of the button that runs the command. */
    protected abstract String runKey();

    /** Label for the second click required before the command is sent; {@code null} runs on the first click. */
    protected abstract String confirmKey();

    /** Whether the screen offers a preview button. */
    protected boolean hasPreview() {
        return false;
    }

    /** One extra line under the preview, or {@code null}. */
    protected String noteOrNull() {
        return null;
    }

    /**
     * Live filter lists. The same list objects are handed to the pickers and templates, and
     * applyFilters refills them in place instead of replacing them, so those references stay
     * valid.
     */
    protected final List<String> users = new ArrayList<>();

    protected final List<String> include = new ArrayList<>();

    protected final List<String> exclude = new ArrayList<>();

    /**
     * Empty means unset; for action, the empty string is the value of the "all actions" choice in
     * actionChoices.
     */
    protected String time = "";

    protected String radius = "";

    protected String action = "";

    protected final List<String> flags = new ArrayList<>();
    private final List<SettingRow> rows = new ArrayList<>();
    /**
     * Last error shown under the preview. It is cleared by init and set only when a built command
     * does not fit.
     */
    private String status = "";
    /**
     * True between the first and second click of a confirmed run. init reads it when labelling the
     * run button, so the armed label survives a re-init.
     */
    private boolean armed;
    private Button previewButton;
    private Button runButton;

    protected int left;
    protected int contentWidth;
    private int rowsTop;
    private int rowsBottom;
    private int previewLineY;

    /**
     * Pixel offset of the row list, kept within 0..maxScroll.
     */
    private int scroll;
    private final Scrollbar bar = new Scrollbar();

    FilterCommandScreen(Screen parent, String titleKey) {
        super(Lang.tr(titleKey));
        this.parent = parent;
    }

    @Override
    protected void init() {
        status = "";
        // Example: width 300 gives contentWidth 280 and left 10; width 500 caps at 380 and gives
        // left 60.
        contentWidth = Math.min(this.width - 20, 380);
        left = (this.width - contentWidth) / 2;
        this.addRenderableWidget(DialogChrome.closeButton(left + contentWidth, PANEL_TOP, this::onClose));
        // Rebuilt on every init; buildRows clears first, so re-entering the screen does not
        // duplicate rows.
        buildRows();

        // Example with height 240 and a preview button: doneY 214, runY 190, previewY 166, extrasY
        // 144, three lines put previewLineY at 144-6-33=105, and rowsBottom is 99.
        int doneY = this.height - BOTTOM_MARGIN - DONE_HEIGHT;
        int runY = doneY - BUTTON_GAP - ACTION_HEIGHT;
        int aboveRun = runY;
        if (hasPreview()) {
            int previewY = runY - BUTTON_GAP - ACTION_HEIGHT;
            previewButton = ThemedButton.of(
                    Lang.tr("cpg.commands.rollback.preview"), b -> preview(), left, previewY, contentWidth, ACTION_HEIGHT);
            addRenderableWidget(previewButton);
            aboveRun = previewY;
        }

        int extrasY = aboveRun - BUTTON_GAP - EXTRA_HEIGHT;
        // The three base lines are the command preview, the missing-filter line and the status
        // line; a note adds a fourth.
        int lines = 3 + (noteOrNull() != null ? 1 : 0);
        previewLineY = extrasY - ROWS_GAP - lines * LINE_HEIGHT;
        rowsTop = 54;
        // The max keeps at least one row's height visible even on a very short window.
        rowsBottom = Math.max(rowsTop + SettingRow.HEIGHT, previewLineY - ROWS_GAP);
        // Clamped after rowsBottom changes, so a taller window does not leave scroll past the new
        // end.
        clampScroll();
        layoutRows();

        // Three equal buttons with two gaps; for contentWidth 380 each one is (380-8)/3 = 124
        // wide.
        int third = (contentWidth - 2 * BUTTON_GAP) / 3;
        ThemedButton copy = ThemedButton.of(
                Lang.tr("cpg.commands.copy"), b -> copyCommand(), left, extrasY, third, EXTRA_HEIGHT);
        copy.setTooltip(Tooltip.create(Lang.tr("cpg.commands.copy.hint")));
        addRenderableWidget(copy);
        ThemedButton templates = ThemedButton.of(
                Lang.tr("cpg.commands.templates"), b -> openTemplates(), left + third + BUTTON_GAP, extrasY, third, EXTRA_HEIGHT);
        templates.setTooltip(Tooltip.create(Lang.tr("cpg.commands.templates.hint")));
        addRenderableWidget(templates);
        ThemedButton history = ThemedButton.of(
                Lang.tr("cpg.commands.history"), b -> openHistory(), left + 2 * (third + BUTTON_GAP), extrasY, third, EXTRA_HEIGHT);
        history.setTooltip(Tooltip.create(Lang.tr("cpg.commands.history.hint")));
        addRenderableWidget(history);

        Component runLabel = armed && confirmKey() != null ? Lang.tr(confirmKey()) : Lang.tr(runKey());
        runButton = ThemedButton.of(runLabel, b -> runOrArm(), left, runY, contentWidth, ACTION_HEIGHT).asPrimary();
        addRenderableWidget(runButton);
        // Called only after runButton exists, so the completeness check can disable it straight
        // away.
        updateButtons();

        addRenderableWidget(ThemedButton.of(
                Lang.tr("cpg.settings.done"), b -> onClose(), this.width / 2 - 100, doneY, 200, DONE_HEIGHT));
    }

    // Only the list of rows scrolls; the buttons and preview keep their place.
    private int rowsHeight() {
        return rows.size() * SettingRow.HEIGHT;
    }

    /**
     * Zero when every row fits, which hides the scrollbar gutter and makes the wheel fall through
     * to the superclass.
     */
    private int maxScroll() {
        return Math.max(0, rowsHeight() - (rowsBottom - rowsTop));
    }

    private void clampScroll() {
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    private int rowsWidth() {
        // When scrolling is needed, 12 px are reserved: a 6 px gap plus the bar, which layoutRows
        // places at left + rowsWidth() + 6.
        return maxScroll() > 0 ? contentWidth - 6 - 6 : contentWidth;
    }

    private void layoutRows() {
        // Every row is placed, even those scrolled out of view; painting and click handling limit
        // themselves to the rowsTop..rowsBottom band.
        int y = rowsTop - scroll;
        for (SettingRow row : rows) {
            row.place(left, y, rowsWidth());
            y += SettingRow.HEIGHT;
        }
        bar.place(left + rowsWidth() + 6, rowsTop, rowsBottom, rowsHeight(), maxScroll());
    }

    private void buildRows() {
        rows.clear();
        // Each value supplier is re-read on every paint. Each picker either edits a shared list or
        // hands back a value that the callback stores before calling onFilterChanged.
        rows.add(new SettingRow(Icons.HISTORY, "cpg.commands.field.time", () -> RowValues.time(time), () ->
                Minecraft.getInstance().gui.setScreen(new TimePickScreen(this, time, value -> {
                    time = value;
                    onFilterChanged();
                }))));
        rows.add(new SettingRow(Icons.PERSON, "cpg.commands.field.user", () -> RowValues.people(users), () ->
                Minecraft.getInstance().gui.setScreen(new PlayerAddScreen(this, users, this::onFilterChanged))));
        rows.add(new SettingRow(Icons.preview("clicked"), "cpg.commands.field.action", () -> RowValues.action(action), () ->
                Minecraft.getInstance().gui.setScreen(new ChoiceScreen(this, Lang.str("cpg.commands.field.action"),
                        Lang.str("cpg.commands.action.summary"), actionChoices(), action, value -> {
                    action = value;
                    onFilterChanged();
                }))));
        // Include and exclude pickers each also get a supplier for the opposite list.
        rows.add(new SettingRow(Icons.IN, "cpg.commands.field.include", () -> RowValues.items(include), () ->
                Minecraft.getInstance().gui.setScreen(new BlockAddScreen(this, include, Names::knownTargetIds,
                        () -> exclude, "cpg.commands.field.include", this::onFilterChanged))));
        rows.add(new SettingRow(Icons.OUT, "cpg.commands.field.exclude", () -> RowValues.items(exclude), () ->
                Minecraft.getInstance().gui.setScreen(new BlockAddScreen(this, exclude, Names::knownTargetIds,
                        () -> include, "cpg.commands.field.exclude", this::onFilterChanged))));
        rows.add(new SettingRow(Icons.preview("clicked"), "cpg.commands.field.flags",
                () -> SettingRow.Value.of(flags.isEmpty() ? Lang.str("cpg.commands.flags.none") : Flags.summary(flags)),
                () -> Minecraft.getInstance().gui.setScreen(new FlagPickScreen(this, verb(), flags, this::onFilterChanged))));
        rows.add(new SettingRow(Icons.HIGHLIGHT, "cpg.commands.field.radius", () -> SettingRow.Value.of(radiusLabel()), () ->
                Minecraft.getInstance().gui.setScreen(new RadiusPickScreen(this, radius, value -> {
                    radius = value;
                    onFilterChanged();
                }))));
    }

    private static List<ChoiceScreen.Choice> actionChoices() {
        List<ChoiceScreen.Choice> choices = new ArrayList<>();
        // The empty value matches the unset action, so choosing it clears the action filter.
        choices.add(new ChoiceScreen.Choice("", Lang.tr("cpg.commands.value.all_actions"), Component.empty()));
        for (String action : AdminCommand.ACTIONS) {
            ActionStyles.Style style = ActionStyles.of(action);
            // Actions without a style get no icon and the neutral colour.
            choices.add(new ChoiceScreen.Choice(action, Component.literal(action),
                    Lang.tr(ActionStyles.descriptionKey(action)),
                    style == null ? null : style.icon(),
                    style == null ? ActionStyles.NEUTRAL : style.colour()));
        }
        return choices;
    }

    private String radiusLabel() {
        return RadiusPickScreen.label(radius);
    }

    private static String join(List<String> values) {
        // For example, ["a","b"] becomes "a,b"; an empty list becomes "".
        return String.join(",", values);
    }

    private Map<String, String> params() {
        // LinkedHashMap keeps the keys in insertion order u, t, r, a, i, e when they are handed to
        // AdminCommand.build.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("u", join(users));
        params.put("t", time);
        params.put("r", radius);
        params.put("a", action);
        params.put("i", join(include));
        params.put("e", join(exclude));
        return params;
    }

    private AdminCommand.Result build() {
        // List.copyOf passes an unmodifiable snapshot of the flags rather than the live list; it
        // throws if any element is null.
        return AdminCommand.build(verb(), params(), List.copyOf(flags));
    }

    private void copyCommand() {
        // command() has no leading slash; one is added for the clipboard and the notice, while
        // send passes it to sendCommand without one.
        String command = "/" + build().command();
        Minecraft.getInstance().keyboardHandler.setClipboard(command);
        CoreProtectGui.notice(Lang.str("cpg.commands.copied", command));
    }

    private void openTemplates() {
        Minecraft.getInstance().gui.setScreen(new TemplateScreen(this, verb(), this::currentFilters, this::applyFilters));
    }

    private void openHistory() {
        Minecraft.getInstance().gui.setScreen(new CommandHistoryScreen(this, verb(), this::applyFilters));
    }

    /** Everything the picker screens hold, in the shape templates and history store it in. */
    private Templates.Saved currentFilters() {
        // Each list is copied, so a saved or remembered set does not change when the live lists
        // are edited later.
        Templates.Saved filters = new Templates.Saved();
        filters.time = time;
        filters.action = action;
        filters.radius = radius;
        filters.users = new ArrayList<>(users);
        filters.include = new ArrayList<>(include);
        filters.exclude = new ArrayList<>(exclude);
        filters.flags = new ArrayList<>(flags);
        return filters;
    }

    /** Fill the rows from a saved set. */
    private void applyFilters(Templates.Saved filters) {
        // Lists are cleared and refilled in place so the rows and pickers keep pointing at the
        // same objects; onFilterChanged then disarms and re-checks the buttons.
        time = filters.time;
        action = filters.action;
        radius = filters.radius;
        users.clear();
        users.addAll(filters.users);
        include.clear();
        include.addAll(filters.include);
        exclude.clear();
        exclude.addAll(filters.exclude);
        flags.clear();
        flags.addAll(filters.flags);
        onFilterChanged();
    }

    /** Whether the time field holds a valid duration. */
    protected boolean timeIsSet() {
        return UaTime.isValidDuration(time);
    }

    /** Whether the filters say enough to run; the rule itself lives in CommandRules. */
    private boolean ready() {
        return CommandRules.isComplete(verb(), currentFilters());
    }

    /** What is still missing, for the screen; {@code null} once the command is complete. */
    private String missingOrNull() {
        String key = CommandRules.problemKey(verb(), currentFilters());
        return key == null ? null : Lang.str(key);
    }

    private void updateButtons() {
        // Also runs every frame from extractRenderState, so the buttons follow the filters even
        // when a list was edited by a picker.
        boolean valid = ready();
        if (runButton != null) {
            runButton.active = valid;
        }
        if (previewButton != null) {
            previewButton.active = valid;
        }
    }

    /** Called by every picker result; drops a pending confirmation and refreshes the buttons. */
    protected void onFilterChanged() {
        if (armed) {
            armed = false;
            if (runButton != null) {
                runButton.setMessage(Lang.tr(runKey()));
            }
        }
        updateButtons();
    }

    private void send(AdminCommand.Result result) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a connection nothing is sent or remembered, and no notice appears.
        if (minecraft.getConnection() == null) {
            return;
        }
        // The expectation is registered before the command goes out.
        CoreProtectGui.expectResult(result.command());
        minecraft.getConnection().sendCommand(result.command());
        // Only commands that were actually sent go into template history.
        Templates.remember(verb(), currentFilters());
        CoreProtectGui.notice(Lang.str("cpg.commands.sent", "/" + result.command()));
    }

    private void preview() {
        if (!ready()) {
            return;
        }
        // The preview flag goes into a copy, so the user's flags are untouched; previewing neither
        // arms nor closes the screen.
        List<String> withPreview = new ArrayList<>(flags);
        withPreview.add("preview");
        AdminCommand.Result result = AdminCommand.build(verb(), params(), withPreview);
        // Length is checked before arming as well, so an over-long command never reaches the
        // confirmation step.
        if (!result.fits()) {
            status = Lang.str("cpg.commands.too_long");
            return;
        }
        send(result);
    }

    private void runOrArm() {
        if (!ready()) {
            return;
        }
        AdminCommand.Result result = build();
        if (!result.fits()) {
            status = Lang.str("cpg.commands.too_long");
            return;
        }
        // Any filter change clears armed, so the second click always sends exactly the command the
        // first click checked.
        if (confirmKey() != null && !armed) {
            armed = true;
            runButton.setMessage(Lang.tr(confirmKey()));
            return;
        }
        send(result);
        // The screen returns to its parent even when send returned early for lack of a connection.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // The scrollbar is checked first, so a click on it is never taken as a row click.
        if (bar.handles(event.x(), event.y())) {
            scroll = bar.press(event.x(), event.y(), scroll);
            layoutRows();
            return true;
        }
        // Limited to the visible band because rows scrolled out of view are still placed and could
        // otherwise catch clicks meant for the buttons or the header.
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
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (bar.dragging()) {
            scroll = bar.drag(event.y(), scroll);
            layoutRows();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Released on every mouse-up, wherever it happens, so a drag cannot stay stuck after the
        // pointer leaves the bar.
        bar.release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll() > 0 && mouseY >= rowsTop && mouseY < rowsBottom) {
            // Moves one row per wheel event whatever the delta's size; a positive scrollY (wheel
            // up) lowers scroll, and the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY) * SettingRow.HEIGHT));
            layoutRows();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        DialogChrome.panel(graphics, left - 10, PANEL_TOP, left + contentWidth + 10, this.height - PANEL_TOP, this.width,
                this.height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Refreshed before the widgets draw, so the enabled state shown is the current one.
        updateButtons();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        DialogChrome.paint(graphics, this.font, left, left + contentWidth, PANEL_TOP, Lang.str(titleKey()), Lang.str(summaryKey()),
                "/co " + verb());
        // The scissor clips partly visible rows to the band.
        graphics.enableScissor(left, rowsTop, left + contentWidth, rowsBottom);
        for (int i = 0; i < rows.size(); i++) {
            int rowY = rowsTop + i * SettingRow.HEIGHT - scroll;
            // Rows lying wholly above or below the band are skipped.
            if (rowY + SettingRow.HEIGHT <= rowsTop || rowY >= rowsBottom) {
                continue;
            }
            // The separator is drawn at the top of every row except the first.
            if (i > 0) {
                SettingRow.separator(graphics, left, left + rowsWidth(), rowY);
            }
            rows.get(i).paint(graphics, this.font, mouseX, mouseY);
        }
        graphics.disableScissor();
        bar.paint(graphics, scroll, mouseX, mouseY);

        int y = previewLineY;
        // Rebuilt every frame, so the preview line always shows the command the current filters
        // would produce.
        AdminCommand.Result preview = build();
        String previewText = preview.fits() ? Lang.str("cpg.commands.preview", preview.command()) : Lang.str("cpg.commands.too_long");
        DialogChrome.previewLine(graphics, this.font, left, left + contentWidth, y, previewText,
                preview.fits() ? Theme.now().muted : Theme.now().removed);
        y += LINE_HEIGHT;
        String missing = missingOrNull();
        if (missing != null) {
            DialogChrome.previewLine(graphics, this.font, left, left + contentWidth, y, missing, COLOUR_WARN);
            y += LINE_HEIGHT;
        }
        String note = noteOrNull();
        if (note != null) {
            DialogChrome.previewLine(graphics, this.font, left, left + contentWidth, y, note, COLOUR_WARN);
            y += LINE_HEIGHT;
        }
        // Status is drawn last, on whichever line follows the optional ones.
        if (!status.isEmpty()) {
            DialogChrome.previewLine(graphics, this.font, left, left + contentWidth, y, status, Theme.now().removed);
        }
    }

    protected int rowsBottom() {
        return rowsBottom;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}

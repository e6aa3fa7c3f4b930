package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * In-game settings screen.
 *
 * <p>Each option is a caption and its control; numeric options also get a
 * faint value box around the number, which can be clicked to type a value.
 * The whole-row tint is reserved for the row under the pointer.
 *
 * <p>Controls are positioned relative to their row's top rather than to the
 * screen, because this screen scrolls. Scrolling only moves the widgets; it
 * never recreates them.
 */
public final class ConfigScreen extends Screen {

    private static final int ROW_HEIGHT = 24;
    private static final int CONTROL_WIDTH = 70;
    private static final int CONTROL_HEIGHT = 20;
    private static final int STEPPER_WIDTH = 96;
    private static final int STEP_BUTTON = 18;
    private static final int BOTTOM_MARGIN = 6;
    private static final int BUTTON_GAP = 4;
    private static final int BUTTON_ROW_HEIGHT = 18;
    private static final int DONE_HEIGHT = 20;

    /** Gutter between the two columns of settings on a wide window. */
    private static final int COLUMN_GAP = 20;

    /** Below this panel width everything runs a single column. */
    private static final int TWO_COLUMN_MIN_WIDTH = 560;

    /** Top edge of the background panel. */
    private static final int PANEL_TOP = 4;

    /** Scale of the screen title when it is drawn scaled. */
    private static final float TITLE_SCALE = 1.45F;

    private static Theme theme() { return Theme.now(); }

    private final Screen parent;

    /** What one option is, so clicks can be routed without naming widgets. */
    private record OptionRow(String key, int offset, int columnLeft, int columnWidth,
                              List<AbstractWidget> widgets, IntSupplier value, IntConsumer setter,
                              int min, int max, int valueX, int valueWidth,
                              IntFunction<String> format) {

        /**
         * Toggles and choices pass null for value and setter, so only steppers can open a value
         * box.
         */
        boolean editable() { return value != null && setter != null; }

        String display() { return format.apply(value.getAsInt()); }

        /**
         * The ranges are half-open, so a pointer on the boundary between two rows belongs to only
         * one of them.
         */
        boolean contains(double mouseX, int screenY, double mouseY) {
            return mouseX >= columnLeft && mouseX < columnLeft + columnWidth
                    && mouseY >= screenY && mouseY < screenY + ROW_HEIGHT;
        }
    }

    private final List<OptionRow> rows = new ArrayList<>();
    private final List<Runnable> refreshers = new ArrayList<>();

    private int left;
    private int contentWidth;

    /** One or two columns, decided by the width the panel actually gets. */
    private int columns = 1;
    private int columnWidth;
    private int nextSlot;

    private int scroll;

    private final Scrollbar bar = new Scrollbar();

    /** The rows glide towards {@link #scroll} rather than jumping. */
    private float scrollDisplay;
    private long scrollFrameNanos = -1;

    /** When the screen opened, for the fade-in. */
    private final long openedAt = System.currentTimeMillis();

    private final Anim.Tracker anim = new Anim.Tracker();

    /** The one value currently typed into, at most one — opening a second
     *  one submits the first. */
    private int editingRow = -1;
    private EditBox valueInput;

    public ConfigScreen(Screen parent) {
        super(Lang.tr("cpg.settings.title"));
        this.parent = parent;
    }

    /* Under the heading block. */
    private int listTop() { return 44; }

    /**
     * The screen's headings. Kept in one place because {@link #listTop()}
     * sits a little below this block, and the two have to agree about where
     * it ends.
     */
    private void paintHeadings(GuiGraphicsExtractor graphics, float fade) {
        String configPath = Lang.str("cpg.settings.file", Config.path().toString());
        if (theme().stripesRows()) {
            graphics.centeredText(font, this.getTitle(), width / 2, 14,
                    Anim.fadeAlpha(theme().text, fade));
            graphics.centeredText(font, Component.literal(configPath), width / 2, 26,
                    Anim.fadeAlpha(theme().muted, fade));
            return;
        }
        String title = this.getTitle().getString();
        Draw.scaledText(graphics, font, title,
                width / 2f - Draw.scaledWidth(font, title, TITLE_SCALE) / 2f, 8,
                Anim.fadeAlpha(theme().text, fade), TITLE_SCALE);
        float pathScale = theme().minorScale();
        Draw.scaledText(graphics, font, configPath,
                width / 2f - Draw.scaledWidth(font, configPath, pathScale) / 2f, 24,
                Anim.fadeAlpha(theme().muted, fade), pathScale);
    }

    private int buttonsTop() {
        // The sum must match the chain of button positions built in init: five button rows of 18
        // and the Done button of 20, with a gap of 4 after each, plus the bottom margin of 6. That
        // is 6 + 20 + 5·4 + 5·18 = 136, so the first button row starts at height − 136. Adding or
        // removing a button row means changing both places.
        return height - BOTTOM_MARGIN - DONE_HEIGHT - BUTTON_GAP
                - BUTTON_ROW_HEIGHT - BUTTON_GAP - BUTTON_ROW_HEIGHT
                - BUTTON_GAP - BUTTON_ROW_HEIGHT - BUTTON_GAP - BUTTON_ROW_HEIGHT
                - BUTTON_GAP - BUTTON_ROW_HEIGHT;
    }

    private int listBottom() {
        // This keeps the list at least one row tall even on a window too short for the buttons.
        return Math.max(listTop() + ROW_HEIGHT, buttonsTop() - BUTTON_GAP);
    }

    /** Rows are split across the columns, hence the round-up — an odd count would
     *  otherwise end the scroll range half a row short of the last option. */
    private int contentHeight() {
        // For example, 15 rows in 2 columns take 8 lines, which is 192 pixels. With 1 column they
        // take 15 lines, which is 360 pixels.
        return ((rows.size() + columns - 1) / columns) * ROW_HEIGHT;
    }

    private void clampScroll() {
        // The scroll range is zero when everything fits, so scroll is pinned to 0. This check runs
        // every frame because a resize can shrink the range below the current scroll.
        int maxScroll = Math.max(0, contentHeight() - (listBottom() - listTop()));
        scroll = Math.max(0, Math.min(scroll, maxScroll));
    }

    /** A row never draws outside the list, so widgets scrolling out of view are hidden. */
    private boolean rowVisible(int screenY) {
        // There is 4 pixels of slack at either edge. Rows outside it count as hidden for layout,
        // clicks and hover.
        return screenY >= listTop() - 4 && screenY + CONTROL_HEIGHT <= listBottom() + 4;
    }

    @Override
    protected void init() {
        // init runs again whenever the widgets are rebuilt, including after Reload and Reset.
        // Rows, refreshers and the slot counter start over, so rows do not pile up. Any edit state
        // from before is dropped along with the old box.
        rows.clear();
        refreshers.clear();
        nextSlot = 0;
        editingRow = -1;
        valueInput = null;

        int widest = Math.min(width - 20, 720);

        // Two columns only when each keeps room to be a column.
        columns = widest >= TWO_COLUMN_MIN_WIDTH ? 2 : 1;
        contentWidth = columns == 2 ? widest : Math.min(width - 20, 420);
        left = (width - contentWidth) / 2;
        columnWidth = (contentWidth - (columns - 1) * COLUMN_GAP) / columns;

        Config config = Config.get();

        addToggle("cpg.settings.auto_open", () -> config.autoOpen, value -> config.autoOpen = value);
        addToggle("cpg.settings.animations", () -> config.animations, value -> config.animations = value);
        addChoice("cpg.settings.theme",
                () -> Component.literal(Theme.now().label()),
                () -> config.guiTheme = Theme.now().next().name());

        addToggle("cpg.settings.suppress_chat", () -> config.suppressChat, value -> config.suppressChat = value);
        addToggle("cpg.settings.translate_status", () -> config.translateStatusLines, value -> config.translateStatusLines = value);
        addStepper("cpg.settings.row_height", () -> config.rowHeight, value -> config.rowHeight = value, 14, 48, 2);
        addStepper("cpg.settings.table_width", () -> config.tableWidth, value -> config.tableWidth = value, Layout.NARROWEST, Layout.WIDEST, 10);
        // Shown as a UTC offset rather than as raw minutes.
        addStepper("cpg.settings.server_offset",
                () -> config.serverUtcOffsetMinutes, value -> config.serverUtcOffsetMinutes = value,
                -720, 840, 60,
                ConfigScreen::formatUtcOffset);

        addToggle("cpg.settings.keep_history", () -> config.keepHistory, value -> config.keepHistory = value);
        addToggle("cpg.settings.keep_memory", () -> config.keepInMemory, value -> config.keepInMemory = value);
        addToggle("cpg.settings.stop_at_known", () -> config.stopAtKnownPages, value -> config.stopAtKnownPages = value);
        addStepper("cpg.settings.request_gap", () -> config.requestGapTicks, value -> config.requestGapTicks = value, 1, 200, 1);
        addStepper("cpg.settings.command_length", () -> config.maxCommandLength, value -> config.maxCommandLength = value, 64, AdminCommand.PROTOCOL_LIMIT, 100);

        if (Highlights.supported()) {
            addToggle("cpg.settings.highlight_blocks", () -> config.highlightBlocks, value -> config.highlightBlocks = value);
            // A choice rather than another toggle: the style is one
            // decision between named values.
            addChoice("cpg.settings.highlight_style",
                    () -> Component.literal(HighlightStyle.now().label()),
                    () -> config.highlightStyle = HighlightStyle.now().next().name());
            addToggle("cpg.settings.highlight_walls", () -> config.highlightThroughWalls, value -> config.highlightThroughWalls = value);
            addToggle("cpg.settings.highlight_fade", () -> config.highlightFadeColour, value -> config.highlightFadeColour = value);
            addStepper("cpg.settings.highlight_seconds", () -> config.highlightSeconds, value -> config.highlightSeconds = value, 5, 3600, 15);
            // Up to 720 h.
            addStepper("cpg.settings.highlight_hours", () -> config.highlightHours, value -> config.highlightHours = value, 1, 720, 1);
        }

        // Each button row sits 22 below the one before, so doneY = adminY + 110, and Done ends
        // exactly BOTTOM_MARGIN above the bottom edge, matching buttonsTop().
        int adminY = buttonsTop();
        int configY = adminY + BUTTON_ROW_HEIGHT + BUTTON_GAP;
        int offsetY = configY + BUTTON_ROW_HEIGHT + BUTTON_GAP;
        int colourY = offsetY + BUTTON_ROW_HEIGHT + BUTTON_GAP;
        int fileY = colourY + BUTTON_ROW_HEIGHT + BUTTON_GAP;
        int doneY = fileY + BUTTON_ROW_HEIGHT + BUTTON_GAP;
        int buttonWidth = Math.min(contentWidth, 420);
        int buttonLeft = (width - buttonWidth) / 2;

        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.commands.button"),
                button -> Minecraft.getInstance().gui.setScreen(new CommandsScreen(this)),
                buttonLeft, adminY, buttonWidth, BUTTON_ROW_HEIGHT));
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.advanced.button"),
                button -> Minecraft.getInstance().gui.setScreen(new AdvancedScreen(this)),
                buttonLeft, configY, buttonWidth, BUTTON_ROW_HEIGHT));
        Button detectButton = addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.detect_offset"),
                button -> detectOffset(),
                buttonLeft, offsetY, buttonWidth, BUTTON_ROW_HEIGHT));
        detectButton.setTooltip(Tooltip.create(Lang.tr("cpg.settings.detect_offset.tooltip")));
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.colours.button"),
                button -> Minecraft.getInstance().gui.setScreen(new ColourScreen(this)),
                buttonLeft, colourY, buttonWidth, BUTTON_ROW_HEIGHT));
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.reload"), button -> {
            Config.reload();
            rebuildWidgets();
        }, buttonLeft, fileY, buttonWidth / 2 - 3, BUTTON_ROW_HEIGHT));
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.reset"), button -> {
            Config.reset();
            rebuildWidgets();
        }, buttonLeft + buttonWidth / 2 + 3, fileY, buttonWidth / 2 - 3, BUTTON_ROW_HEIGHT));
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"),
                button -> onClose(), width / 2 - 100, doneY, 200, DONE_HEIGHT));

        clampScroll();
        layoutRows();
    }

    /**
     * Slots fill row-major: slot 0 is left, slot 1 is right, slot 2 is left one row down. The
     * order of the add calls in init is therefore the on-screen order.
     */
    private int slotLeft() { return left + (nextSlot % columns) * (columnWidth + COLUMN_GAP); }
    private int slotOffset() { return (nextSlot / columns) * ROW_HEIGHT; }

    private void takeSlot(String key, List<AbstractWidget> widgets, IntSupplier value, IntConsumer setter,
                          int min, int max, int valueX, int valueWidth, IntFunction<String> format) {
        rows.add(new OptionRow(key, slotOffset(), slotLeft(), columnWidth, widgets, value, setter,
                min, max, valueX, valueWidth, format));
        nextSlot++;
    }

    /** A toggle aligns to the right edge so it sits opposite its label. */
    private void addToggle(String key, BooleanSupplier getter, Consumer<Boolean> setter) {
        // The y of 0 is only a placeholder. layoutRows sets the real y from the row offset and the
        // scroll.
        int x = slotLeft() + columnWidth - CONTROL_WIDTH;
        Button button = addRenderableWidget(ThemedButton.of(onOff(getter.getAsBoolean()), b -> {
            setter.accept(!getter.getAsBoolean());
            Config.get().save();
            refreshAll();
        }, x, 0, CONTROL_WIDTH, CONTROL_HEIGHT));
        // Each toggle and choice adds its own label refresher, and every change reruns them all.
        // Steppers add none, because their number is painted fresh from the getter every frame.
        refreshers.add(() -> button.setMessage(onOff(getter.getAsBoolean())));
        takeSlot(key, List.of(button), null, null, 0, 0, 0, 0, null);
    }

    /**
     * A button that cycles through a fixed set of named values, for options
     * that are not numeric and so have nothing to step.
     *
     * <p>The same size and place as the toggle.
     */
    private void addChoice(String key, Supplier<Component> label, Runnable cycle) {
        int x = slotLeft() + columnWidth - CONTROL_WIDTH;
        Button button = addRenderableWidget(ThemedButton.of(label.get(), b -> {
            cycle.run();
            Config.get().save();
            refreshAll();
        }, x, 0, CONTROL_WIDTH, CONTROL_HEIGHT));
        refreshers.add(() -> button.setMessage(label.get()));
        takeSlot(key, List.of(button), null, null, 0, 0, 0, 0, null);
    }

    private void addStepper(String key, IntSupplier getter, IntConsumer setter, int min, int max, int step) {
        addStepper(key, getter, setter, min, max, step, String::valueOf);
    }

    /** Same buttons, value box and typed entry — only the face of the
     *  number differs, for options that are times or offsets and read
     *  better as a unit than as digits. */
    private void addStepper(String key, IntSupplier getter, IntConsumer setter, int min, int max, int step,
                            IntFunction<String> format) {
        int x = slotLeft() + columnWidth - STEPPER_WIDTH;

        Button minus = addRenderableWidget(ThemedButton.of(Component.literal("\u2212"), b -> {
            // Both buttons clamp to the row's range. From 32700 with a step of 100, plus gives
            // 32767, not 32800.
            setter.accept(Math.max(min, getter.getAsInt() - step));
            Config.get().save();
            refreshAll();
        }, x, 0, STEP_BUTTON, CONTROL_HEIGHT));

        Button plus = addRenderableWidget(ThemedButton.of(Component.literal("+"), b -> {
            setter.accept(Math.min(max, getter.getAsInt() + step));
            Config.get().save();
            refreshAll();
        }, x + STEPPER_WIDTH - STEP_BUTTON, 0, STEP_BUTTON, CONTROL_HEIGHT));

        // The value well lies between the two buttons: it starts at x + 20 and is 96 − 2·18 − 4 =
        // 56 wide.
        int valueX = x + STEP_BUTTON + 2;
        int valueWidth = STEPPER_WIDTH - 2 * STEP_BUTTON - 4;
        takeSlot(key, List.of(minus, plus), getter, setter, min, max, valueX, valueWidth, format);
    }

    /** Formats an offset in minutes as "UTC", "UTC+2" or "UTC-5:30". */
    private static String formatUtcOffset(int minutes) {
        if (minutes == 0) {
            return "UTC";
        }
        String sign = minutes > 0 ? "+" : "-";
        int abs = Math.abs(minutes);
        int hours = abs / 60;
        int mins = abs % 60;
        // For example, 120 gives "UTC+2" and −330 gives "UTC-5:30". The sign is taken before the
        // absolute value, so negative half-hours keep their minus sign.
        return mins == 0 ? "UTC" + sign + hours
                : String.format("UTC%s%d:%02d", sign, hours, mins);
    }

    /** Fills the setting from the most recent finished lookup. When there
     *  is none, or nothing could be detected from it, the player is told
     *  so and the setting is left alone. */
    private void detectOffset() {
        Lookup last = CoreProtectGui.lastFinished();
        Integer detected = last == null ? null : ServerOffset.detect(last.rows());
        if (detected == null) {
            CoreProtectGui.notice(Lang.str("cpg.settings.detect_offset.none"));
            return;
        }
        // These bounds must stay equal to the server_offset stepper's range (−12 h to +14 h).
        int clamped = Math.max(-720, Math.min(840, detected));
        Config.get().serverUtcOffsetMinutes = clamped;
        Config.get().save();
        refreshAll(); // the stepper already on screen has to learn about it
        CoreProtectGui.notice(Lang.str("cpg.settings.detect_offset.done", formatUtcOffset(clamped)));
    }

    /** Turns a stepper's value into a box to type in. */
    private void openValueInput(int row) {
        // Closing first keeps at most one box open, so the previous box's widget is removed before
        // a new one is added.
        closeValueInput();
        OptionRow setting = rows.get(row);
        editingRow = row;
        // This uses the scroll target, not the gliding value. layoutRows moves the box onto its
        // row on the next frame.
        int screenY = listTop() + setting.offset() - scroll;
        ThemedEditBox field = new ThemedEditBox(font, setting.valueX(), screenY, setting.valueWidth(),
                CONTROL_HEIGHT, Component.empty());
        // Without the stripes, the box is drawn borderless and centred over the value well.
        if (!theme().stripesRows()) {
            field.setBordered(false);
            field.setTextColor(theme().text);
            field.centreText();
        }
        valueInput = field;
        // Eight characters hold any value in the configured ranges, including "-720" and "32767".
        valueInput.setMaxLength(8);
        valueInput.setValue(String.valueOf(setting.value().getAsInt()));
        addRenderableWidget(valueInput);
        setFocused(valueInput);
        valueInput.setFocused(true);
    }

    /**
     * Applies the box's contents. A non-number does nothing rather than
     * zeroing — the box closes either way.
     */
    private void submitValueInput() {
        if (valueInput != null && editingRow >= 0) {
            OptionRow setting = rows.get(editingRow);
            try {
                int requested = Integer.parseInt(valueInput.getValue().strip());
                // Typed values are clamped to the row's range but not snapped to its step, so
                // typing can reach values that the buttons skip.
                setting.setter().accept(Math.max(setting.min(), Math.min(setting.max(), requested)));
                Config.get().save();
                refreshAll();
            } catch (NumberFormatException ignored) {
                // Left as it was.
            }
        }
        closeValueInput();
    }

    private void closeValueInput() {
        if (valueInput != null) {
            removeWidget(valueInput);
        }
        valueInput = null;
        editingRow = -1;
    }

    /**
     * Places every row's widgets against its row and scroll. The only thing
     * a scroll step does, so the EditBox below never has to be rebuilt.
     */
    private void layoutRows() {
        // This rounds the same scrollDisplay that the paint loop rounds, so the widgets line up
        // with their painted rows during a glide. Hidden widgets are also made inactive, so a
        // control scrolled out of the list cannot be clicked through the buttons below it.
        int scrolled = Math.round(scrollDisplay);
        for (OptionRow row : rows) {
            int screenY = listTop() + row.offset() - scrolled;
            boolean visible = rowVisible(screenY);
            for (AbstractWidget widget : row.widgets()) {
                widget.setY(screenY);
                widget.visible = visible;
                widget.active = visible;
            }
        }
        if (valueInput != null) {
            // This relies on editingRow being valid whenever valueInput is non-null.
            // closeValueInput clears the two together, and that pairing must be kept.
            int screenY = listTop() + rows.get(editingRow).offset() - scrolled;
            boolean visible = rowVisible(screenY);
            valueInput.setY(screenY);
            valueInput.visible = visible;
            valueInput.active = visible;
        }
    }

    private Component onOff(boolean on) {
        return Lang.tr(on ? "cpg.settings.on" : "cpg.settings.off");
    }

    private void refreshAll() {
        refreshers.forEach(Runnable::run);
    }

    /**
     * Steps the drawn list towards the scroll target by elapsed time, whether
     * the wheel or {@link Scrollbar} moved it.
     */
    private void advanceScrollAnimation() {
        long now = System.nanoTime();
        // The −1 sentinel makes the first frame snap straight to the target instead of gliding in
        // from 0.
        scrollDisplay = scrollFrameNanos < 0 ? scroll : Anim.approach(scrollDisplay, scroll, now - scrollFrameNanos);
        scrollFrameNanos = now;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // This is clamped again here as well, because the background is drawn before the render
        // pass clamps.
        clampScroll();
        float fade = Anim.fadeIn(openedAt, Anim.SCREEN_FADE_MILLIS);

        if (theme().stripesRows()) {
            // The floor behind the rows, so a column does not sit directly on the world.
            graphics.fill(left - 6, listTop() - 4, left + contentWidth + 6, listBottom() + 2,
                    Anim.fadeAlpha(theme().panel, fade));
            return;
        }

        int panelLeft = panelLeft();
        int panelRight = panelRight();
        int panelTop = PANEL_TOP;
        int panelBottom = height - PANEL_TOP;

        int radius = theme().radius();
        Draw.rounded(graphics, panelLeft - 1, panelTop - 1, panelRight + 1, panelBottom + 1, radius + 1,
                Anim.fadeAlpha(0x70000000, fade));
        Draw.rounded(graphics, panelLeft, panelTop, panelRight, panelBottom, radius,
                Anim.fadeAlpha(theme().panel, fade));

        graphics.fill(panelLeft + radius, panelTop, panelRight - radius, panelTop + 1, Anim.fadeAlpha(0x1FFFFFFF, fade));
        graphics.fill(panelLeft + 8, listTop() - 10, panelRight - 8, listTop() - 9, Anim.fadeAlpha(0x14FFFFFF, fade));

        // The one sunken area on the screen, behind the options.
        Draw.rounded(graphics, panelLeft + 4, listTop() - 5, panelRight - 4, listBottom() + 3, radius, Anim.fadeAlpha(0x30000000, fade));
    }

    private int panelLeft() {
        // The panel spans whichever is wider, the list or the 420-wide button column, with a
        // 10-pixel margin. The right edge mirrors the left, so the panel stays centred.
        return Math.min(left - 10, (width - Math.min(contentWidth, 420)) / 2 - 10);
    }

    private int panelRight() {
        return width - panelLeft();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The order matters here: clamp, advance the glide, then lay out the widgets before super
        // draws them. If it were reversed, the widgets would lag one frame behind the painted
        // rows.
        clampScroll();
        advanceScrollAnimation();
        anim.advance();
        layoutRows();
        float fade = Anim.fadeIn(openedAt, Anim.SCREEN_FADE_MILLIS);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        paintHeadings(graphics, fade);

        graphics.enableScissor(left - 6, listTop(), left + contentWidth + 6, listBottom());
        Component hoveredTooltip = null;
        int drawnAt = Math.round(scrollDisplay);

        for (int index = 0; index < rows.size(); index++) {
            OptionRow row = rows.get(index);
            int screenY = listTop() + row.offset() - drawnAt;
            // An off-screen row is told it is not hovered, so its hover light has faded out when
            // it scrolls back into view.
            if (screenY + ROW_HEIGHT < listTop() || screenY > listBottom()) {
                anim.of("row" + row.key(), false);
                continue;
            }
            // A row partly outside the list is not a hover target.
            boolean hovered = rowVisible(screenY) && row.contains(mouseX, screenY, mouseY);
            // Rows do not overlap, so at most one row sets the tooltip.
            if (hovered) {
                hoveredTooltip = Lang.tr(row.key() + ".tooltip");
            }

            // Hover animation keyed by the row's caption key.
            float lit = anim.of("row" + row.key(), hovered);
            paintRow(graphics, row, screenY, lit, fade);

            graphics.text(font, Lang.tr(row.key()), row.columnLeft() + captionInset(), screenY + 6,
                    Anim.mix(theme().text, 0xFFFFFFFF, lit));

            // The edited row's value is covered by the input box instead.
            if (row.value() != null && index != editingRow) {
                paintValue(graphics, row, screenY);
            }
        }
        graphics.disableScissor();
        renderScrollbar(graphics);

        if (hoveredTooltip != null) {
            graphics.setTooltipForNextFrame(font, hoveredTooltip, mouseX, mouseY);
        }
    }

    /**
     * Centres the row's number in its value box, compressing it when it is
     * wider than the box.
     */
    private void paintValue(GuiGraphicsExtractor graphics, OptionRow row, int screenY) {
        String text = row.display();
        int space = row.valueWidth();
        // Text that is too wide shrinks to fit, but never below half size. For example, 80 pixels
        // of text in the 56-pixel well draws at 0.7.
        float scale = font.width(text) <= space ? 1f
                : Math.max(0.5f, space / (float) font.width(text));
        if (scale >= 1f) {
            graphics.text(font, Component.literal(text),
                    row.valueX() + (space - font.width(text)) / 2, screenY + 6, theme().text);
            return;
        }
        Draw.scaledText(graphics, font, text,
                row.valueX() + (space - Draw.scaledWidth(font, text, scale)) / 2f,
                screenY + 6 + (9 - Draw.scaledHeight(font, scale)) / 2f,
                theme().text, scale);
    }

    /** How far a caption is indented inside its rounded row card; striped
     *  rows have no card and no indent. */
    private int captionInset() {
        return theme().stripesRows() ? 0 : 7;
    }

    private void paintRow(GuiGraphicsExtractor graphics, OptionRow row, int screenY, float lit, float fade) {
        if (theme().stripesRows()) {
            // Only the row under the pointer is marked.
            if (lit > 0.01f) {
                graphics.fill(row.columnLeft() - 4, screenY, row.columnLeft() + row.columnWidth(), screenY + ROW_HEIGHT,
                        Anim.fadeAlpha(0x1EFFFFFF, lit));
                graphics.fill(row.columnLeft() - 4, screenY, row.columnLeft() - 4 + Math.round(2 * lit),
                        screenY + ROW_HEIGHT, Anim.fadeAlpha(0xFF4A90D9, lit));
            }
            return;
        }
        int rowLeft = row.columnLeft() - 4;
        int rowRight = row.columnLeft() + row.columnWidth();

        // The card moves towards the hover colour, with an accent bar at its left edge.
        int radius = theme().radius();
        Draw.rounded(graphics, rowLeft, screenY, rowRight, screenY + CONTROL_HEIGHT, radius,
                Anim.fadeAlpha(Anim.mix(theme().rowAlt, theme().rowHover, lit), fade));
        if (lit > 0.01f) {
            Draw.rounded(graphics, rowLeft, screenY + 4, rowLeft + 2, screenY + CONTROL_HEIGHT - 4, 1,
                    Anim.fadeAlpha(theme().buttonActive, lit));
        }
        if (row.value() != null) {
            // The value box is a dark well rather than a black rectangle.
            Draw.rounded(graphics, row.valueX(), screenY + 2, row.valueX() + row.valueWidth(),
                    screenY + CONTROL_HEIGHT - 2, radius, Anim.fadeAlpha(DialogChrome.FIELD_FILL, fade));
        }
    }

    private void placeBar() {
        bar.place(left + contentWidth + 8, listTop(), listBottom(), contentHeight(),
                Math.max(0, contentHeight() - (listBottom() - listTop())));
    }

    /** Drawn beside the scissored rows; absent when everything fits. */
    private void renderScrollbar(GuiGraphicsExtractor graphics) {
        int viewHeight = listBottom() - listTop();
        int scrollRange = contentHeight() - viewHeight;
        if (scrollRange <= 0) {
            return;
        }
        int barX = left + contentWidth + 8;
        // The thumb is proportional to the visible share, with a minimum of 16. For example, a
        // 200-pixel view of 400 pixels of content gives a 100-pixel thumb. It tracks
        // scrollDisplay, so it glides along with the rows.
        int thumbHeight = Math.max(16, viewHeight * viewHeight / Math.max(1, contentHeight()));
        int thumbY = listTop() + Math.round((viewHeight - thumbHeight) * scrollDisplay / scrollRange);

        if (theme().stripesRows()) {
            graphics.fill(barX, listTop(), barX + 3, listBottom(), 0x30FFFFFF);
            graphics.fill(barX, thumbY, barX + 3, thumbY + thumbHeight, 0xA0FFFFFF);
        } else {
            Draw.rounded(graphics, barX, listTop(), barX + 3, listBottom(), 1, 0x18FFFFFF);
            Draw.rounded(graphics, barX, thumbY, barX + 3, thumbY + thumbHeight, 1, 0x66FFFFFF);
        }
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // The bar is given the current geometry before it is asked anything, since a resize or a
        // row change may have moved the list.
        placeBar();
        if (bar.dragging()) {
            scroll = bar.drag(event.y(), scroll);
            scrollDisplay = scroll; // the thumb is under the pointer; there is nothing to glide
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
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first. A click inside the open value box is consumed here, so it
        // does not submit the box. Only a click that no widget takes reaches the scrollbar, the
        // submit and the value-box hit test.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        placeBar();
        if (bar.handles(event.x(), event.y())) {
            scroll = bar.press(event.x(), event.y(), scroll);
            scrollDisplay = scroll; // no wheel click produced this step
            return true;
        }
        // A click elsewhere applies an open value box.
        if (valueInput != null) {
            // The box is applied before the hit test, so clicking another value opens a fresh box
            // with at most one open. A click on nothing else still closes the box and returns
            // false.
            submitValueInput();
        }
        for (int index = 0; index < rows.size(); index++) {
            OptionRow row = rows.get(index);
            if (!row.editable()) {
                continue;
            }
            int screenY = listTop() + row.offset() - scroll;
            if (!rowVisible(screenY)) {
                continue;
            }
            if (event.x() >= row.valueX() && event.x() < row.valueX() + row.valueWidth()
                    && event.y() >= screenY && event.y() < screenY + CONTROL_HEIGHT) {
                openValueInput(index);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (valueInput != null) {
            // The box handles its keys before the screen does, so a confirmation applies the value
            // rather than reaching the screen's own key handling. Key code 41 closes the box
            // without applying it.
            if (event.isConfirmation()) {
                submitValueInput();
                return true;
            }
            if (event.key() == 41) {
                closeValueInput();
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseY >= listTop() && mouseY < listBottom()) {
            // One notch moves 24 pixels, which is one row. Scrolling up lowers the offset.
            // scrollDisplay is left behind on purpose, so the list glides to the new target.
            scroll -= (int) (verticalAmount * ROW_HEIGHT);
            clampScroll();
            layoutRows();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        // A typed value that was never confirmed is still applied before the screen closes and
        // saves.
        submitValueInput(); // an open box whose value was never confirmed
        Config.get().save();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    // The game keeps running while this screen is open.
    @Override
    public boolean isPauseScreen() { return false; }
}

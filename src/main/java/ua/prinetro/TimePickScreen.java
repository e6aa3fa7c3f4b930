/*
 * Offers several ways to edit one CoreProtect time filter, and every route ends in the same text
 * value. Presets, the per-unit steppers and the clock and date boxes all go through set(), which
 * updates the field, the written box and the caller's consumer. Typing in the written box updates
 * the field and the consumer directly through its responder. init computes each row's unscrolled Y
 * position and registers the widgets with the scroller. The render pass paints labels and backings
 * at those stored positions minus the current scroll offset.
 */
package ua.prinetro;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** The time-range picker: quick presets a click away, per-unit fine-tune steppers, an absolute
 *  clock+date moment, and the free-text field for the keyboard-minded. */
public final class TimePickScreen extends Screen {

    /** Looked up at call time so a theme change reaches screens that are already open. */
    private static Theme theme() {
        return Theme.now();
    }

    /** The fine-tune steps, smallest to largest. */
    private static final UaTime.Unit[] STEPS = {
        UaTime.Unit.SECOND, UaTime.Unit.MINUTE, UaTime.Unit.HOUR, UaTime.Unit.DAY, UaTime.Unit.WEEK
    };

    /** Quick-pick spans as CoreProtect understands them. */
    private static List<String> presets() {
        // Each string both labels its button through spellOut and is passed unchanged to set, so
        // it must be readable by UaTime.toSeconds, or the button shows the raw text.
        return List.of("1h", "6h", "24h", "3d", "7d", "30d");
    }

    private final Screen parent;
    private final Consumer<String> onChange;
    private final WidgetScroller scroller = new WidgetScroller();
    /**
     * The current filter text, kept in step by set and by the written box's responder; step and
     * paintReading read it.
     */
    private String value;
    private ThemedEditBox writtenBox;
    private ThemedEditBox clockBox;
    private ThemedEditBox dateBox;
    private int left;
    private int contentWidth;
    /**
     * These Y fields are unscrolled layout positions written by init; the render pass subtracts
     * scroller.scroll() before drawing at them.
     */
    private int readingY;
    private int presetsLabelY;
    private int stepLabelY;
    private int unitRowY;
    private int momentLabelY;
    private int momentRowY;
    private int writtenLabelY;
    /**
     * Empty means no error line is drawn; applyMoment clears it on every edit and fills it only
     * for a moment in the future.
     */
    private String clockError = "";

    public TimePickScreen(Screen parent, String initial, Consumer<String> onChange) {
        super(Lang.tr("cpg.commands.time.title"));
        this.parent = parent;
        // A null starting filter becomes empty text, so later reads of value never see null.
        this.value = initial == null ? "" : initial;
        this.onChange = onChange;
    }

    @Override
    protected void init() {
        // Caps the column at 320 and keeps at least 10 pixels each side for the panel drawn 10
        // pixels wider; at width 400 this gives contentWidth 320 and left 40.
        contentWidth = Math.min(this.width - 20, 320);
        left = (this.width - contentWidth) / 2;
        this.addRenderableWidget(DialogChrome.closeButton(left + contentWidth, 2, this::onClose));
        // Every row flows from the line above it instead of from absolute layout numbers, so a
        // resized row can no longer slide its neighbours underneath.
        int doneY = this.height - 6 - 20;
        readingY = 52; // clear of the title
        // The scroll area starts at the readout and ends 12 pixels above the Done button, but
        // never less than the 30-pixel readout; at height 240, doneY is 214 and the bottom is 202.
        scroller.reset(readingY, Math.max(readingY + 30, doneY - 12), left + contentWidth + 2);

        presetsLabelY = readingY + 30 + 12;
        int presetsTop = presetsLabelY + 10;
        // Three columns with two 4-pixel gaps: (320 - 8) / 3 = 104 pixels per preset.
        int presetWidth = (contentWidth - 8) / 3;
        List<String> presets = presets();
        for (int i = 0; i < presets.size(); i++) {
            String preset = presets.get(i);
            int column = i % 3;
            int row = i / 3;
            scroller.track(this.addRenderableWidget(ThemedButton.of(
                    Component.literal(spellOut(preset)), b -> set(preset),
                    left + column * (presetWidth + 4), presetsTop + row * 24, presetWidth, 20)));
        }
        // Ceiling division: six presets give two rows of 24-pixel pitch, and the trailing 4-pixel
        // gap is taken off the bottom.
        int presetRows = (presets.size() + 3 - 1) / 3;
        int presetsBottom = presetsTop + presetRows * 24 - 4;
        stepLabelY = presetsBottom + 12;
        unitRowY = stepLabelY + 10;
        int stepperRowY = unitRowY + 10;

        // One − / + pair per unit, with the unit named above it.
        int cell = (contentWidth - (STEPS.length - 1) * 4) / STEPS.length;
        // Five cells with four 4-pixel gaps: (320 - 16) / 5 = 60, so each − and + button is (60 -
        // 2) / 2 = 29 wide, with 2 pixels between them.
        int half = (cell - 2) / 2;
        for (int i = 0; i < STEPS.length; i++) {
            UaTime.Unit unit = STEPS[i];
            int cellX = left + i * (cell + 4);
            scroller.track(this.addRenderableWidget(ThemedButton.of(Component.literal("−"),
                    b -> step(unit, false), cellX, stepperRowY, half, 16)));
            scroller.track(this.addRenderableWidget(ThemedButton.of(Component.literal("+"),
                    b -> step(unit, true), cellX + half + 2, stepperRowY, half, 16)));
        }

        // Absolute moment - time and date in two boxes, filling half the row each.
        momentLabelY = stepperRowY + 16 + 12;
        momentRowY = momentLabelY + 10;
        int clockWidth = (contentWidth - 4) / 2;
        clockBox = field(clockWidth, momentRowY, left, "cpg.commands.time.clock.hint");
        // Both boxes re-run applyMoment on every keystroke, so either box changing recomputes the
        // span from the two together.
        clockBox.setResponder(text -> applyMoment());
        scroller.track(this.addRenderableWidget(clockBox));
        dateBox = field(contentWidth - clockWidth - 4, momentRowY, left + clockWidth + 4, "cpg.commands.time.date.hint");
        dateBox.setResponder(text -> applyMoment());
        scroller.track(this.addRenderableWidget(dateBox));

        // The raw text as the one authoritative route in - presets etc write here, and whatever is
        // typed here is passed on to the caller.
        writtenLabelY = momentRowY + 18 + 12;
        writtenBox = field(contentWidth, writtenLabelY + 10, left, "cpg.commands.field.time.hint");
        // The initial text is filled in before the responder is attached, so opening the screen
        // does not call onChange.
        writtenBox.setValue(value);
        writtenBox.setResponder(text -> {
            value = text;
            onChange.accept(text);
        });
        scroller.track(this.addRenderableWidget(writtenBox));
        // Leaves room below the box for the error line, which is drawn 4 pixels under the box's
        // bottom edge.
        scroller.reserveTo(writtenBox.getY() + 18 + 14);
        // Runs only after every scrolling widget is tracked, so all of them get positioned.
        scroller.apply();

        // Not tracked by the scroller, so it stays fixed at the same doneY used to bound the
        // scroll area.
        this.addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), b -> onClose(),
                this.width / 2 - 100, this.height - 6 - 20, 200, 20));
    }

    private ThemedEditBox field(int width, int y, int x, String hintKey) {
        ThemedEditBox box = new ThemedEditBox(this.font, x, y, width, 18, Lang.tr("cpg.commands.field.time"));
        box.setMaxLength(32);
        box.setHint(Component.literal(Lang.str(hintKey)));
        // The theme is read once here, so an open screen's fields keep their border style until
        // init runs again. Unbordered fields get their backing from fieldBacking in the render
        // pass.
        boolean themed = !theme().stripesRows();
        box.setBordered(!themed);
        if (themed) {
            box.setTextColor(theme().text);
            box.centreText();
        }
        return box;
    }

    private static String unitLabel(UaTime.Unit unit) {
        return Lang.str("cpg.commands.time.unit." + unit.name().toLowerCase(Locale.ROOT));
    }

    private static String spellOut(String preset) {
        long seconds = UaTime.toSeconds(preset);
        // A preset that converts to zero or fewer seconds is shown as written.
        return seconds <= 0 ? preset : Names.duration(seconds);
    }

    /**
     * Every programmatic change goes through here, keeping value, the written box and the caller
     * in agreement.
     */
    private void set(String written) {
        value = written;
        writtenBox.setValue(written);
        onChange.accept(written);
    }

    private void step(UaTime.Unit unit, boolean up) {
        set(UaTime.fromSeconds(UaTime.step(value, unit, up)));
    }

    /**
     * Returns early and leaves value alone when both boxes are empty or either holds text that
     * does not parse; an empty box passes its parse result on to secondsAgo.
     */
    private void applyMoment() {
        String clockText = clockBox.getValue().strip();
        String dateText = dateBox.getValue().strip();
        clockError = "";
        if (clockText.isEmpty() && dateText.isEmpty()) {
            return;
        }
        LocalTime clock = ClockTime.parseTime(clockText);
        LocalDate date = ClockTime.parseDate(dateText);
        if ((!clockText.isEmpty() && clock == null) || (!dateText.isEmpty() && date == null)) {
            return; // mid-typing - keep the last good value, do not yell at every keystroke
        }
        long seconds = ClockTime.secondsAgo(date, clock, LocalDateTime.now());
        // A negative count means the moment lies ahead of now, which cannot be a span into the
        // past.
        if (seconds < 0) {
            clockError = Lang.str("cpg.commands.time.moment.future");
            return;
        }
        set(UaTime.fromSeconds(seconds));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Spans 10 pixels past the content on each side, matching the margin reserved in init.
        DialogChrome.panel(graphics, left - 10, 2, left + contentWidth + 10, this.height - 2, this.width, this.height);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // The scroller gets the press first, and widgets only see it when the scroller declines.
        return scroller.pressed(event.x(), event.y()) || super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return scroller.dragged(event.y()) || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Release always reaches the scroller, so a drag ends even when a widget takes the event.
        scroller.released();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolls 24 pixels per notch, one preset row pitch.
        return scroller.wheel(mouseY, scrollY, 24) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Theme t = theme();
        DialogChrome.paint(graphics, this.font, left, left + contentWidth, 2,
                Lang.str("cpg.commands.time.title"), Lang.str("cpg.commands.time.summary"), null);

        int shift = scroller.scroll();
        paintReading(graphics, t, readingY - shift);
        paintSectionLabel(graphics, "cpg.commands.time.presets", presetsLabelY - shift);
        paintSectionLabel(graphics, "cpg.commands.time.fine", stepLabelY - shift);

        // Must match the cell formula in init, or the unit names drift off their stepper pairs.
        int cell = (contentWidth - (STEPS.length - 1) * 4) / STEPS.length;
        int unitY = unitRowY - shift;
        if (scroller.visible(unitY, 10)) {
            for (int i = 0; i < STEPS.length; i++) {
                String unitLabel = unitLabel(STEPS[i]);
                int cellX = left + i * (cell + 4);
                graphics.text(font, Component.literal(unitLabel),
                        cellX + (cell - font.width(unitLabel)) / 2, unitY, t.muted);
            }
        }

        paintSectionLabel(graphics, "cpg.commands.time.moment", momentLabelY - shift);
        // Both boxes share a row, so clockBox's visibility decides for the date box too.
        if (clockBox.visible) {
            DialogChrome.fieldBacking(graphics, clockBox.getX(), clockBox.getY(),
                    clockBox.getX() + clockBox.getWidth(), clockBox.getY() + 18);
            DialogChrome.fieldBacking(graphics, dateBox.getX(), dateBox.getY(),
                    dateBox.getX() + dateBox.getWidth(), dateBox.getY() + 18);
        }

        paintSectionLabel(graphics, "cpg.commands.custom", writtenLabelY - shift);
        if (writtenBox.visible) {
            DialogChrome.fieldBacking(graphics, left, writtenBox.getY(),
                    left + contentWidth, writtenBox.getY() + 18);
            if (!clockError.isEmpty()) {
                DialogChrome.previewLine(graphics, font, left, left + contentWidth,
                        writtenBox.getY() + 18 + 4, clockError, t.removed);
            }
        }
        scroller.paint(graphics, mouseX, mouseY);
    }

    /** One muted section heading in body size. */
    private void paintSectionLabel(GuiGraphicsExtractor graphics, String key, int y) {
        if (scroller.visible(y, 10)) {
            graphics.text(font, Lang.tr(key), left, y + 1, theme().muted);
        }
    }

    /** The live readout: the span up top and its starting moment on a second line. */
    private void paintReading(GuiGraphicsExtractor graphics, Theme t, int readingY) {
        if (!scroller.visible(readingY, 30)) {
            return;
        }
        DialogChrome.fieldBacking(graphics, left, readingY, left + contentWidth, readingY + 30);
        long seconds = UaTime.toSeconds(value);
        int centreX = left + contentWidth / 2;
        // Zero or an unreadable filter shows the required message in the removed colour instead of
        // a duration.
        if (seconds <= 0) {
            graphics.centeredText(this.font, Lang.tr("cpg.commands.time.required"), centreX, readingY + (30 - 9) / 2, t.removed);
            return;
        }
        graphics.centeredText(this.font, Component.literal(Names.duration(seconds)), centreX, readingY + 5, t.text);
        String since = Lang.str("cpg.commands.time.since", ClockTime.describeStart(seconds, LocalDateTime.now()));
        float scale = t.minorScale();
        // Centres the scaled line by subtracting half its scaled width from the column centre.
        float sinceX = centreX - Draw.scaledWidth(this.font, since, scale) / 2.0f;
        Draw.scaledText(graphics, this.font, since, sinceX, readingY + 5 + 9 + 2, t.muted, scale);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the picker instead of closing to the game.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

package ua.prinetro;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Picks a {@code r:} radius: blocks, {@code #global} or {@code #worldedit}. Presets cover the
 * common cases; the field accepts anything else, and the chosen value is read back in words
 * inside the field.
 */
public final class RadiusPickScreen extends Screen {
    private static Theme theme() {
        return Theme.now();
    }

    /** Widely-used radii, in blocks. Anything unusual is typed into the field. */
    private static final int[] PRESETS = {5, 10, 25, 50, 100, 200};
    /** One block, ten blocks, a hundred blocks — the three buttons that step a typed radius. */
    private static final int[] STEPS = {1, 10, 100};

    /** Top of the card. */
    private static final int PANEL_TOP = 2;
    private static final int PRESET_COLUMNS = 2;

    private static final int PRESET_HEIGHT = 20;
    private static final int GAP = 4;
    private static final int STEPPER_HEIGHT = 18;
    private static final int READING_HEIGHT = 24;
    private static final int SPECIAL_HEIGHT = 20;
    private static final int DONE_HEIGHT = 20;
    private static final int BOTTOM_MARGIN = 6;
    private static final int SECTION_GAP = 12;
    private static final int MAX_RADIUS = 10000;

    private final Screen parent;
    private final Consumer<String> onChange;
    private String value;
    private final WidgetScroller scroller = new WidgetScroller();

    private ThemedEditBox box;
    private Button previewButton;
    private int left, contentWidth, readingY, presetsLabelY, stepLabelY, stepRowY, specialLabelY;

    public RadiusPickScreen(Screen parent, String initial, Consumer<String> onChange) {
        super(Lang.tr("cpg.commands.field.radius"));
        this.parent = parent;
        // A null initial value is stored as "", the default radius, so blocksOf never sees null.
        this.value = initial == null ? "" : initial;
        this.onChange = onChange;
    }

    /** How a radius is shown back to the operator in a row's value. */
    static String label(String value) {
        if (value == null || value.isEmpty()) {
            return Lang.str("cpg.commands.radius.preset.default");
        }
        if (value.equals("#global")) {
            return Lang.str("cpg.commands.radius.preset.global");
        }
        if (value.equals("#worldedit")) {
            return Lang.str("cpg.commands.radius.preset.worldedit");
        }
        return Lang.str("cpg.commands.radius.blocks", value);
    }

    /** The typed radius in blocks, or zero for anything that is not one. */
    private int blocks() {
        return blocksOf(value);
    }

    private static int blocksOf(String value) {
        // The value is stripped, parsed, then clamped: " 20 " gives 20, "20000" gives 10000, and
        // "-5", "#global" and "" give 0.
        try {
            // Clamped to 0..MAX_RADIUS.
            return Math.max(0, Math.min(MAX_RADIUS, Integer.parseInt(value.strip())));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    @Override
    protected void init() {
        contentWidth = Math.min(width - 20, 320);
        left = (width - contentWidth) / 2;

        addRenderableWidget(DialogChrome.closeButton(left + contentWidth, PANEL_TOP, this::onClose));

        int doneY = height - BOTTOM_MARGIN - DONE_HEIGHT;
        int previewY = doneY - GAP - SPECIAL_HEIGHT;
        // The custom field is the first thing on the card.
        int sectionsTop = 52;
        // The scroll window runs from the field down to 12 pixels above the preview button, and is
        // never shorter than the field itself.
        scroller.reset(sectionsTop, Math.max(sectionsTop + READING_HEIGHT, previewY - 12),
            left + contentWidth + 2);
        readingY = sectionsTop;
        box = new ThemedEditBox(font, left, readingY, contentWidth, READING_HEIGHT, Lang.tr("cpg.commands.field.radius"));
        box.setMaxLength(16);
        box.setHint(Component.literal(Lang.str("cpg.commands.radius.hint")));
        box.setValue(value);
        // One boolean controls both the vanilla border and the themed colours, so they always change together.
        boolean themed = !theme().stripesRows();
        box.setBordered(!themed);
        if (themed) {
            box.setTextColor(theme().text);
            box.centreText();
        }
        box.setResponder(text -> {
            value = text;
            onChange.accept(text);
            updatePreviewButton();
        });
        scroller.track(addRenderableWidget(box));

        presetsLabelY = readingY + READING_HEIGHT + SECTION_GAP;
        int presetsTop = presetsLabelY + 10;
        // With contentWidth 320 each preset is (320 - 4) / 2 = 158 wide.
        int presetWidth = (contentWidth - GAP) / PRESET_COLUMNS;
        for (int i = 0; i < PRESETS.length; i++) {
            String preset = String.valueOf(PRESETS[i]);
            // Presets fill row by row, so preset 3 lands in column 1, row 1.
            int column = i % PRESET_COLUMNS;
            int row = i / PRESET_COLUMNS;
            scroller.track(addRenderableWidget(ThemedButton.of(
                    Lang.tr("cpg.commands.radius.blocks", preset), button -> set(preset),
                    left + column * (presetWidth + GAP), presetsTop + row * (PRESET_HEIGHT + GAP),
                    presetWidth, PRESET_HEIGHT)));
        }
        // Ceiling division: six presets in two columns take three rows, and a seventh would add a
        // fourth.
        int presetRows = (PRESETS.length + PRESET_COLUMNS - 1) / PRESET_COLUMNS;
        // The last row has no gap below it.
        int presetsBottom = presetsTop + presetRows * (PRESET_HEIGHT + GAP) - GAP;

        // Fine adjustment for a value that is already close: - and + by one, ten and a hundred.
        stepLabelY = presetsBottom + SECTION_GAP;
        stepRowY = stepLabelY + 10;
        // Each step gets a cell holding a minus and a plus button. With contentWidth 320 the cell
        // is (320 - 8) / 3 = 104 wide and each half is (104 - 4) / 2 = 50.
        int cell = (contentWidth - GAP * (STEPS.length - 1)) / STEPS.length;
        int half = (cell - GAP) / 2;
        for (int i = 0; i < STEPS.length; i++) {
            int step = STEPS[i];
            int cellX = left + i * (cell + GAP);
            scroller.track(addRenderableWidget(ThemedButton.of(Component.literal("\u2212" + step),
                button -> nudge(-step), cellX, stepRowY, half, STEPPER_HEIGHT)));
            scroller.track(addRenderableWidget(ThemedButton.of(Component.literal("+" + step),
                button -> nudge(step), cellX + half + GAP, stepRowY, half, STEPPER_HEIGHT)));
        }

        specialLabelY = stepRowY + STEPPER_HEIGHT + SECTION_GAP;
        int specialTop = specialLabelY + 10;
        int specialWidth = (contentWidth - 2 * GAP) / 3;
        scroller.track(addRenderableWidget(ThemedButton.of(Lang.tr("cpg.commands.radius.preset.default"),
            button -> set(""), left, specialTop, specialWidth, SPECIAL_HEIGHT)));
        scroller.track(addRenderableWidget(ThemedButton.of(Lang.tr("cpg.commands.radius.preset.global"),
            button -> set("#global"), left + specialWidth + GAP, specialTop, specialWidth, SPECIAL_HEIGHT)));
        scroller.track(addRenderableWidget(ThemedButton.of(Lang.tr("cpg.commands.radius.preset.worldedit"),
            button -> set("#worldedit"), left + 2 * (specialWidth + GAP), specialTop, specialWidth, SPECIAL_HEIGHT)));
        scroller.reserveTo(specialTop + SPECIAL_HEIGHT);

        // Shows the radius in the world; the card turns see-through while it does.
        previewButton = ThemedButton.of(Lang.tr("cpg.commands.radius.preview"),
            button -> RadiusPreview.show(blocks()), left, previewY, contentWidth, SPECIAL_HEIGHT);
        addRenderableWidget(previewButton);
        updatePreviewButton();

        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), button -> onClose(),
            width / 2 - 100, doneY, 200, DONE_HEIGHT));
        scroller.apply();
    }

    // Mouse input goes to the scroller first, then to the widgets.
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // The scroller sees the press first; the widgets get it only when the scroller declines.
        return scroller.pressed(event.x(), event.y())
            || super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return scroller.dragged(event.y())
            || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Released on every button-up before the widgets see it, not only after the scroller took
        // the press.
        scroller.released();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves by a preset row plus its gap, 24 pixels.
        return scroller.wheel(mouseY, scrollY, PRESET_HEIGHT + GAP)
            || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void updatePreviewButton() {
        if (previewButton != null) {
            // Greyed out when the typed radius is beyond RadiusPreview's reach; the note painted
            // in extractRenderState gives the reason.
            previewButton.active = RadiusPreview.withinReach(blocks());
        }
    }

    /** Sets the radius everywhere it lives: the field, the card beneath it and the preview. */
    private void set(String written) {
        // set always opens the preview. For "", "#global" and "#worldedit", blocksOf gives 0.
        value = written;
        box.setValue(written);
        onChange.accept(written);
        updatePreviewButton();
        // Opens the preview at the size just chosen.
        RadiusPreview.show(blocksOf(written));
    }

    /** Grows or shrinks the typed radius, so fine-tuning never means reading and retyping a number. */
    private void nudge(int step) {
        // A value that is not a number counts as zero, so +10 from "#global" gives 10. The sum
        // stays within 0..MAX_RADIUS, and zero is written as "", the default, rather than "0": 5 -
        // 10 gives "".
        int next = Math.max(0, Math.min(MAX_RADIUS, blocks() + step));
        set(next == 0 ? "" : String.valueOf(next));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (RadiusPreview.showing()) {
            // A plain panel without the usual backdrop, so the radius can be seen where it lands.
            Theme t = theme();
            int panelLeft = left - 10;
            int panelRight = left + contentWidth + 10;
            if (!t.chrome) {
                graphics.fill(panelLeft, PANEL_TOP, panelRight, height - PANEL_TOP, t.panel);
            } else {
                int radius = t.radius();
                int bottom = height - PANEL_TOP;
                // A translucent dark outline one pixel larger on each side, with the panel drawn
                // over it.
                Draw.rounded(graphics, panelLeft - 1, PANEL_TOP - 1, panelRight + 1, bottom + 1, radius + 1, 0x70000000);
                Draw.rounded(graphics, panelLeft, PANEL_TOP, panelRight, bottom, radius, t.panel);
                // A one-pixel highlight along the top edge, inset by the corner radius so it stays
                // off the rounded corners.
                graphics.fill(panelLeft + radius, PANEL_TOP, panelRight - radius,
                    PANEL_TOP + 1, 0x1FFFFFFF);
            }
            return;
        }
        DialogChrome.panel(graphics, left - 10, PANEL_TOP, left + contentWidth + 10, height - PANEL_TOP, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Theme t = theme();

        DialogChrome.paint(graphics, font, left, left + contentWidth, PANEL_TOP,
            Lang.str("cpg.commands.field.radius"), Lang.str("cpg.commands.radius.summary"), null);

        // What the current value means, in words, at the right end of the field.
        int shift = scroller.scroll();
        // Every section y here is shifted up by the scroll amount, and each piece is drawn only
        // when it lies inside the scroll window.
        if (scroller.visible(readingY - shift, READING_HEIGHT)) {
            DialogChrome.fieldBacking(graphics, left, readingY - shift, left + contentWidth,
                readingY - shift + READING_HEIGHT);
        }
        String reading = label(value);
        float scale = t.minorScale();
        int readingWidth = Draw.scaledWidth(font, reading, scale);
        if (scroller.visible(readingY - shift, READING_HEIGHT)) {
            // Right-aligned six pixels in from the field's edge and centred vertically in its
            // 24-pixel height.
            Draw.scaledText(graphics, font, reading, left + contentWidth - readingWidth - 6,
                readingY - shift + (READING_HEIGHT - Draw.scaledHeight(font, scale)) / 2f, t.muted, scale);
        }

        paintSectionLabel(graphics, "cpg.commands.radius.presets", presetsLabelY - shift);
        paintSectionLabel(graphics, "cpg.commands.time.fine", stepLabelY - shift);
        paintSectionLabel(graphics, "cpg.commands.radius.whole", specialLabelY - shift);

        scroller.paint(graphics, mouseX, mouseY);

        // The reason the button is greyed out, before anyone wonders why nothing happens.
        if (!RadiusPreview.withinReach(blocks()) && previewButton != null) {
            // Drawn one text line above the preview button.
            String note = Lang.str("cpg.commands.radius.preview.far", String.valueOf(RadiusPreview.maxReach()));
            DialogChrome.previewLine(graphics, font, left, left + contentWidth,
                previewButton.getY() - 11, note, t.muted);
        }
    }

    private void paintSectionLabel(GuiGraphicsExtractor graphics, String key, int y) {
        if (scroller.visible(y, 10)) {
            graphics.text(font, Lang.tr(key), left, y + 1, theme().muted);
        }
    }

    @Override
    public void onClose() {
        // Stopped on close so the preview does not outlive the picker.
        RadiusPreview.stop();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

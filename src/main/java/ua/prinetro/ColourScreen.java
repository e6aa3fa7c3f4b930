/*
 * Shows a screen for choosing the colour and icon of each configured action: a scrolling action
 * list on the left, and on the right a saturation/value field, a hue strip, a grid of presets, a
 * hex field and an icon picker. The edited colour lives in the hue, saturation and value fields,
 * and each edit writes it straight back through store(). Icon choices go into Config.actionIcons
 * and are saved at once. Each frame the drawn markers, preview and list scroll ease toward those
 * stored values. The layout rows computed in init are shared by the drawing code and the click
 * tests, so hit areas line up with what is drawn.
 */
package ua.prinetro;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ColourScreen extends Screen {
    /**
     * Colours are ARGB, so COLOUR_SELECTED carries alpha 0xAA. FIELD_MIN and FIELD_MAX bound the
     * square colour field in pixels, and FIELD_STEPS sets the gradient column width in
     * renderField.
     */
    private static final int ROW_HEIGHT = 14, COLOUR_SELECTED = 0xAA_4A90D9, COLOUR_BORDER = 0xFF_000000, FIELD_STEPS = 48, FIELD_MAX = 96, FIELD_MIN = 48, HUE_HEIGHT = 12, SWATCH = 14, PANEL_TOP = 4, FIELD_PADDING = 3;
    private static Theme theme() { return Theme.now(); }
    private static final float TITLE_SCALE = 1.45F;
    private static final int PREVIEW_SCALE = 2, PREVIEW_BOX = 20;
    private final Screen parent;
    private final List<String> actions = ActionColours.configured();
    /**
     * When no actions are configured, "placed" still gives the colour and icon lookups a key.
     */
    private String selected = actions.isEmpty() ? "placed" : actions.getFirst();
    /**
     * Each runs from 0 to 1: setRgb produces them in that range, and the pick methods clamp to it.
     */
    private float hue, saturation, value;
    private ThemedEditBox hexField;
    /**
     * Set in init and read by both the render and mouse code, so a resize moves drawing and hit
     * testing together.
     */
    private int left, total, listWidth, mixerX, fieldY, fieldSize = FIELD_MAX, hueY, presetY, hexY, iconY;
    private int listScroll;
    /**
     * The eased scroll that is drawn, while listScroll is the target. A negative scrollFrameNanos
     * means no frame has been timed yet.
     */
    private float listScrollDisplay;
    private long scrollFrameNanos = -1;
    private final long openedAt = System.currentTimeMillis();
    private final Anim.Tracker anim = new Anim.Tracker();
    /**
     * NaN marks "not drawn yet", so the first frame places these straight at their targets instead
     * of animating from zero.
     */
    private float selectionY = Float.NaN;
    private float shownHue = Float.NaN, shownSaturation, shownValue;
    private boolean draggingField, draggingHue;

    private int listTop() { return 40; }
    /**
     * Never less than one row below the top, so the view height stays positive on tiny windows.
     */
    private int listBottom() { return Math.max(listTop() + ROW_HEIGHT, height - 58); }
    private int listContentHeight() { return actions.size() * ROW_HEIGHT; }
    /**
     * The largest scroll is the content height minus the view. For example, 20 actions give 280
     * pixels, and with a 200-pixel view listScroll stays within 0..80.
     */
    private void clampListScroll() { int max = Math.max(0, listContentHeight() - (listBottom() - listTop())); listScroll = Math.max(0, Math.min(listScroll, max)); }

    public ColourScreen(Screen parent) { super(Lang.tr("cpg.colours.title")); this.parent = parent; }

    @Override
    protected void init() {
        // The content is at most 440 wide and keeps a 10-pixel margin on each side.
        total = Math.min(width - 20, 440);
        left = (width - total) / 2;
        listWidth = 150;
        mixerX = left + listWidth + 18;
        fieldY = 56;
        // the colour field shrinks on short windows, within its minimum and maximum size
        fieldSize = Math.max(FIELD_MIN, Math.min(FIELD_MAX, height - 216));
        // The rows below the field stack from fieldSize. With height 240, height - 216 is 24,
        // which clamps up to 48. With height 400 it is 184, which clamps down to 96, and
        // everything below shifts with it.
        hueY = fieldY + fieldSize + 6;
        presetY = hueY + HUE_HEIGHT + 12;
        hexY = presetY + 36;
        iconY = hexY + 30;
        // init also runs again on a resize, so the icon library is rescanned each time the screen
        // is rebuilt.
        IconLibrary.reload();
        // Must come before the hex field is built, since its initial text is taken from rgb().
        loadSelected();
        boolean themed = !theme().stripesRows(); // borderless box, inset inside its own backdrop
        int fieldX = themed ? mixerX + FIELD_PADDING : mixerX;
        // The themed width of 72 sits 3 pixels in from mixerX, inside the 78-wide backdrop that
        // extractBackground draws.
        hexField = new ThemedEditBox(font, fieldX, hexY, themed ? 72 : 78, 18, Lang.tr("cpg.colours.hex"));
        hexField.setMaxLength(7);
        hexField.setValue(ActionColours.toHex(rgb()));
        if (themed) { hexField.setBordered(false); hexField.setTextColor(theme().text); hexField.centreText(); }
        // Text that does not parse is ignored, so a half-typed value leaves the colour as it was.
        // The responder never rewrites the field, so the text is not replaced while typing. Text
        // naming the colour already shown, as refreshHex writes it, keeps the hue, which a grey
        // or black would lose in setRgb.
        hexField.setResponder(text -> { Integer parsed = ActionColours.parse(text); if (parsed != null && parsed != rgb()) { setRgb(parsed); store(); } });
        addRenderableWidget(hexField);
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.colours.reset_one"), b -> {
            // Resetting one action restores its default colour and drops its icon override. The
            // mixer and hex text are then reloaded from the restored colour.
            ActionColours.restoreDefault(selected);
            Config.get().actionIcons.remove(selected); Config.get().save();
            loadSelected(); refreshHex();
        }, mixerX + 84, hexY, 100, 18));

        // icon cycling: previous / next
        addRenderableWidget(ThemedButton.of(Component.literal("◀"), b -> cycleIcon(-1), mixerX + PREVIEW_BOX + 4, iconY, 16, 18));
        // The next button sits past the 100-wide name box that renderIconRow draws at mixerX +
        // PREVIEW_BOX + 24.
        addRenderableWidget(ThemedButton.of(Component.literal("▶"), b -> cycleIcon(1), mixerX + PREVIEW_BOX + 4 + 124, iconY, 16, 18));
        ThemedButton folder = addRenderableWidget(ThemedButton.of(Lang.tr("cpg.colours.icon.folder"),
                b -> { IconLibrary.openFolder(); IconLibrary.reload(); }, mixerX, iconY + 22, 100, 18));
        Path dir = IconLibrary.folder();
        // The tooltip shows the icon folder path, or a translated hint when folder() gives null.
        folder.setTooltip(Tooltip.create(dir == null ? Lang.tr("cpg.colours.icon.folder.tooltip") : Component.literal(dir.toString())));
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.colours.icon.rescan"),
                b -> { IconLibrary.reload(); pruneMissingIcons(); }, mixerX + 104, iconY + 22, 100, 18));

        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.colours.reset_all"), b -> {
            // Restores every colour and clears all icon overrides in one save.
            ActionColours.restoreAllDefaults(); Config.get().actionIcons.clear(); Config.get().save();
            loadSelected(); refreshHex();
        }, left, height - 52, listWidth, 18));
        // Goes through onClose, so the config is saved before returning to the parent.
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), b -> onClose(), width / 2 - 100, height - 28, 200, 20));
        // A rebuild on resize can change the view height, which can leave the old scroll past the
        // new maximum.
        clampListScroll();
    }

    /** `""` means the built-in default; an empty library leaves just that, still shown so it can be selected back. */
    private List<String> iconChoices() {
        // The default comes first, so it is index 0 in cycleIcon.
        List<String> choices = new ArrayList<>();
        choices.add("");
        choices.addAll(IconLibrary.names());
        return choices;
    }

    /** The selected action's icon name, or `""` for the built-in default. Never null. */
    private String currentIcon() {
        String name = Config.get().actionIcons.get(selected);
        return name == null ? "" : name;
    }

    /** Steps through "default" plus the library. Wraps both ways, so it never runs off either end. */
    private void cycleIcon(int direction) {
        List<String> choices = iconChoices();
        // A configured name that is not in the list gives -1, which is treated as the default.
        // With choices ["", "a", "b"] and current "b" (index 2), +1 gives floorMod(3, 3) = 0, the
        // default. With -1 from index 0, floorMod gives 2.
        int i = Math.max(0, choices.indexOf(currentIcon()));
        String next = choices.get(Math.floorMod(i + direction, choices.size()));
        // The default is stored as the absence of a key rather than as an empty string.
        if (next.isEmpty()) Config.get().actionIcons.remove(selected);
        else Config.get().actionIcons.put(selected, next);
        Config.get().save();
    }

    /** Drops icon choices that are no longer in the library, saving only if something changed. */
    private void pruneMissingIcons() {
        List<String> available = IconLibrary.names();
        // Removing through the values view deletes the whole map entry. Null values are left
        // alone.
        if (Config.get().actionIcons.values().removeIf(name -> name != null && !available.contains(name)))
            Config.get().save();
    }

    /**
     * Recomputed from the three fields on each call rather than cached.
     */
    private int rgb() { return hsvToRgb(hue, saturation, value); }

    /**
     * Converts packed RGB to HSV, keeping only the low 24 bits. For 0xFF8000: r=1, g≈0.502, b=0,
     * so max=1 and d=1. The red branch gives hue ≈ 0.502/6 ≈ 0.084, with saturation 1 and value 1.
     */
    private void setRgb(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255F, g = ((rgb >> 8) & 0xFF) / 255F, b = (rgb & 0xFF) / 255F;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min;
        // Greys and black have d near zero and take hue 0. Java's % keeps the sign, so magenta
        // (r=1, g=0, b=1) gives -1/6 here.
        if (d < 1e-4F) hue = 0; else if (max == r) hue = (((g - b) / d) % 6) / 6; else if (max == g) hue = (((b - r) / d) + 2) / 6; else hue = (((r - g) / d) + 4) / 6;
        // That negative hue wraps into range: -1/6 + 1 ≈ 0.833.
        if (hue < 0) hue += 1;
        // Black has max 0, and giving it saturation 0 avoids dividing by zero.
        saturation = max <= 0 ? 0 : d / max;
        value = max;
    }

    private static int hsvToRgb(float h, float s, float v) { return ActionColours.hsvToRgb(h, s, v); }

    /**
     * The mask keeps only the RGB bits of the action's colour before converting it.
     */
    private void loadSelected() { setRgb(ActionColours.of(selected, true) & 0xFFFFFF); }

    /**
     * Writes the mixer's current colour for the selected action.
     */
    private void store() { ActionColours.set(selected, rgb()); }

    /**
     * The null check covers any call made before init has built the field.
     */
    private void refreshHex() { if (hexField != null) hexField.setValue(ActionColours.toHex(rgb())); }

    /**
     * Eases the shown action-list scroll toward its target, timed by the real gap between frames.
     * The first frame jumps straight to the target.
     */
    private void advanceScrollAnimation() {
        long now = System.nanoTime();
        // On the first frame the display jumps to the target. After that, Anim.approach moves it
        // toward the target by an amount based on the nanoseconds since the previous frame.
        listScrollDisplay = scrollFrameNanos < 0
                ? listScroll
                : Anim.approach(listScrollDisplay, listScroll, now - scrollFrameNanos);
        scrollFrameNanos = now;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractBackground(graphics, mouseX, mouseY, delta);
        // The stripes themes keep only the stock background, and the list panel is drawn later in
        // extractRenderState instead.
        if (theme().stripesRows()) return;
        float fade = Anim.fadeIn(openedAt, Anim.SCREEN_FADE_MILLIS);
        int pl = left - 10, pr = left + total + 10, r = theme().radius();
        // A translucent shadow one pixel larger on every side, drawn before the panel so it shows
        // only as an outline.
        Draw.rounded(graphics, pl - 1, PANEL_TOP - 1, pr + 1, height - PANEL_TOP + 1, r + 1, Anim.fadeAlpha(0x70_000000, fade));
        // the panel behind the whole screen, with a faint highlight along its top edge
        Draw.rounded(graphics, pl, PANEL_TOP, pr, height - PANEL_TOP, r, Anim.fadeAlpha(theme().panel, fade));
        // Inset by the corner radius so the highlight stays on the straight part of the top edge.
        graphics.fill(pl + r, PANEL_TOP, pr - r, PANEL_TOP + 1, Anim.fadeAlpha(0x1F_FFFFFF, fade));
        // divider under the title
        graphics.fill(pl + 8, listTop() - 10, pr - 8, listTop() - 9, Anim.fadeAlpha(0x14_FFFFFF, fade));
        // A darker well behind the action list, slightly larger than the scissor area used for the
        // rows.
        Draw.rounded(graphics, left - 5, listTop() - 5, left + listWidth + 5, listBottom() + 3, r, Anim.fadeAlpha(0x30_000000, fade));
        // backdrop for the borderless hex field
        Draw.rounded(graphics, mixerX, hexY, mixerX + 78, hexY + 18, r, Anim.fadeAlpha(DialogChrome.FIELD_FILL, fade));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // The animations advance before anything is drawn, so this frame uses the updated eased
        // values.
        advanceScrollAnimation();
        anim.advance();
        advanceMixerMarkers();
        float fade = Anim.fadeIn(openedAt, Anim.SCREEN_FADE_MILLIS);
        paintTitle(graphics, fade);
        clampListScroll();
        if (theme().stripesRows()) graphics.fill(left - 4, listTop() - 4, left + listWidth + 4, listBottom() + 2, Anim.fadeAlpha(theme().panel, fade));
        // Clips rows that are partly scrolled above or below the list area.
        graphics.enableScissor(left - 4, listTop(), left + listWidth + 4, listBottom());
        // Rows are drawn at the eased scroll, while clicks map through the target listScroll.
        int offset = Math.round(listScrollDisplay);
        int selectedIndex = actions.indexOf(selected);
        // the highlight glides between selections rather than blinking out and in
        if (selectedIndex >= 0) {
            // For example, with index 3 and offset 0 the target is 40 + 42 - 1 = 81. The -1 lifts
            // the band one pixel above the row's text.
            int target = listTop() + selectedIndex * ROW_HEIGHT - offset - 1;
            // The first selection snaps into place, and later ones ease toward the target with
            // step 0.05.
            selectionY = Float.isNaN(selectionY) ? target : anim.of("selection", target, 0.05);
            int bandY = Math.round(selectionY);
            // a full-width band on the stripes themes, a rounded band with an accent edge otherwise
            if (theme().stripesRows())
                graphics.fill(left - 4, bandY, left + listWidth + 4, bandY + ROW_HEIGHT, Anim.fadeAlpha(COLOUR_SELECTED, fade));
            else {
                Draw.rounded(graphics, left - 3, bandY, left + listWidth + 3, bandY + ROW_HEIGHT, theme().radius(), Anim.fadeAlpha(0x3C_6366F1, fade));
                Draw.rounded(graphics, left - 3, bandY + 2, left - 1, bandY + ROW_HEIGHT - 2, 1, Anim.fadeAlpha(theme().buttonActive, fade));
            }
        }
        for (int i = 0; i < actions.size(); i++) {
            String action = actions.get(i);
            int rowY = listTop() + i * ROW_HEIGHT - offset;
            // Any row that overlaps the view at all is drawn, and the scissor trims whatever falls
            // outside.
            if (rowY + ROW_HEIGHT >= listTop() && rowY <= listBottom()) {
                // The y test also checks the list bounds, so a row clipped out of view cannot show
                // a hover.
                boolean hover = mouseX >= left - 4 && mouseX <= left + listWidth + 4 && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT && mouseY >= listTop() && mouseY < listBottom();
                if (hover && !action.equals(selected)) {
                    float hov = anim.of("row" + action, true);
                    if (theme().stripesRows()) graphics.fill(left - 4, rowY - 1, left + listWidth + 4, rowY + ROW_HEIGHT - 1, Anim.fadeAlpha(0x28_FFFFFF, hov));
                    else Draw.rounded(graphics, left - 3, rowY - 1, left + listWidth + 3, rowY + ROW_HEIGHT - 1, theme().radius(), Anim.fadeAlpha(theme().rowHover, hov));
                } else anim.of("row" + action, false);
                // the swatch fades in from black
                int colour = Anim.mix(COLOUR_BORDER, ActionColours.of(action, true), anim.of("swatchFade" + action, 1f));
                if (theme().stripesRows()) {
                    graphics.fill(left, rowY + 1, left + 10, rowY + 9, colour);
                } else {
                    Draw.rounded(graphics, left, rowY + 1, left + 10, rowY + 11, 1, 0x66_000000);
                    // Non-stripes themes draw a tinted icon preview on a dark chip instead of a
                    // flat square.
                    Icons.draw(graphics, Icons.preview(action), left + 1, rowY + 1 + 1, colour, 1);
                }
                // The label starts after the swatch column.
                graphics.text(font, Component.literal(Names.verb(action)), left + SWATCH + 2, rowY + 1, Anim.fadeAlpha(theme().text, fade));
            }
        }
        graphics.disableScissor();
        renderListScrollbar(graphics);
        paintCaption(graphics, Lang.str("cpg.colours.pick", Names.verb(selected)), mixerX, listTop() + 2, fade);
        renderField(graphics);
        renderHue(graphics);
        renderPresets(graphics, mouseX, mouseY);
        renderIconRow(graphics, fade);
        // colour preview beside the hex field, with a one-pixel black border
        graphics.fill(mixerX + 190, hexY, mixerX + 214, hexY + 18, 0xFF_000000);
        graphics.fill(mixerX + 191, hexY + 1, mixerX + 213, hexY + 17, 0xFF_000000 | shownRgb());
    }

    /** The title: the stock centred text on the stripes themes, a larger scaled title otherwise. */
    private void paintTitle(GuiGraphicsExtractor graphics, float fade) {
        int colour = Anim.fadeAlpha(theme().text, fade);
        if (theme().stripesRows()) { graphics.centeredText(font, getTitle(), width / 2, PANEL_TOP + 12, colour); return; }
        String title = getTitle().getString();
        // Centred by the scaled width, since the unscaled font width would misplace it.
        Draw.scaledText(graphics, font, title, width / 2F - Draw.scaledWidth(font, title, TITLE_SCALE) / 2F, PANEL_TOP + 6, colour, TITLE_SCALE);
    }

    /** A muted caption: plain text on the stripes themes, scaled to the theme's minor size otherwise. */
    private void paintCaption(GuiGraphicsExtractor graphics, String text, int x, int y, float fade) {
        int colour = Anim.fadeAlpha(theme().muted, fade);
        if (theme().stripesRows()) { graphics.text(font, Component.literal(text), x, y, colour); return; }
        float s = theme().minorScale();
        Draw.scaledText(graphics, font, text, x, y + 1, colour, s);
    }

    private void renderIconRow(GuiGraphicsExtractor graphics, float fade) {
        paintCaption(graphics, Lang.str("cpg.colours.icon"), mixerX, iconY - 10, fade);
        int r = theme().radius();
        Draw.rounded(graphics, mixerX, iconY, mixerX + PREVIEW_BOX, iconY + PREVIEW_BOX, r, Anim.fadeAlpha(0x66_000000, fade));
        // Tinted with shownRgb, so the preview eases along with the markers.
        Icons.draw(graphics, Icons.preview(selected), mixerX + 2, iconY + 2, 0xFF_000000 | shownRgb(), PREVIEW_SCALE);
        String slot = currentIcon();
        List<String> choices = iconChoices();
        String shown = slot.isEmpty() ? Lang.str("cpg.colours.icon.builtin") : slot;
        // an empty library reads as "none", whatever is configured
        if (choices.size() == 1) shown = Lang.str("cpg.colours.icon.none");
        int boxX = mixerX + PREVIEW_BOX + 24, boxWidth = 100;
        Draw.rounded(graphics, boxX, iconY, boxX + boxWidth, iconY + 18, r, Anim.fadeAlpha(DialogChrome.FIELD_FILL, fade));
        // Eight pixels of the box are left as padding around the label.
        String label = trim(shown, boxWidth - 8);
        graphics.text(font, Component.literal(label), boxX + boxWidth / 2 - font.width(label) / 2, iconY + 5, Anim.fadeAlpha(slot.isEmpty() ? theme().muted : theme().text, fade));
    }

    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        // Room is kept for the ellipsis, and Math.max stops the width going negative on a narrow
        // box.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("…"))) + "…";
    }

    /**
     * Eases the hue/saturation/value markers toward the stored colour, so a change (a hex edit, a preset click
     * or a reset) slides the markers rather than teleporting them. On the first frame they start where the
     * colour already is.
     *
     * Hue is angular, so it wraps: from 0.95 to 0.05 is a tenth of the wheel, not nine tenths.
     */
    private void advanceMixerMarkers() {
        if (Float.isNaN(shownHue)) {
            // first use: show where we are standing, and leave the spring with nothing to do
            shownHue = hue;
            shownSaturation = saturation;
            shownValue = value;
            anim.set("hue", hue);
            anim.set("saturation", saturation);
            anim.set("value", value);
            return;
        }
        // hue wraps, so re-aim the spring the short way round when the target is more than half a turn away
        float current = anim.peek("hue", hue);
        // For example, with current 0.95 and target 0.05 the gap is 0.9. The spring is reset to
        // -0.05, the same angle, so it travels +0.1 instead of -0.9.
        if (Math.abs(hue - current) > 0.5F) anim.set("hue", current + (hue > current ? 1F : -1F));
        shownHue = anim.of("hue", hue, 0.045);
        // Brings the re-aimed value back into 0..1 for drawing.
        if (shownHue < 0F) shownHue += 1F; else if (shownHue > 1F) shownHue -= 1F;
        shownSaturation = anim.of("saturation", saturation, 0.045);
        shownValue = anim.of("value", value, 0.045);
    }

    /** The colour the markers currently show — eases with them, so the readout never runs ahead of the markers. */
    private int shownRgb() { return hsvToRgb(shownHue, shownSaturation, shownValue); }

    private void renderListScrollbar(GuiGraphicsExtractor graphics) {
        // No scrollbar is drawn when the content fits the view.
        int view = listBottom() - listTop(), max = listContentHeight() - view;
        if (max <= 0) return;
        // The thumb is sized by view²/content: a 200-pixel view over 280 pixels gives 142. It is
        // never shorter than one row.
        int tx = left + listWidth + 1, thumb = Math.max(ROW_HEIGHT, view * view / Math.max(1, listContentHeight()));
        // Placed from the eased scroll, so the thumb moves with the rows.
        int thumbY = listTop() + Math.round((view - thumb) * listScrollDisplay / max);
        if (theme().stripesRows()) { graphics.fill(tx, listTop(), tx + 2, listBottom(), 0x30_FFFFFF); graphics.fill(tx, thumbY, tx + 2, thumbY + thumb, 0xA0_FFFFFF); return; }
        Draw.rounded(graphics, tx, listTop(), tx + 3, listBottom(), 1, 0x18_FFFFFF);
        Draw.rounded(graphics, tx, thumbY, tx + 3, thumbY + thumb, 1, 0x66_FFFFFF);
    }

    private void renderField(GuiGraphicsExtractor graphics) {
        // For example, a 96-pixel field gives 2-pixel columns, 48 of them.
        int columnWidth = Math.max(1, fieldSize / FIELD_STEPS); // at most FIELD_STEPS gradient columns, wider on a large field
        for (int xi = 0; xi < fieldSize; xi += columnWidth) {
            // Each column has fixed saturation from left to right and a vertical gradient from
            // value 1 at the top to 0 at the bottom, all at the shown hue.
            float s = (float) xi / fieldSize;
            int top = 0xFF_000000 | hsvToRgb(shownHue, s, 1F);
            int bottom = 0xFF_000000 | hsvToRgb(shownHue, s, 0F);
            graphics.fillGradient(mixerX + xi, fieldY, mixerX + xi + columnWidth, fieldY + fieldSize, top, bottom);
        }
        // Mirrors pickFromField: saturation maps to x and inverted value maps to y, both from the
        // eased values.
        int cx = mixerX + Math.round(shownSaturation * fieldSize), cy = fieldY + Math.round((1 - shownValue) * fieldSize);
        // The four fills make a 9×9 white ring, and the next line fills its 7×7 inside with the
        // shown colour.
        graphics.fill(cx - 4, cy - 4, cx + 5, cy - 3, 0xFF_FFFFFF); graphics.fill(cx - 4, cy + 4, cx + 5, cy + 5, 0xFF_FFFFFF);
        graphics.fill(cx - 4, cy - 3, cx - 3, cy + 4, 0xFF_FFFFFF);  graphics.fill(cx + 4, cy - 3, cx + 5, cy + 4, 0xFF_FFFFFF);
        graphics.fill(cx - 3, cy - 3, cx + 4, cy + 4, 0xFF_000000 | shownRgb());
    }

    private void renderHue(GuiGraphicsExtractor graphics) {
        // One column per pixel across the full hue range at full saturation and value.
        for (int x = 0; x < fieldSize; x++)
            graphics.fill(mixerX + x, hueY, mixerX + x + 1, hueY + HUE_HEIGHT, 0xFF_000000 | hsvToRgb((float) x / fieldSize, 1F, 1F));
        // A white bar with a black centre line marks the eased hue.
        int cx = mixerX + Math.round(shownHue * fieldSize);
        graphics.fill(cx - 1, hueY - 2, cx + 2, hueY + HUE_HEIGHT + 2, 0xFF_FFFFFF);
        graphics.fill(cx, hueY - 1, cx + 1, hueY + HUE_HEIGHT + 1, 0xFF_000000);
    }

    private void renderPresets(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        paintCaption(graphics, Lang.str("cpg.colours.presets"), mixerX, presetY - 11, 1f);
        for (int i = 0; i < ActionColours.PRESETS.size(); i++) {
            // Eight chips per row on a 16-pixel pitch. Each chip is PREVIEW_BOX - 6 = 14 pixels,
            // leaving 2-pixel gaps.
            int px = mixerX + (i % 8) * 16;
            int py = presetY + (i / 8) * 16;
            boolean hot = mouseX >= px && mouseX < px + PREVIEW_BOX - 6 && mouseY >= py && mouseY < py + PREVIEW_BOX - 6;
            float lift = anim.of("preset" + i, hot);
            int b = Math.round(lift); // hover: a 1px outer ring plus a lifted chip, both eased
            // The ring colour blends from black to white with the hover ease, and both the ring
            // and the chip grow by the rounded lift.
            graphics.fill(px - 1 - b, py - 1 - b, px + PREVIEW_BOX - 6 + 1 + b, py + PREVIEW_BOX - 6 + 1 + b, Anim.mix(COLOUR_BORDER, 0xFF_FFFFFF, lift));
            graphics.fill(px - b, py - b, px + PREVIEW_BOX - 6 + b, py + PREVIEW_BOX - 6 + b, 0xFF_000000 | ActionColours.PRESETS.get(i));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Widgets are offered the click first, so buttons and the hex field take priority over the
        // hit areas below.
        if (super.mouseClicked(click, doubled)) return true;
        double mx = click.x(), my = click.y();
        if (mx >= left - 4 && mx <= left + listWidth + 4 && my >= listTop() && my < listBottom()) {
            // For example, my = 75 with listScroll 14 gives (35 + 14) / 14 = 3. The index uses the
            // target scroll, not the eased one.
            int idx = (int) ((my - listTop() + listScroll) / ROW_HEIGHT);
            if (idx >= 0 && idx < actions.size()) { selected = actions.get(idx); loadSelected(); refreshHex(); return true; }
        }
        // Starting a drag here lets mouseDragged keep picking until release, even outside the
        // field. The pick methods clamp the values.
        if (inside(mx, my, mixerX, fieldY, fieldSize, fieldSize)) { draggingField = true; pickFromField(mx, my); return true; }
        if (inside(mx, my, mixerX, hueY, fieldSize, HUE_HEIGHT)) { draggingHue = true; pickFromHue(mx); return true; }
        for (int i = 0; i < ActionColours.PRESETS.size(); i++) {
            int px = mixerX + (i % 8) * 16, py = presetY + (i / 8) * 16;
            // A preset goes through setRgb, the same path as typed hex, then is stored and written
            // to the field.
            if (inside(mx, my, px, py, PREVIEW_BOX - 6, PREVIEW_BOX - 6)) { setRgb(ActionColours.PRESETS.get(i)); store(); refreshHex(); return true; }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) {
        // Only the horizontal band is tested, so wheeling anywhere in that column moves the list
        // by two rows per notch. A positive amount scrolls toward the top.
        if (mx >= left - 4 && mx <= left + listWidth + 4) { listScroll -= (int) (vAmount * ROW_HEIGHT * 2); clampListScroll(); return true; }
        return super.mouseScrolled(mx, my, hAmount, vAmount);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (draggingField) { pickFromField(click.x(), click.y()); return true; }
        if (draggingHue) { pickFromHue(click.x()); return true; }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) { draggingField = false; draggingHue = false; return super.mouseReleased(click); }

    private void pickFromField(double x, double y) {
        // For example, x at mixerX + 48 on a 96-pixel field gives saturation 0.5. The top edge
        // gives value 1 and the bottom gives 0. Hue is kept.
        saturation = clamp((x - mixerX) / fieldSize);
        value = 1F - clamp((y - fieldY) / fieldSize);
        store(); refreshHex();
    }

    /**
     * Changes only the hue, keeping saturation and value.
     */
    private void pickFromHue(double x) { hue = clamp((x - mixerX) / fieldSize); store(); refreshHex(); }

    private static float clamp(double v) { return (float) Math.max(0, Math.min(1, v)); }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }

    @Override
    public void onClose() { Config.get().save(); Minecraft.getInstance().gui.setScreen(parent); }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

}

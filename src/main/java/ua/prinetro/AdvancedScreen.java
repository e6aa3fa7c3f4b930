/*
 * Builds a settings screen with a scrolling list of group headings and one-line text boxes, and a
 * completion popup for the box being typed in. init lays the items out at running pixel offsets.
 * Each box reads its start value through a supplier and writes edits back through a consumer into
 * the shared Config, which is saved on every change. Each frame clamps the scroll, eases the shown
 * scroll towards it, moves the boxes with layout, and then paints the rows clipped to the list
 * region. Clicks and keys go to the popup first, then to the boxes, and afterwards the suggestions
 * are worked out again.
 */
package ua.prinetro;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Settings screen for the wording and formats the mod uses to recognise CoreProtect chat output,
 * each on its own row.
 */
public final class AdvancedScreen extends Screen {
    /**
     * Height of one field row: the caption sits 3 below the row top and the box 14 below it. One
     * wheel notch scrolls half of this, 21 pixels.
     */
    private static final int ROW_HEIGHT = 42;
    private static final int HEADING_HEIGHT = 20;
    private static final int BOX_HEIGHT = 18;
    // Amber for the warning line.
    private static final int COLOUR_WARN = 0xFFE8A33D;
    private static final int BOTTOM_MARGIN = 6;
    private static final int BUTTON_GAP = 4;
    private static final int BUTTON_ROW_HEIGHT = 18;
    private static final int DONE_HEIGHT = 20;
    // Top edge of the panel on the rounded themes.
    private static final int PANEL_TOP = 4;
    /** The title is drawn larger than the rest of the text. */
    private static final float TITLE_SCALE = 1.45F;
    /**
     * Longer match lists are cut to their first six entries.
     */
    private static final int MAX_SUGGESTIONS = 6;
    /**
     * The popup is this many pixels per entry plus 2, so six entries give 6 * 12 + 2 = 74.
     */
    private static final int SUGGESTION_HEIGHT = 12;

    /**
     * Read on every call, so a theme change shows on the next frame and reaches the box styling on
     * the next init.
     */
    private static Theme theme() {
        return Theme.now();
    }

    /**
     * Completion candidates for the extra "ago" words field.
     */
    private static final java.util.List<String> AGO_WORDINGS = java.util.List.of("vor", "hace",
            "il y a", "temu", "geleden", "fa", "atrás", "há", "önce", "před", "sitten", "siden", "sedan", "前");
    private static final java.util.List<String> PAGE_WORDINGS = java.util.List.of("Page", "Seite",
            "Página", "Strona", "Pagina", "Sayfa", "Stránka", "Sida", "Side", "Sivu", "Oldal", "ページ", "页");
    private static final java.util.List<String> PREFIX_WORDINGS = java.util.List.of("CoreProtect - ",
            "[CoreProtect] ", "[CO] ", "CoreProtect » ", "[Log] ");
    /**
     * Candidates for the header keyword. The first one also matches the value the setter falls
     * back to when the box is left blank.
     */
    private static final java.util.List<String> KEYWORD_WORDINGS = java.util.List.of("coreprotect", "co", "lookup");

    /**
     * offset is the item's distance in pixels from the top of the whole content, before scrolling
     * is applied.
     */
    private sealed interface Item permits Heading, Field {
        int offset();

        int height();
    }

    /** A group label drawn above its fields. */
    private record Heading(String key, int offset) implements Item {
        @Override
        public int height() {
            return HEADING_HEIGHT;
        }
    }

    /**
     * candidates feed the completion list and known goes along to Suggestions.matching. pairs
     * switches completion to the value after the equals sign.
     */
    private record Field(String key, int offset, EditBox box, java.util.List<String> candidates,
                         java.util.List<String> known, boolean pairs) implements Item {
        @Override
        public int height() {
            return ROW_HEIGHT;
        }
    }

    /**
     * Shown again when this screen closes.
     */
    private final Screen parent;
    private final java.util.List<Item> items = new java.util.ArrayList<>();
    private int left;
    private int contentWidth;
    private int scroll;
    // Scrolling with the wheel changes the scroll value at once. The panel tracks this eased value
    // instead, so the scrolling region slides rather than jumping once per step.
    private float scrollDisplay;
    /**
     * A negative value means no frame has run yet, so the first frame snaps the shown scroll
     * straight to the real one.
     */
    private long scrollFrameNanos = -1;
    /**
     * Start time for the fade-in of every painted layer.
     */
    private final long openedAt = System.currentTimeMillis();
    // How far each field's hover emphasis has eased, so the row brightens smoothly.
    private final Anim.Tracker anim = new Anim.Tracker();
    /**
     * Running total of item heights. Once init finishes it is the full content height.
     */
    private int nextOffset;

    // The entry that suggestions currently belong to, if any. Only one box is offered completions
    // at a time.
    private Field suggesting;
    private java.util.List<String> suggestions = java.util.List.of();
    /**
     * Index of the keyboard-selected entry in suggestions. It returns to 0 whenever the list
     * changes, so it stays in range.
     */
    private int suggestionIndex;

    // Inset of the borderless box inside its rounded row on the non-stripes themes.
    private static final int BOX_PADDING = 3;

    public AdvancedScreen(Screen parent) {
        super(Lang.tr("cpg.advanced.title"));
        this.parent = parent;
    }

    /** Where the scrolling region starts, below the title and warning. */
    private int listTop() {
        // Fixed, so the list starts at the same place at any window size.
        return 62;
    }

    private int buttonsTop() {
        // Leaves room at the bottom for the Done row and the Reset row with gaps. For a height of
        // 240 this gives 240 - 6 - 20 - 4 - 18 = 192.
        return height - BOTTOM_MARGIN - DONE_HEIGHT - BUTTON_GAP - BUTTON_ROW_HEIGHT;
    }

    private int listBottom() {
        // Never less than one row below the top, so the list keeps some room on tiny windows. For
        // a height of 240 this is max(104, 188) = 188.
        return Math.max(listTop() + ROW_HEIGHT, buttonsTop() - BUTTON_GAP);
    }

    private int contentHeight() {
        return nextOffset;
    }

    private void clampScroll() {
        // Largest scroll that still fills the view. Two headings and five fields make 2 * 20 + 5 *
        // 42 = 250, and a 126-pixel view gives a maximum of 124.
        int max = Math.max(0, contentHeight() - (listBottom() - listTop()));
        scroll = Math.max(0, Math.min(scroll, max));
    }

    @Override
    protected void init() {
        // init also runs when the widgets are rebuilt after Reset. Clearing the items and the
        // offset stops the rows from stacking up, and the popup is closed because its box is being
        // replaced.
        items.clear();
        nextOffset = 0;
        closeSuggestions();
        // Capped at 460 wide, and never closer than 10 pixels to either screen edge.
        contentWidth = Math.min(width - 20, 460);
        left = (width - contentWidth) / 2;
        // The setter lambdas below capture this instance, so edits go into it.
        Config config = Config.get();

        // Recognition settings first, then the extra wordings.
        addHeading("cpg.advanced.group.recognition");
        addField("cpg.advanced.status_prefixes", () -> joinList(config.statusPrefixes),
                v -> config.statusPrefixes = splitList(v), PREFIX_WORDINGS, java.util.List.of(), false);
        // A blank box stores "coreprotect". Any other text is stored stripped of its outer
        // whitespace.
        addField("cpg.advanced.header_keyword", () -> config.headerKeyword,
                v -> config.headerKeyword = v.isBlank() ? "coreprotect" : v.strip(), KEYWORD_WORDINGS,
                    java.util.List.of(), false);

        addHeading("cpg.advanced.group.wording");
        // "ago" and "page" offer wordings from other languages. The verbs field holds from=to pairs,
        // and only the part after the equals sign is completed.
        addField("cpg.advanced.ago_words", () -> joinList(config.extraAgoWords),
                v -> config.extraAgoWords = splitList(v), AGO_WORDINGS, Vocabulary.AGO, false);
        addField("cpg.advanced.page_words", () -> joinList(config.extraPageWords),
                v -> config.extraPageWords = splitList(v), PAGE_WORDINGS, Vocabulary.PAGE, false);
        addField("cpg.advanced.extra_verbs", () -> joinMap(config.extraVerbs),
                v -> config.extraVerbs = splitMap(v), Vocabulary.canonicalVerbs(), java.util.List.of(), true);

        int resetY = buttonsTop();
        int doneY = resetY + BUTTON_ROW_HEIGHT + BUTTON_GAP;
        // Only the five fields on this screen are copied from a new Config, so other settings are
        // kept. Saving and rebuilding refills the boxes with the defaults.
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.advanced.reset"), button -> {
            Config fresh = new Config();
            config.statusPrefixes = fresh.statusPrefixes;
            config.headerKeyword = fresh.headerKeyword;
            config.extraAgoWords = fresh.extraAgoWords;
            config.extraPageWords = fresh.extraPageWords;
            config.extraVerbs = fresh.extraVerbs;
            config.save();
            rebuildWidgets();
        }, left, resetY, contentWidth, BUTTON_ROW_HEIGHT));
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"),
                button -> onClose(), width / 2 - 100, doneY, 200, DONE_HEIGHT));
        // The content height or window size may have changed, and layout places the boxes at once
        // instead of waiting for the first frame.
        clampScroll();
        layout();
    }

    private void addHeading(String key) {
        items.add(new Heading(key, nextOffset));
        nextOffset += HEADING_HEIGHT;
    }

    /**
     * Each box starts at y 0. layout moves it into its row.
     */
    private void addField(String key, Supplier<String> get, Consumer<String> set,
                          java.util.List<String> candidates, java.util.List<String> known, boolean pairs) {
        // On the non-stripes themes the box has no border and sits BOX_PADDING inside its row.
        boolean themed = !theme().stripesRows();
        int boxX = themed ? left + BOX_PADDING : left;
        int boxWidth = themed ? contentWidth - BOX_PADDING * 2 : contentWidth;
        ThemedEditBox box = new ThemedEditBox(font, boxX, 0, boxWidth, BOX_HEIGHT, Lang.tr(key));
        box.setMaxLength(512);
        // The value is set before the responder is attached, so filling the box does not save or
        // open suggestions.
        box.setValue(get.get());
        if (themed) {
            box.setBordered(false);
            box.setTextColor(theme().text);
            box.centreText();
        }
        // Every keystroke parses the text into Config, saves it, and updates the completions.
        box.setResponder(text -> {
            set.accept(text);
            Config.get().save();
            refreshSuggestions();
        });
        addRenderableWidget(box);
        // The field records its offset before the running total moves past it.
        items.add(new Field(key, nextOffset, box, candidates, known, pairs));
        nextOffset += ROW_HEIGHT;
    }

    /**
     * Builds a new list on each call, with the fields in the same order as the items.
     */
    private java.util.List<Field> fields() {
        java.util.List<Field> found = new java.util.ArrayList<>();
        for (Item item : items) {
            if (item instanceof Field field) {
                found.add(field);
            }
        }
        return found;
    }

    /** Recompute completions for whichever box the cursor is in. */
    private void refreshSuggestions() {
        // Suggestions belong only to a box that is focused and visible. Otherwise the popup
        // closes.
        Field focused = focusedField();
        if (focused == null) {
            closeSuggestions();
            return;
        }
        String text = focused.box().getValue();
        // A plain list completes the word at the cursor. A pair list completes only the value part
        // of the entry and leaves the rest alone.
        Suggestions.Token token = Suggestions.tokenAt(text, focused.box().getCursorPosition());
        String typed = token.trimmed();
        if (focused.pairs()) {
            // A null value part means the entry under the cursor has no value to complete yet, so
            // nothing is offered.
            String value = Suggestions.valuePart(typed);
            if (value == null) {
                closeSuggestions();
                return;
            }
            typed = value;
        }
        // Pair fields do not pass the whole text along for matching.
        java.util.List<String> found = Suggestions.matching(focused.candidates(), typed,
                focused.pairs() ? "" : text, focused.known());
        // No matches, or one match that already equals what is typed (ignoring case and outer
        // space), closes the list. A blank token with a single match still shows it.
        if (found.isEmpty() || (found.size() == 1
                && found.get(0).strip().equalsIgnoreCase(typed.strip()) && !typed.isBlank())) {
            closeSuggestions();
            return;
        }
        // copyOf stores a fixed snapshot, so the equals check below compares contents.
        java.util.List<String> shown = found.size() > MAX_SUGGESTIONS
                ? java.util.List.copyOf(found.subList(0, MAX_SUGGESTIONS)) : java.util.List.copyOf(found);
        // The selection is kept only when both the field and the list are unchanged. Any other
        // case starts again at the first entry.
        if (suggesting != focused || !shown.equals(suggestions)) {
            suggestionIndex = 0;
        }
        suggesting = focused;
        suggestions = shown;
    }

    /**
     * Returns the first field whose box is both focused and visible. A box scrolled out of view
     * never counts.
     */
    private Field focusedField() {
        for (Field field : fields()) {
            if (field.box().isFocused() && field.box().visible) {
                return field;
            }
        }
        return null;
    }

    private void closeSuggestions() {
        suggesting = null;
        suggestions = java.util.List.of();
        suggestionIndex = 0;
    }

    private void accept(int index) {
        if (suggesting == null || index < 0 || index >= suggestions.size()) {
            return;
        }
        EditBox box = suggesting.box();
        String text = box.getValue();
        // The token is read again at the current caret, so the replacement lands on the word being
        // typed now.
        Suggestions.Token token = Suggestions.tokenAt(text, box.getCursorPosition());
        String choice = suggestions.get(index);
        Suggestions.Result result = suggesting.pairs()
                ? Suggestions.applyToValue(text, token, choice)
                : Suggestions.apply(text, token, choice);
        // setValue runs the box's responder, so the choice is saved straight away. Closing
        // afterwards hides the list the responder may have rebuilt.
        box.setValue(result.text());
        box.setCursorPosition(result.caret());
        // Setting the highlight to the caret leaves no text selected.
        box.setHighlightPos(result.caret());
        closeSuggestions();
    }

    /**
     * Where the list sits on screen. It opens just under the box being typed into, and upwards
     * instead when there is no room below.
     */
    private int suggestionsTop() {
        if (suggesting == null) {
            return 0;
        }
        // The popup goes below the box only if it and its hint line fit above the bottom margin.
        // With the box at y 180, height 240 and six entries: 199 + 74 + 9 + 4 = 286 > 234, so it
        // opens at 180 - 74 - 1 = 105.
        int below = suggesting.box().getY() + BOX_HEIGHT + 1;
        if (below + suggestionsHeight() + font.lineHeight + 4 <= height - BOTTOM_MARGIN) {
            return below;
        }
        return suggesting.box().getY() - suggestionsHeight() - 1;
    }

    private boolean suggestionsFlipped() {
        // Flipped means the popup sits above its box. The hint line then moves above the popup as
        // well.
        return suggesting != null && suggestionsTop() < suggesting.box().getY();
    }

    private int suggestionsHeight() {
        // The 2 extra pixels are one pixel of padding at the top and one at the bottom.
        return suggestions.size() * SUGGESTION_HEIGHT + 2;
    }

    private int hoveredSuggestion(double mouseX, double mouseY) {
        if (suggesting == null || suggestions.isEmpty()) {
            return -1;
        }
        int top = suggestionsTop();
        // The hit area covers the content width and leaves out the padding pixels. Anything
        // outside it gives -1.
        if (mouseX < left || mouseX >= left + contentWidth
                || mouseY < top + 1 || mouseY >= top + suggestionsHeight() - 1) {
            return -1;
        }
        // With the top at 100 and the mouse at y 125, (125 - 100 - 1) / 12 gives entry 2. The min
        // keeps the bottom edge inside the last entry.
        return Math.min(suggestions.size() - 1, (int) (mouseY - top - 1) / SUGGESTION_HEIGHT);
    }

    /** Ease the displayed scroll towards the real one. Runs once per rendered frame. */
    private void advanceScrollAnimation() {
        // Anim.approach is given the time since the last frame, so the easing speed does not
        // depend on the frame rate.
        long now = System.nanoTime();
        scrollDisplay = scrollFrameNanos < 0
                ? scroll : Anim.approach(scrollDisplay, scroll, now - scrollFrameNanos);
        scrollFrameNanos = now;
    }

    /** Place each field where the scroll wants it, and hide the ones that have left the box. */
    private void layout() {
        // Uses the eased scroll, rounded, so the boxes slide along with the painted rows.
        int scrollShown = Math.round(scrollDisplay);
        for (Field field : fields()) {
            int y = listTop() + field.offset() - scrollShown + 14;
            // Allows 2 pixels of slack at each end. A box outside this range is hidden.
            boolean visible = y >= listTop() - 2 && y + BOX_HEIGHT <= listBottom() + 2;
            EditBox box = field.box();
            box.setY(y);
            box.visible = visible;
            // Hidden boxes are also made inactive, so clicks and typing cannot reach a box
            // scrolled out of view.
            box.active = visible;
            // The popup closes if its box scrolls away.
            if (!visible && suggesting == field) {
                closeSuggestions();
            }
        }
    }

    /** The list as the field shows it, comma separated. */
    private static String joinList(List<String> values) {
        // A null list shows as an empty box.
        return values == null ? "" : String.join(", ", values);
    }

    private static List<String> splitList(String text) {
        java.util.List<String> values = new java.util.ArrayList<>();
        for (String piece : text.split(",")) {
            // Blank pieces are dropped. A kept piece loses only its leading spaces and keeps any
            // trailing space. " [CO] " becomes "[CO] ", so a joined list reads back the same.
            String trimmed = piece.replaceAll("^\\s+|\\s+$", " ");
            if (!trimmed.isBlank()) {
                values.add(trimmed.strip().isEmpty() ? trimmed : stripLeadingSpaces(piece));
            }
        }
        return values;
    }

    /**
     * Removes only space characters. Tabs and other whitespace stay.
     */
    private static String stripLeadingSpaces(String piece) {
        String value = piece;
        while (value.startsWith(" ")) {
            value = value.substring(1);
        }
        return value;
    }

    /** The word map as the field shows it, "from=to" pairs comma separated. */
    private static String joinMap(Map<String, String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        java.util.List<String> pairs = new java.util.ArrayList<>();
        // Pairs appear in the map's own iteration order.
        values.forEach((from, to) -> pairs.add(from + "=" + to));
        return String.join(", ", pairs);
    }

    /** What the field's words become, dropping any pair that is missing a side rather than guessing. */
    private static Map<String, String> splitMap(String text) {
        // A LinkedHashMap keeps the order in which the pairs were typed. A repeated key takes the
        // later value but keeps its first position.
        Map<String, String> values = new java.util.LinkedHashMap<>();
        for (String piece : text.split(",")) {
            int equals = piece.indexOf('=');
            // A piece with no equals sign, or one that starts with it, is skipped.
            if (equals <= 0) {
                continue;
            }
            // Only the first equals sign splits the pair, so "a=b=c" maps "a" to "b=c". Keys are
            // lowercased with the root locale, so the result does not depend on the system
            // language.
            String from = piece.substring(0, equals).strip().toLowerCase(java.util.Locale.ROOT);
            String to = piece.substring(equals + 1).strip();
            if (!from.isEmpty() && !to.isEmpty()) {
                values.put(from, to);
            }
        }
        return values;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Clamped here too, because the window may have been resized since the last frame.
        clampScroll();
        float fade = Anim.fadeIn(openedAt, Anim.SCREEN_FADE_MILLIS);
        // The stripes theme paints a single flat panel behind the list. The other themes get a
        // drop shadow and a rounded panel instead.
        if (theme().stripesRows()) {
            graphics.fill(left - 6, listTop() - 4, left + contentWidth + 6, listBottom() + 2,
                    Anim.fadeAlpha(theme().panel, fade));
            return;
        }
        // The panel reaches 10 pixels past the content on each side. The shadow behind it is drawn
        // 1 pixel larger on every edge.
        int panelLeft = left - 10;
        int panelRight = left + contentWidth + 10;
        int radius = theme().radius();
        Draw.rounded(graphics, panelLeft - 1, PANEL_TOP - 1, panelRight + 1, height - PANEL_TOP + 1,
                radius + 1, Anim.fadeAlpha(0x70000000, fade));
        Draw.rounded(graphics, panelLeft, PANEL_TOP, panelRight, height - PANEL_TOP, radius,
                Anim.fadeAlpha(theme().panel, fade));
        graphics.fill(panelLeft + radius, PANEL_TOP, panelRight - radius, PANEL_TOP + 1,
                Anim.fadeAlpha(0x1FFFFFFF, fade));
        // A rule above the list, and an inset card behind it.
        graphics.fill(panelLeft + 8, listTop() - 10, panelRight - 8, listTop() - 9,
                Anim.fadeAlpha(0x14FFFFFF, fade));
        Draw.rounded(graphics, panelLeft + 4, listTop() - 5, panelRight - 4, listBottom() + 3,
                radius, Anim.fadeAlpha(0x30000000, fade));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The scroll is clamped, eased and laid out before super draws the widgets, so the boxes
        // are drawn at this frame's positions.
        clampScroll();
        advanceScrollAnimation();
        anim.advance();
        layout();
        float fade = Anim.fadeIn(openedAt, Anim.SCREEN_FADE_MILLIS);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        paintHeadings(graphics, fade);

        // Rows are clipped to the list region, so partly scrolled rows are cut off at its edges.
        graphics.enableScissor(left - 6, listTop(), left + contentWidth + 6, listBottom());
        Component hoveredTooltip = null;
        int scrollShown = Math.round(scrollDisplay);
        for (Item item : items) {
            int y = listTop() + item.offset() - scrollShown;
            // Rows outside the view are skipped. Their fields are marked unlit so their emphasis
            // eases back while off screen.
            if (y + item.height() < listTop() || y > listBottom()) {
                if (item instanceof Field field) {
                    anim.of(field.key(), false);
                }
                continue;
            }
            if (item instanceof Heading heading) {
                paintGroupHeading(graphics, heading, y, fade);
                continue;
            }
            Field field = (Field) item;
            // Hovering anywhere in the row counts, not just over the box.
            boolean hovered = mouseX >= left && mouseX < left + contentWidth
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (hovered) {
                hoveredTooltip = Lang.tr(field.key() + ".tooltip");
            }
            // A row is lit while it is hovered or its box has focus.
            float lit = anim.of(field.key(), hovered || field.box().isFocused());
            paintField(graphics, field, y, lit, fade);
            graphics.text(font, Lang.tr(field.key()), left + captionInset(), y + 3,
                    Anim.mix(theme().text, 0xFFFFFFFF, lit));
        }
        graphics.disableScissor();

        renderSuggestions(graphics, mouseX, mouseY);
        // The row tooltip is dropped while the popup is open, so the two do not overlap.
        if (hoveredTooltip != null && suggesting == null) {
            graphics.setTooltipForNextFrame(font, hoveredTooltip, mouseX, mouseY);
        }
    }

    /** The title, danger warning and hint at the top. Held still: they are not part of the list. */
    private void paintHeadings(GuiGraphicsExtractor graphics, float fade) {
        if (theme().stripesRows()) {
            graphics.centeredText(font, getTitle(), width / 2, 14, Anim.fadeAlpha(theme().text, fade));
            graphics.centeredText(font, Lang.tr("cpg.advanced.warning"), width / 2, 28,
                    Anim.fadeAlpha(COLOUR_WARN, fade));
            graphics.centeredText(font, Lang.tr("cpg.advanced.hint"), width / 2, 40,
                    Anim.fadeAlpha(theme().muted, fade));
            return;
        }
        String title = getTitle().getString();
        // Centred by starting half of the scaled width left of the middle.
        Draw.scaledText(graphics, font, title, width / 2f - Draw.scaledWidth(font, title, TITLE_SCALE) / 2f,
                8, Anim.fadeAlpha(theme().text, fade), TITLE_SCALE);
        float scale = theme().minorScale();
        String warning = Lang.str("cpg.advanced.warning");
        Draw.scaledText(graphics, font, warning, width / 2f - Draw.scaledWidth(font, warning, scale) / 2f,
                26, Anim.fadeAlpha(COLOUR_WARN, fade), scale);
        String hint = Lang.str("cpg.advanced.hint");
        Draw.scaledText(graphics, font, hint, width / 2f - Draw.scaledWidth(font, hint, scale) / 2f,
                36, Anim.fadeAlpha(theme().muted, fade), scale);
    }

    /** Captions sit slightly inside the rounded rows on the non-stripes themes. */
    private int captionInset() {
        return theme().stripesRows() ? 0 : 4;
    }

    /** A group label above its fields, with a rule running off to the right. */
    private void paintGroupHeading(GuiGraphicsExtractor graphics, Heading heading, int y, float fade) {
        String label = Lang.str(heading.key());
        int colour = Anim.fadeAlpha(theme().muted, fade);
        if (theme().stripesRows()) {
            graphics.text(font, Component.literal(label), left, y + 8, colour);
            return;
        }
        float scale = theme().minorScale();
        Draw.scaledText(graphics, font, label, left + captionInset(), y + 9, colour, scale);
        // The rule starts 6 pixels after the scaled label and runs to 2 pixels short of the
        // content edge.
        int ruleX = left + captionInset() + Draw.scaledWidth(font, label, scale) + 6;
        graphics.fill(ruleX, y + 12, left + contentWidth - 2, y + 13, Anim.fadeAlpha(0x14FFFFFF, fade));
    }

    private void paintField(GuiGraphicsExtractor graphics, Field field, int y, float lit, float fade) {
        if (theme().stripesRows()) {
            // A nearly unlit row is not filled at all.
            if (lit > 0.01f) {
                graphics.fill(left - 6, y, left + contentWidth + 6, y + ROW_HEIGHT, Anim.fadeAlpha(0x1AFFFFFF, lit));
            }
            if (field.offset() > 0) {
                // A divider above every field but the first, stronger while the field is lit.
                graphics.fill(left, y, left + contentWidth, y + 1, Anim.mix(0x30FFFFFF, 0x70FFFFFF, lit));
            }
            return;
        }
        // On the other themes each field sits in its own rounded row, with a darker rounded box
        // behind the borderless editor.
        int radius = theme().radius();
        Draw.rounded(graphics, left - 4, y, left + contentWidth + 4, y + ROW_HEIGHT - 4, radius,
                Anim.fadeAlpha(Anim.mix(theme().rowAlt, theme().rowHover, lit), fade));
        // Uses the y that layout gave the box this frame, so the fill lines up with the editor.
        int boxY = field.box().getY();
        Draw.rounded(graphics, left, boxY, left + contentWidth, boxY + BOX_HEIGHT,
                radius, Anim.fadeAlpha(DialogChrome.FIELD_FILL, fade));
        // An accent line under the focused box.
        if (field.box().isFocused()) {
            graphics.fill(left + radius, boxY + BOX_HEIGHT - 1, left + contentWidth - radius, boxY + BOX_HEIGHT,
                    Anim.fadeAlpha(theme().buttonActive, fade));
        }
    }

    private void renderSuggestions(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (suggesting == null || suggestions.isEmpty()) {
            return;
        }
        int top = suggestionsTop();
        int radius = theme().radius();
        int hovered = hoveredSuggestion(mouseX, mouseY);
        // A darker rounded rectangle 1 pixel larger sits behind the list as its border.
        Draw.rounded(graphics, left - 1, top - 1, left + contentWidth + 1, top + suggestionsHeight() + 1,
                radius + 1, 0x90000000);
        // The stripes theme and the other themes each have their own list background.
        int band = theme().stripesRows() ? 0xF0101014 : 0xF41A1D26;
        Draw.rounded(graphics, left, top, left + contentWidth, top + suggestionsHeight(), radius, band);
        for (int i = 0; i < suggestions.size(); i++) {
            // Entries start 1 pixel below the top, inside the padding, matching the hit test in
            // hoveredSuggestion.
            int rowY = top + 1 + i * SUGGESTION_HEIGHT;
            // Both the keyboard selection and the entry under the mouse are highlighted.
            boolean picked = i == suggestionIndex || i == hovered;
            if (picked) {
                Draw.rounded(graphics, left + 1, rowY, left + contentWidth - 1, rowY + SUGGESTION_HEIGHT,
                        radius, 0x30FFFFFF);
            }
            graphics.text(font, Component.literal(suggestions.get(i)), left + 5, rowY + 2,
                    picked ? theme().text : theme().muted);
        }
        graphics.text(font, Lang.tr("cpg.advanced.suggest.hint"), left + 5,
                suggestionsFlipped() ? top - font.lineHeight - 2 : top + suggestionsHeight() + 2,
                theme().muted);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click on the popup is handled here and does not reach the box underneath.
        int picked = hoveredSuggestion(event.x(), event.y());
        if (picked >= 0) {
            accept(picked);
            return true;
        }
        boolean handled = super.mouseClicked(event, doubleClick);
        // The click may have moved focus or the caret, so the completions are worked out again.
        refreshSuggestions();
        return handled;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // These keys are taken over only while a list is showing. Otherwise they go to the focused
        // box as usual.
        if (suggesting != null && !suggestions.isEmpty()) {
            // Key codes: 82 up, 81 down, 43 tab, 41 escape.
            switch (event.key()) {
                case 82 -> {
                    // Adding size - 1 before the modulo wraps backwards without going negative:
                    // index 0 in a list of 4 goes to 3.
                    suggestionIndex = (suggestionIndex + suggestions.size() - 1) % suggestions.size();
                    return true;
                }
                case 81 -> {
                    suggestionIndex = (suggestionIndex + 1) % suggestions.size();
                    return true;
                }
                case 43 -> {
                    accept(suggestionIndex);
                    return true;
                }
                case 41 -> {
                    closeSuggestions();
                    return true;
                }
                default -> {
                    // A confirmation key accepts the selected entry. Other keys fall through to
                    // the box below.
                    if (event.isConfirmation()) {
                        accept(suggestionIndex);
                        return true;
                    }
                }
            }
        }
        boolean handled = super.keyPressed(event);
        // The key may have moved the caret or changed the text, so the completions follow.
        refreshSuggestions();
        return handled;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters reach the focused box first. The responder and this refresh then update
        // the list.
        boolean handled = super.charTyped(event);
        refreshSuggestions();
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls only over the list area and closes the popup first. One notch up
        // (scrollY 1) lowers the scroll by 21. The cast drops fractions, so a 0.5 notch moves 10.
        if (mouseY >= listTop() && mouseY < listBottom()) {
            closeSuggestions();
            scroll -= (int) (scrollY * ROW_HEIGHT / 2);
            clampScroll();
            layout();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Saved once more before going back to the parent screen.
        Config.get().save();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}

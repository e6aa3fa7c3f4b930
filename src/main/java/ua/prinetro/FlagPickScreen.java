package ua.prinetro;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Modal checkbox list of the flags that apply to a verb. It uses the shared {@link DialogChrome},
 * one {@link ThemedButton} (Done), and background-free rows.
 *
 * <p>Toggling a flag edits the caller's list in place; the caller rebuilds the command line from it.
 */
public final class FlagPickScreen extends Screen {

    private static final int ROW_HEIGHT = 30;
    private static final int DONE_HEIGHT = 20;
    private static final int BOTTOM_MARGIN = 6;
    private static final int MARK = 14;

    private static Theme theme() {
        return Theme.now();
    }

    private final Screen parent;
    /** The verb the command is built around, deciding which flags apply. */
    private final String verb;
    /** The caller's chosen flags, hashtags without the #. Mutated directly. */
    private final List<String> chosen;
    /** Rebuilds the command line whenever a toggle changes it. */
    private final Runnable onChange;

    private List<Flags.Flag> flags = List.of();

    private int left;
    private int contentWidth;
    private int listTop;

    /**
     * @param parent   the screen to return to on close
     * @param verb     the verb the command is built around, deciding which flags apply
     * @param chosen   the caller's chosen flags, mutated in place
     * @param onChange rebuilds the command line whenever a toggle changes it
     */
    public FlagPickScreen(Screen parent, String verb, List<String> chosen, Runnable onChange) {
        super(Lang.tr("cpg.commands.field.flags"));
        this.parent = parent;
        this.verb = verb;
        this.chosen = chosen;
        this.onChange = onChange;
    }

    @Override
    protected void init() {
        // Keeps a 10 px margin each side and caps the list at 360 px; the panel reaches 10 px past
        // it. A 300 px window gives contentWidth 280 and left 10.
        contentWidth = Math.min(this.width - 20, 360);
        left = (this.width - contentWidth) / 2;
        // Recomputed on every init, which also runs after a resize, so the list always follows the
        // verb passed in.
        flags = Flags.forVerb(verb);

        this.addRenderableWidget(
                DialogChrome.closeButton(left + contentWidth, 4, this::onClose));

        // Fixed offset below the header that paint() draws; rowAt and the row loop both count from
        // it.
        listTop = 56;

        this.addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), b -> this.onClose(),
                this.width / 2 - 100, this.height - BOTTOM_MARGIN - DONE_HEIGHT, 200, DONE_HEIGHT));
    }

    /** The flag under the pointer, or -1 when it is off the list. */
    private int rowAt(double mouseX, double mouseY) {
        // Left of, right of or above the list is a miss before any division, so the index below is
        // never negative.
        if (mouseX < left || mouseX >= left + contentWidth || mouseY < listTop) {
            return -1;
        }
        // The cast applies before the division. Each hit band is the full 30 px, including the gap
        // under the hover highlight. mouseY 100 with listTop 56 gives 44 / 30 = row 1.
        int index = (int) (mouseY - listTop) / ROW_HEIGHT;
        return index >= 0 && index < flags.size() ? index : -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        int row = rowAt(event.x(), event.y());
        if (row >= 0) {
            // Rows are checked before the widgets, so a row wins any click it overlaps. Toggling
            // may also clear the opposite flag, which is why the rows re-read chosen every frame.
            Flags.toggle(chosen, flags.get(row).hashtag());
            onChange.run();
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        DialogChrome.panel(graphics, left - 10, 2,
                left + contentWidth + 10, this.height - 2, this.width, this.height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Theme t = theme();
        DialogChrome.paint(graphics, font, left, left + contentWidth, 4,
                Lang.str("cpg.commands.field.flags"), Lang.str("cpg.commands.flags.summary"), null);

        int hovered = rowAt(mouseX, mouseY);
        for (int i = 0; i < flags.size(); i++) {
            Flags.Flag flag = flags.get(i);
            // Must match the band arithmetic in rowAt, or hover and clicks land on different rows.
            int y = listTop + i * ROW_HEIGHT;
            boolean on = chosen.contains(flag.hashtag());

            if (i == hovered) {
                // Stops 4 px short of the row so neighbouring highlights don't touch.
                Draw.rounded(graphics, left, y, left + contentWidth, y + ROW_HEIGHT - 4, t.radius(), 0x30FFFFFF);
            }

            // The recessed checkbox cell, filled when the flag is on.
            int markY = y + 6;
            DialogChrome.fieldBacking(graphics, left + 4, markY, left + 4 + MARK, markY + MARK);
            if (on) {
                // Inset 3 px inside the 14 px cell, leaving an 8 px filled square.
                Draw.rounded(graphics, left + 4 + 3, markY + 3, left + 4 + MARK - 3, markY + MARK - 3, 2, t.accentSolid());
            }

            // Label, then its description in smaller text beneath it.
            graphics.text(font, Lang.tr(flag.labelKey()), left + MARK + 12, y + 4,
                    on ? t.text : t.muted);
            float scale = t.minorScale();
            Draw.scaledText(graphics, font, Lang.str(flag.hintKey()), left + MARK + 12,
                    y + 5 + font.lineHeight, t.muted, scale);

            // Right-aligned 4 px from the edge, measured at the same scale it is drawn with.
            String hashtag = '#' + flag.hashtag();
            Draw.scaledText(graphics, font, hashtag,
                    left + contentWidth - Draw.scaledWidth(font, hashtag, scale) - 4, y + 4,
                    on ? t.accentSolid() : t.muted, scale);
        }
    }

    @Override
    public void onClose() {
        // Returns straight to the caller's screen; changes were already applied on each toggle.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the list is open.
        return false;
    }
}

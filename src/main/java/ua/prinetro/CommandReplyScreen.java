/*
 * Shows the lines a command returned in a centred panel that grows with the text and scrolls once
 * it stops fitting. Lines are wrapped to the panel's text width with the current font, and that
 * wrapped list drives the panel height, the scroll limit, the scrollbar and the painting. Lines
 * can arrive after the screen is open through add, which rebuilds the widgets so the panel is
 * sized again. The scrollbar must be placed against the current layout before it is asked about a
 * press, drag or paint.
 */
package ua.prinetro;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Command output shown in a sized dialog panel instead of flooding the chat box.
 *
 * <p>Some replies are short confirmations; others are long listings. This screen keeps all
 * returned lines readable and scrollable.</p>
 */
public final class CommandReplyScreen extends Screen {

    /**
     * Asked for on each paint rather than kept, so the current theme is always the one used.
     */
    private static Theme theme() {
        return Theme.now();
    }

    private static final int PANEL_MARGIN = 12;
    private static final int LINE_GAP = 4;
    private static final int DONE_HEIGHT = 20;
    private static final int BOTTOM_PADDING = 10;
    private static final int TEXT_TOP_GAP = 6;

    private final String command;
    /**
     * The unwrapped reply lines, in arrival order; wrapping is redone from these whenever it is
     * needed.
     */
    private final List<String> lines = new ArrayList<>();

    private int left;
    private int contentWidth;
    private int panelTop;
    private int panelBottom;
    private int textTop;
    private int textBottom;
    private int scroll;
    private final Scrollbar bar = new Scrollbar();

    public CommandReplyScreen(String command, List<String> lines) {
        super(Lang.tr("cpg.commands.reply.title"));
        this.command = command == null ? "" : command;
        // The given list is copied into this screen's own list, so later changes to the caller's
        // list do not show here.
        this.lines.addAll(lines);
    }

    public void add(String line) {
        lines.add(line);
        // Rebuilding reruns init, so a longer reply can grow the panel and the scroll limit is
        // clamped again.
        rebuildWidgets();
    }

    private int textWidth() {
        // Six pixels are kept off each side, which leaves room on the right for the scrollbar at
        // contentWidth - 6.
        return contentWidth - 6 - 6;
    }

    /**
     * Rebuilt on each call from lines and the current width, so it follows new lines and resizes
     * without a stored copy.
     */
    private List<FormattedCharSequence> wrapped() {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(font.split(Component.literal(line), textWidth()));
        }
        return out;
    }

    private void placeBar() {
        bar.place(left + contentWidth - 6, textTop, textBottom, wrapped().size() * (font.lineHeight + LINE_GAP), maxScroll());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Placed first so the bar's hit area matches the layout that init last computed.
        placeBar();
        if (bar.handles(event.x(), event.y())) {
            scroll = bar.press(event.x(), event.y(), scroll);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        placeBar();
        if (bar.dragging()) {
            scroll = bar.drag(event.y(), scroll);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        bar.release();
        return super.mouseReleased(event);
    }

    @Override
    protected void init() {
        contentWidth = Math.min(width - 40, 320);
        left = (width - contentWidth) / 2;

        int textHeight = wrapped().size() * (font.lineHeight + LINE_GAP);
        // Height wanted for everything: header, text, a 10-pixel gap, Done button and bottom
        // padding; with a line height of 9, five wrapped lines give 52 + 65 + 10 + 20 + 10 = 157.
        int wanted = 52 + textHeight + 10 + DONE_HEIGHT + BOTTOM_PADDING;
        int available = height - 2 * PANEL_MARGIN;
        // When the reply is taller than the window allows, the panel is capped and the text area
        // scrolls instead.
        int panelHeight = Math.min(wanted, available);
        panelTop = (height - panelHeight) / 2;
        panelBottom = panelTop + panelHeight;

        addRenderableWidget(DialogChrome.closeButton(left + contentWidth, panelTop, this::onClose));
        textTop = panelTop + DialogChrome.HEADER_HEIGHT + TEXT_TOP_GAP;
        int doneY = panelBottom - BOTTOM_PADDING - DONE_HEIGHT;
        // The text area ends 10 pixels above the Done button, matching the gap counted in the
        // wanted height.
        textBottom = doneY - 10;
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"),
                b -> onClose(), left, doneY, contentWidth, DONE_HEIGHT));
        // Keeps the old scroll offset across rebuilds but clamps it, since a wider window can
        // shrink the scrollable range.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    private int maxScroll() {
        int content = wrapped().size() * (font.lineHeight + LINE_GAP);
        // With 30 wrapped lines of 13 pixels and a 200-pixel text area, the offset runs from 0 to
        // 390 - 200 = 190.
        return Math.max(0, content - (textBottom - textTop));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The wheel is only taken over the text when there is something to scroll; otherwise it
        // goes to the base screen.
        if (maxScroll() > 0 && mouseY >= textTop && mouseY < textBottom) {
            scroll = Math.max(0, Math.min(maxScroll(),
                    scroll - (int) Math.signum(deltaY) * (font.lineHeight + LINE_GAP)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        DialogChrome.panel(graphics, left - 10, panelTop, left + contentWidth + 10, panelBottom, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        Theme t = theme();
        String title = Lang.str("cpg.commands.reply.title");
        // With no command the subtitle stays empty.
        String subtitle = command.isEmpty() ? "" : Lang.str("cpg.commands.reply.subtitle", "/" + command);
        DialogChrome.paint(graphics, font, left, left + contentWidth, panelTop, title, subtitle, "/" + command);

        graphics.enableScissor(left, textTop, left + textWidth(), textBottom);
        int y = textTop - scroll;
        for (FormattedCharSequence line : wrapped()) {
            // Only lines that reach into the visible band are drawn, but y still advances for
            // every line so the rest keep their places.
            if (y + font.lineHeight > textTop && y < textBottom) {
                graphics.text(font, line, left, y, t.text);
            }
            y += font.lineHeight + LINE_GAP;
        }
        graphics.disableScissor();
        placeBar();
        bar.paint(graphics, scroll, mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the reply is open.
        return false;
    }
}

package ua.prinetro;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Screen showing the parsed {@code /co help} result.
 *
 * <p>Each row is drawn as data, not as one sentence: the command token on its own line, the
 * description below it. {@link HelpEntry} carries the parts out of the text; this screen does not
 * parse anything itself.
 *
 * <p>Rows for {@code lookup}/{@code rollback}/{@code restore}/{@code purge} open this mod's dialog
 * when clicked, and {@code reload}/{@code status} are sent as commands; every other row is drawn
 * muted and does nothing when clicked.
 */
public final class HelpResultScreen extends Screen {

    private static final int ROW_HEIGHT = 34;
    private static final int BOTTOM_MARGIN = 6;
    private static final int DONE_HEIGHT = 20;
    private static final int PANEL_TOP = 4;
    private static final float TITLE_SCALE = 1.45f;

    private final Screen parent;
    private final List<HelpEntry> entries;
    private int left;
    private int contentWidth;
    private int scroll;
    /** Drag-scrollable bar at the list's right edge. */
    private final Scrollbar bar = new Scrollbar();

    /** The current theme. */
    private static Theme theme() { return Theme.now(); }

    public HelpResultScreen(Screen parent, List<HelpEntry> entries) {
        super(Lang.tr("cpg.commands.help"));
        this.parent = parent;
        this.entries = entries;
    }

    private int listTop() { return 40; }
    /**
     * Ends 6 px above the Done button.
     */
    private int listBottom() { return height - BOTTOM_MARGIN - DONE_HEIGHT - 6; }

    /** Full virtual height of the entry list — one row per command, before clipping. */
    private int contentHeight() { return entries.size() * ROW_HEIGHT; }

    private void clampScroll() {
        // Zero when every row fits. For example, 20 rows (680 px) in a 400 px list allow 280 px of
        // scroll.
        int max = Math.max(0, contentHeight() - (listBottom() - listTop()));
        scroll = Math.max(0, Math.min(scroll, max));
    }

    /** Re-place the bar for the current geometry. */
    private void placeBar() {
        // The bar sits in the last 6 px of the content width, inside the row area. mouseClicked
        // tests it before the rows.
        int barLeft = left + contentWidth - 6;
        bar.place(barLeft, listTop(), listBottom(),
                contentHeight(), Math.max(0, contentHeight() - (listBottom() - listTop())));
    }

    @Override
    protected void init() {
        contentWidth = Math.min(width - 20, 440);
        left = (width - contentWidth) / 2;
        // A resize can shorten the list area, so re-clamp before the next frame.
        clampScroll();

        int doneY = height - BOTTOM_MARGIN - DONE_HEIGHT;
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), button -> onClose(), width / 2 - 100, doneY, 200, DONE_HEIGHT));
    }

    /** Turn a row into what it says it turns into — a dialog, or a sent one-shot. */
    private void act(HelpEntry entry) {
        if (entry.opensScreen()) {
            // The dialog receives this screen's parent, not this screen.
            Screen next = switch (entry.subcommand()) {
                case "lookup" -> new LookupScreen(parent);
                case "rollback" -> new RollbackScreen(parent);
                case "restore" -> new RestoreScreen(parent);
                case "purge" -> new PurgeScreen(parent);
                // Unreachable while KNOWN_SCREENS and these cases name the same verbs. A null just
                // leaves this screen open.
                default -> null;
            };
            if (next != null) Minecraft.getInstance().gui.setScreen(next);
            return;
        }

        if (entry.runsBare()) {
            Minecraft minecraft = Minecraft.getInstance();
            // Nothing to send without a server connection.
            if (minecraft.getConnection() == null) return;

            // sendCommand takes the command without its slash, and the notice adds one for
            // display.
            String command = "co " + entry.subcommand();
            minecraft.getConnection().sendCommand(command);
            CoreProtectGui.notice(Lang.str("cpg.commands.sent", "/" + command));
        }
    }

    private int rowAt(double mouseX, double mouseY) {
        if (mouseX < left || mouseX >= left + contentWidth) return -1;
        if (mouseY < listTop() || mouseY >= listBottom()) return -1;

        // The cast applies to the sum before the integer division. For example, mouseY 100,
        // listTop 40 and scroll 10 give 70 / 34, which is row 2.
        int index = (int) (mouseY - listTop() + scroll) / ROW_HEIGHT;
        return index >= 0 && index < entries.size() ? index : -1;
    }

    /** Drag-scroll this screen's list via the bar. */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        placeBar();
        if (bar.dragging()) { scroll = bar.drag(event.y(), scroll); return true; }
        return super.mouseDragged(event, dragX, dragY);
    }
    @Override
    public boolean mouseReleased(MouseButtonEvent event) { bar.release(); return super.mouseReleased(event); }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        placeBar();
        if (bar.handles(event.x(), event.y())) { scroll = bar.press(event.x(), event.y(), scroll); return true; }
        int row = rowAt(event.x(), event.y());
        if (row >= 0) {
            HelpEntry entry = entries.get(row);
            // Rows that do nothing fall through to the default handling.
            if (entry.opensScreen() || entry.runsBare()) {
                act(entry);
                return true;
            }
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY >= listTop() && mouseY < listBottom()) {
            // Half a row per unit of scroll: scrollY 1 moves 17 px up. The result is clamped
            // afterwards.
            scroll -= (int) (scrollY * ROW_HEIGHT / 2);
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int panelLeft = left - 10;
        int panelRight = left + contentWidth + 10;
        // Striped themes get a flat panel, and others a rounded one over a 1 px darker rim.
        if (theme().stripesRows()) {
            graphics.fill(panelLeft, PANEL_TOP, panelRight, height - PANEL_TOP, theme().panel);
        } else {
            int radius = theme().radius();
            Draw.rounded(graphics, panelLeft - 1, PANEL_TOP - 1, panelRight + 1, height - PANEL_TOP + 1, radius + 1, 0x70000000);
            Draw.rounded(graphics, panelLeft, PANEL_TOP, panelRight, height - PANEL_TOP, radius, theme().panel);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Clamp every frame so a resize never leaves the list scrolled past its end.
        clampScroll();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        String title = getTitle().getString();
        Draw.scaledText(graphics, font, title,
                width / 2f - Draw.scaledWidth(font, title, TITLE_SCALE) / 2f, 8,
                theme().text, TITLE_SCALE);
        String summary = Lang.str("cpg.commands.help.result_summary");
        float summaryScale = theme().minorScale();
        Draw.scaledText(graphics, font, summary,
                width / 2f - Draw.scaledWidth(font, summary, summaryScale) / 2f, 26, theme().muted, summaryScale);

        // Without the scissor, the first partly-scrolled entry paints over the title above it.
        graphics.enableScissor(left - 6, listTop(), left + contentWidth + 6, listBottom());
        int hovered = rowAt(mouseX, mouseY);
        for (int i = 0; i < entries.size(); i++) {
            int y = listTop() + i * ROW_HEIGHT - scroll;
            // Skip rows wholly outside the list. The scissor trims those only partly in view.
            if (y + ROW_HEIGHT < listTop() || y > listBottom()) continue;
            paintRow(graphics, entries.get(i), y, i == hovered);
        }
        graphics.disableScissor();
        placeBar();
        bar.paint(graphics, scroll, mouseX, mouseY);
    }

    private void paintRow(GuiGraphicsExtractor graphics, HelpEntry entry, int y, boolean hovered) {
        Theme t = theme();
        // Both kinds of actionable row get the same hover, accent and action hint.
        boolean actionable = entry.opensScreen() || entry.runsBare();
        if (actionable && hovered) {
            int radius = t.radius();
            Draw.rounded(graphics, left - 4, y, left + contentWidth + 4, y + ROW_HEIGHT - 4, radius, t.rowHover);
        } else if (t.stripesRows() && actionable) {
            // Rows only get a wash under stripes, and only when the click will do something.
            graphics.fill(left - 6, y, left + contentWidth + 6, y + ROW_HEIGHT, 0x14FFFFFF);
        }

        String command = entry.subcommand() != null
                ? "/co " + entry.subcommand() + (entry.placeholder() != null ? " " + entry.placeholder() : "")
                : null;

        int textY = y + 4;
        if (command != null) {
            // Clickable rows show the command in the accent colour; the rest back off to muted.
            int commandColour = actionable ? t.rich : t.muted;
            graphics.text(font, Component.literal(command), left, textY, commandColour);
            textY += font.lineHeight + 2;
        }

        // Under stripes every description uses the full text colour. Otherwise only actionable
        // rows do.
        int descColour = t.stripesRows() ? t.text : (actionable ? t.text : t.muted);
        float scale = theme().minorScale();
        Draw.scaledText(graphics, font, entry.describe(), left, textY, descColour, scale);

        if (actionable) {
            String action = entry.opensScreen()
                    ? Lang.str("cpg.commands.help.open_screen")
                    : Lang.str("cpg.commands.help.run_command");
            int hintWidth = Draw.scaledWidth(font, action, scale);
            // The action hint is right-aligned on the command's line.
            Draw.scaledText(graphics, font, action, left + contentWidth - hintWidth, y + 4, t.added, scale);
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

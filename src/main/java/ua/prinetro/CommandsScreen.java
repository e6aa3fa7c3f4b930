/*
 * Presents the everyday CoreProtect commands as one column of buttons that scrolls as a whole
 * inside a panel. Each entry pairs a language key with an action: some open a form screen with
 * this screen as its parent, the rest send a bare "co" command over the current connection and
 * post a notice. Entries that ask twice are tracked through the single armed key, and because init
 * builds the labels from it, every change to armed is followed by a rebuild. The mouse press, drag
 * and wheel go to the shared scroller first and reach the buttons only when it does not take them.
 */
package ua.prinetro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * A scrolling sheet of the everyday CoreProtect commands (help, status, reload, cancel, apply,
 * undo, …). Backing out returns to wherever it was opened from.
 *
 * <p>Undo and apply ask for a second, confirming click. The list scrolls as a whole, scrollbar and
 * drag included.
 */
public final class CommandsScreen extends Screen {

    /**
     * Read on every call, so theme changes show on the next paint.
     */
    private static Theme theme() {
        return Theme.now();
    }

    /**
     * One row takes ROW_HEIGHT plus ROW_GAP, 28 pixels, which is also the distance one wheel notch
     * scrolls.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int ROW_GAP = 4;
    private static final int BOTTOM_MARGIN = 6;
    private static final int DONE_HEIGHT = 20;
    private static final int PANEL_TOP = 4;

    /** Scale of the title text. */
    private static final float TITLE_SCALE = 1.45f;

    /**
     * The screen that onClose returns to; form screens opened from here get this screen as their
     * parent, so backing out of them comes back here.
     */
    private final Screen parent;
    private int left;
    private int contentWidth;
    private final WidgetScroller scroller = new WidgetScroller();

    /** The key of the command waiting for its confirming click, or {@code null}. */
    private String armed;

    public CommandsScreen(Screen parent) {
        super(Lang.tr("cpg.commands.title"));
        this.parent = parent;
    }

    /** One CoreProtect command button, with an optional confirm label. */
    private record Entry(String key, Runnable action, String confirmKey) {
        /**
         * Entries built with two arguments have no confirm key and run on the first click.
         */
        Entry(String key, Runnable action) {
            this(key, action, null);
        }

        boolean asksTwice() {
            return confirmKey != null;
        }
    }

    @Override
    protected void init() {
        // The column is at most 360 pixels wide and keeps 10 pixels free on each side of narrower
        // windows.
        contentWidth = Math.min(width - 20, 360);
        left = (width - contentWidth) / 2;

        // Rebuilt on every init; the array order is the top-to-bottom button order.
        Entry[] entries = {
                new Entry("cpg.commands.lookup", () -> Minecraft.getInstance().gui.setScreen(new LookupScreen(this))),
                new Entry("cpg.commands.inspect", () -> sendBare("inspect")),
                new Entry("cpg.commands.near", () -> sendBare("near")),
                new Entry("cpg.commands.rollback", () -> Minecraft.getInstance().gui.setScreen(new RollbackScreen(this))),
                new Entry("cpg.commands.restore", () -> Minecraft.getInstance().gui.setScreen(new RestoreScreen(this))),
                new Entry("cpg.commands.undo", () -> sendBare("undo"), "cpg.commands.undo.confirm"),
                new Entry("cpg.commands.apply", () -> sendBare("apply"), "cpg.commands.apply.confirm"),
                new Entry("cpg.commands.cancel", () -> sendBare("cancel")),
                new Entry("cpg.commands.purge", () -> Minecraft.getInstance().gui.setScreen(new PurgeScreen(this))),
                new Entry("cpg.commands.reload", () -> sendBare("reload")),
                new Entry("cpg.commands.status", () -> sendBare("status")),
                new Entry("cpg.commands.help", this::sendHelp),
        };

        int doneY = height - BOTTOM_MARGIN - DONE_HEIGHT;
        addRenderableWidget(ThemedButton.of(Lang.tr("cpg.settings.done"), b -> onClose(),
                width / 2 - 100, doneY, 200, DONE_HEIGHT));

        // The scrollbar runs just right of the rows.
        int listTop = PANEL_TOP + 44;
        // The list bottom is held at least one row below its top so a very short window still has
        // a viewport; the scrollbar goes 2 pixels right of the buttons. Reset comes before any row
        // is tracked, and apply runs once all are.
        scroller.reset(listTop, Math.max(listTop + ROW_HEIGHT, doneY - 4), left + contentWidth + 2);

        int y = listTop;
        for (Entry entry : entries) {
            // The armed entry shows its confirm label instead of its normal one until it is
            // pressed again or disarmed.
            boolean waiting = entry.key().equals(armed);
            ThemedButton button = ThemedButton.of(
                    Lang.tr(waiting ? entry.confirmKey() : entry.key()), b -> press(entry),
                    left, y, contentWidth, ROW_HEIGHT);
            // Each button's hint text comes from its key with ".hint" appended.
            button.setTooltip(Tooltip.create(Lang.tr(entry.key() + ".hint")));
            // addRenderableWidget hands back the same button, so it is registered and tracked in
            // one step.
            scroller.track(addRenderableWidget(button));
            y += ROW_HEIGHT + ROW_GAP;
        }
        scroller.apply();
    }

    /**
     * With nothing armed, a first undo click arms it and returns; a second undo click clears
     * armed, rebuilds, then sends undo. Clicking apply while undo is armed moves the arm to apply,
     * and clicking status disarms undo and sends status.
     */
    private void press(Entry entry) {
        // The first click on a two-step entry only arms it. Arming another entry moves the arm.
        // Any other press disarms, relabelling the armed button, and runs.
        if (entry.asksTwice() && !entry.key().equals(armed)) {
            armed = entry.key();
            rebuildWidgets();
            return;
        }
        if (armed != null) {
            armed = null;
            // The rebuild happens before the action runs, since the action may switch to another
            // screen.
            rebuildWidgets();
        }
        entry.action().run();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Short-circuits so a press on the scrollbar never also reaches a button underneath it.
        return scroller.pressed(event.x(), event.y()) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return scroller.dragged(event.y()) || super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The release is always passed on as well, so the buttons see it too.
        scroller.released();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The wheel step is one row with its gap, so each notch moves the list by exactly one
        // button.
        return scroller.wheel(mouseY, deltaY, ROW_HEIGHT + ROW_GAP) || super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /** Sends {@code /co help}. */
    private void sendHelp() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a connection nothing is sent.
        if (minecraft.getConnection() == null) return;
        // Let the mod know the help listing is coming before it is requested.
        CoreProtectGui.expectHelp();
        minecraft.getConnection().sendCommand("co help");
    }

    /**
     * Sends "co " plus the verb, registered as an expected result before sending, then confirms in
     * a notice; without a connection nothing is sent and no notice appears.
     */
    private void sendBare(String verb) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) return;

        String command = "co " + verb;
        CoreProtectGui.expectResult(command);
        minecraft.getConnection().sendCommand(command);
        CoreProtectGui.notice(Lang.str("cpg.commands.sent", "/" + command));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractBackground(graphics, mouseX, mouseY, partialTicks);

        int panelLeft = left - 10;
        int panelRight = left + contentWidth + 10;
        // Themes that stripe rows get a flat panel and skip the rounded frame below.
        if (theme().stripesRows()) {
            graphics.fill(panelLeft, PANEL_TOP, panelRight, height - PANEL_TOP, theme().panel);
            return;
        }

        int radius = theme().radius();
        // A translucent black shape one pixel larger on every side, drawn first, shows as an
        // outline behind the rounded panel.
        Draw.rounded(graphics, panelLeft - 1, PANEL_TOP - 1, panelRight + 1, height - PANEL_TOP + 1, radius + 1, 0x70000000);
        Draw.rounded(graphics, panelLeft, PANEL_TOP, panelRight, height - PANEL_TOP, radius, theme().panel);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);

        String title = getTitle().getString();
        // Centred by starting half its scaled width left of the middle of the screen.
        Draw.scaledText(graphics, font, title, width / 2f - Draw.scaledWidth(font, title, TITLE_SCALE) / 2f, 8, theme().text, TITLE_SCALE);
        String summary = Lang.str("cpg.commands.summary");
        float scale = theme().minorScale();
        Draw.scaledText(graphics, font, summary, width / 2f - Draw.scaledWidth(font, summary, scale) / 2f, 28, theme().muted, scale);

        // The scrollbar is painted after the buttons and text, so it sits on top of them.
        scroller.paint(graphics, mouseX, mouseY);
    }

    @Override
    public void onClose() {
        // Returns to the opening screen rather than closing the GUI entirely.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}

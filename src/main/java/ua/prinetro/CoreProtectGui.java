package ua.prinetro;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point. Listens to system chat messages, detects CoreProtect output, buffers it
 * into an {@link Lookup}, and opens {@link CoProtScreen}.
 */
@Mod("coreprotectgui")
public final class CoreProtectGui {
    public static final String MOD_ID = "coreprotectgui";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Set to true (via -Dcpg.debug=true) to log how each line of CoreProtect output is
     * parsed. All raw lines are always captured for the "raw" fallback view; this only
     * controls the extra diagnostic log output.
     */
    private static final boolean DEBUG = Boolean.getBoolean("cpg.debug");

    /**
     * A capture that has received no output for this many ticks is treated as finished.
     */
    private static final int CAPTURE_TIMEOUT_TICKS = 60;

    /**
     * How long after a capture finishes that repeated rows or footers are treated as a
     * reprint of it and hidden from chat.
     */
    private static final long DUPLICATE_WINDOW_MILLIS = 15_000;

    /**
     * Matches a CoreProtect timestamp, with or without a trailing token after it.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(\\s+\\S+)?");
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    /** Arrows CoreProtect uses for its clickable prev/next page links. */
    private static final String[] FORWARD_ARROWS = {"\u25B6", "\u25BA", "\u25B8", "\u00BB", "\u2192"};
    private static final String[] BACK_ARROWS = {"\u25C0", "\u25C4", "\u25C2", "\u00AB", "\u2190"};
    /** Ticks to keep a capture open after the "------" footer, for late status lines. */
    private static final int FOOTER_GRACE_TICKS = 6;
    private static Lookup capturing;
    private static Lookup lastFinished;
    private static int idleTicks;
    private static int graceTicks;

    /** When the last capture finished, in wall-clock time, for duplicate detection. */
    private static long lastFinishedAt;
    /** Marks the next CoreProtect header as the start of help output. */
    static void expectHelp() {
        expectingHelp = true;
    }
    private static boolean expectingHelp;
    private static List<String> helpLines;
    private static int helpIdleTicks;
    private static final int HELP_TIMEOUT_TICKS = 20;
    private static final int RESULT_WAIT_TICKS = 200;
    private static int expectingResultTicks;
    private static String expectedCommand = "";
    private static List<String> replyLines;
    private static int replyIdleTicks;
    private static final int REPLY_QUIET_TICKS = 40;
    private static KeyMapping openKey;
    private static KeyMapping inspectKey;

    /** Opens the plugin's command reply as its own screen; see {@link CommandReplyScreen}. */
    static void expectResult(String command) {
        expectingResultTicks = RESULT_WAIT_TICKS;
        // A null command is kept as "" so the reply screen always has a string.
        expectedCommand = command == null ? "" : command;
        replyLines = null;
        replyIdleTicks = 0;
    }
    private static KeyMapping nearKey;
    /** Pages kept for the last finished lookup. */
    private static PageSet pages;
    private static KeyMapping commandsKey;
    private static KeyMapping lookupKey;
    private static KeyMapping rollbackKey;
    private static KeyMapping restoreKey;
    private static KeyMapping purgeKey;
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "main"));

    /**
     * Registers the mod's listeners and its config screen.
     *
     * @param modBus      the mod event bus
     * @param container   this mod's container
     */
    public CoreProtectGui(IEventBus modBus, ModContainer container) {
        modBus.addListener(CoreProtectGui::registerKeys);
        NeoForge.EVENT_BUS.addListener(CoreProtectGui::onSystemMessage);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> tick());
        NeoForge.EVENT_BUS.addListener(GameShuttingDownEvent.class, event -> HistoryStore.saveBeforeExit());
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (modContainer, parent) -> new ConfigScreen(parent));
    }

    private static void onSystemMessage(ClientChatReceivedEvent.System event) {
        if (!onGameMessage(event.getMessage(), event.isOverlay())) {
            // Cancelling the event is what hides the line from chat.
            event.setCanceled(true);
        }
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        openKey = new KeyMapping("key.cpg.open", InputConstants.Type.KEYBOARD, 14, CATEGORY);
        event.register(openKey);
        inspectKey = unbound(event, "key.cpg.inspect");
        nearKey = unbound(event, "key.cpg.near");
        commandsKey = unbound(event, "key.cpg.commands");
        lookupKey = unbound(event, "key.cpg.lookup");
        rollbackKey = unbound(event, "key.cpg.rollback");
        restoreKey = unbound(event, "key.cpg.restore");
        purgeKey = unbound(event, "key.cpg.purge");
        Highlights.register();
    }

    /** An unbound binding: present in the controls screen, costs nothing until set. */
    private static KeyMapping unbound(RegisterKeyMappingsEvent event, String translationKey) {
        KeyMapping key = new KeyMapping(
                translationKey, InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), CATEGORY);
        event.register(key);
        return key;
    }

    /**
     * The return value decides chat visibility: true leaves the line in chat, false hides it.
     * Order matters: pending help output takes every line first, then a help header, then a lookup
     * header, then lines of an open capture, and only then status lines and reprints.
     */
    private static boolean onGameMessage(Component message, boolean overlay) {
        if (overlay) {
            return true;
        }
        String cleaned = CoProtParser.clean(message.getString());
        // Lines that clean to nothing are left in chat and never touch capture state.
        if (cleaned.isEmpty()) {
            return true;
        }
        boolean suppress = Config.get().suppressChat;
        // While help output is being collected, every non-empty line goes to it, headers included,
        // until twenty quiet ticks end it in tick().
        if (helpLines != null) {
            debug(message, cleaned);
            helpLines.add(cleaned);
            helpIdleTicks = 0;
            return !suppress;
        }
        // The help flag is used up only by a header. Non-header lines leave it set.
        if (expectingHelp && CoProtParser.parseHeader(cleaned) != null) {
            debug(message, cleaned);
            expectingHelp = false;
            helpLines = new ArrayList<>();
            helpLines.add(cleaned);
            helpIdleTicks = 0;
            return !suppress;
        }
        CoProtParser.Header header = CoProtParser.parseHeader(cleaned);
        if (header != null) {
            debug(message, cleaned);
            // A fresh query supersedes a capture that never got its footer.
            if (capturing != null) {
                finish();
            }
            capturing = new Lookup(header);
            capturing.addRaw(cleaned, true);
            idleTicks = 0;
            graceTicks = 0;
            openLiveFor(capturing);
            return !suppress;
        }
        if (capturing != null) {
            CoProtParser.Page page = CoProtParser.parsePage(cleaned);
            if (page == null && hasPageLinks(message)) {
                // A bare page count only counts as a page line when the message
                // carries page links.
                page = CoProtParser.parsePageNumbers(cleaned);
            }
            // A page line is the last line of a page, so it ends the capture at once instead of
            // waiting for the timeout.
            if (page != null) {
                debug(message, cleaned);
                capturing.addRaw(cleaned, true);
                capturing.setPage(page.current(), page.total());
                collectPageCommands(message, capturing, page.current());
                finish();
                return !suppress;
            }
            CoProtParser.Location location = CoProtParser.parseLocation(cleaned);
            if (location != null) {
                debug(message, cleaned);
                capturing.addRaw(cleaned, true);
                // The location line's click command, if any, is attached with it.
                capturing.attachLocation(location, runCommandOf(message));
                idleTicks = 0;
                return !suppress;
            }
            LogEntry entry = CoProtParser.parseEntry(cleaned);
            if (entry != null) {
                debug(message, cleaned);
                capturing.addRaw(cleaned, true);
                Row row = new Row(entry, detailOf(message), exactTimeOf(message), itemInfoOf(message));
                capturing.add(row);
                idleTicks = 0;
                // A live query's window is already on screen: feed it directly.
                if (Minecraft.getInstance().gui.screen() instanceof CoProtScreen screen
                        && screen.isLive(capturing)) {
                    screen.pushLiveRow(row);
                }
                return !suppress;
            }
            if (CoProtParser.isFooter(cleaned)) {
                capturing.addRaw(cleaned, true);
                // After the footer the capture stays open for the grace ticks. While they run, the
                // idle timeout is paused, so a footer always ends the capture six ticks later
                // unless a page line or status line ends it sooner.
                graceTicks = FOOTER_GRACE_TICKS;
                idleTicks = 0;
                return !suppress;
            }
            if (!CoProtParser.isStatusLine(cleaned)) {
                // A row shape the line grammar does not know is read from the
                // message's styling instead.
                LogEntry shaped = Structure.read(runsOf(message), REGISTRY);
                if (shaped != null) {
                    debug(message, cleaned);
                    capturing.addRaw(cleaned, true);
                    Row row = new Row(shaped, detailOf(message), exactTimeOf(message), itemInfoOf(message));
                    capturing.add(row);
                    idleTicks = 0;
                    if (Minecraft.getInstance().gui.screen() instanceof CoProtScreen screen
                            && screen.isLive(capturing)) {
                        screen.pushLiveRow(row);
                    }
                    return !suppress;
                }
                // A line that neither grammar reads is kept as unparsed raw text and always left
                // in chat, even when chat suppression is on. It does not reset the idle timer.
                debug(message, cleaned);
                capturing.addRaw(cleaned, false);
                return true;
            }
            // A status line ends the capture and is then handled as below.
            capturing.addRaw(cleaned, true);
            finish();
        }
        if (CoProtParser.isStatusLine(cleaned)) {
            // While a command result is awaited, status lines are collected for the reply screen
            // and hidden from chat, whatever the translate setting is.
            if (expectingResultTicks > 0) {
                collectReply(Names.status(cleaned));
                return false;
            }
            if (!Config.get().translateStatusLines) {
                return true;
            }
            showStatus(cleaned);
            return false;
        }
        // Entries and footers arriving within fifteen seconds of a finished capture are hidden as
        // a reprint. Any other line is left in chat.
        if (isDuplicateReprint(cleaned)) {
            return false;
        }
        return true;
    }

    private static void debug(Component message, String cleaned) {
        if (DEBUG) {
            LOGGER.info("[CPG] {}\n    raw component: {}", cleaned, message);
        }
    }

    /** The item from the message's first non-empty item hover, or null. */
    private static ItemStack detailOf(Component message) {
        ItemStack[] found = new ItemStack[1];
        message.visit((style, text) -> {
            if (found[0] == null) {
                HoverEvent hover = style.getHoverEvent();
                if (hover instanceof HoverEvent.ShowItem show) {
                    ItemStack stack = show.item().create();
                    if (!stack.isEmpty()) {
                        found[0] = stack;
                    }
                }
            }
            // Returning empty keeps the visit going over every part. The one-element array holds
            // the result, because the lambda cannot assign a local.
            return Optional.empty();
        }, Style.EMPTY);
        return found[0];
    }

    /** The full timestamp found in the message's hover text, or null. */
    private static String exactTimeOf(Component message) {
        String[] found = new String[1];
        message.visit((style, text) -> {
            if (found[0] == null) {
                HoverEvent hover = style.getHoverEvent();
                if (hover instanceof HoverEvent.ShowText show) {
                    Matcher matcher = TIMESTAMP.matcher(show.value().getString());
                    if (matcher.find()) {
                        found[0] = matcher.group().strip();
                    }
                }
            }
            return Optional.empty();
        }, Style.EMPTY);
        return found[0];
    }

    /**
     * The first non-blank hover text that is not a timestamp, or null.
     */
    private static Component itemInfoOf(Component message) {
        Component[] found = new Component[1];
        message.visit((style, text) -> {
            if (found[0] == null) {
                HoverEvent hover = style.getHoverEvent();
                if (hover instanceof HoverEvent.ShowText show) {
                    String value = show.value().getString();
                    // A text hover that contains a timestamp anywhere is left to exactTimeOf, so
                    // the same hover is never used as both.
                    if (!value.isBlank() && !TIMESTAMP.matcher(value).find()) {
                        found[0] = show.value();
                    }
                }
            }
            return Optional.empty();
        }, Style.EMPTY);
        return found[0];
    }

    /**
     * Whether the message carries runnable page links - the only thing that makes
     * a "(n/total)" count mean CoreProtect's pages rather than something else.
     */
    private static boolean hasPageLinks(Component message) {
        boolean[] found = new boolean[1];
        message.visit((style, text) -> {
            if (!found[0] && style.getClickEvent() instanceof ClickEvent.RunCommand) {
                String label = text.strip();
                // matches() requires the whole label to be digits here, unlike soleNumber, which
                // only needs a single number.
                if (DIGITS.matcher(label).matches()
                        || containsAny(label, FORWARD_ARROWS) || containsAny(label, BACK_ARROWS)) {
                    found[0] = true;
                }
            }
            return Optional.empty();
        }, Style.EMPTY);
        return found[0];
    }
    private static final Structure.Registry REGISTRY = new Structure.Registry() {
        @Override public boolean isEntity(String id) { return Names.isEntity(id); }
        @Override public boolean isKnown(String id) { return Names.isKnown(id); }
    };

    /** How often to read the tab list's heads and save skins and history. */
    private static final int SKIN_SWEEP_TICKS = 200;
    private static int skinTicks;

    private static final long SLOW_THRESHOLD_MS = 20;

    private static String lastFinishedServer;

    /**
     * Runs of one message, with the colour each was styled to.
     */
    private static List<Structure.Run> runsOf(Component message) {
        List<Structure.Run> runs = new ArrayList<>();
        message.visit((style, text) -> {
            TextColor colour = style.getColor();
            // -1 marks text with no explicit colour.
            int rgb = colour == null ? -1 : colour.getValue();
            // Text with legacy section-sign colour codes is split into its own runs.
            if (text.indexOf('\u00A7') < 0) {
                runs.add(new Structure.Run(text, rgb));
            } else {
                Structure.splitLegacy(runs, text, rgb);
            }
            return Optional.empty();
        }, Style.EMPTY);
        return runs;
    }

    /**
     * The first run-command click action in the message, or null.
     */
    private static String runCommandOf(Component message) {
        String[] found = new String[1];
        message.visit((style, text) -> {
            if (found[0] == null) {
                ClickEvent click = style.getClickEvent();
                if (click instanceof ClickEvent.RunCommand run) {
                    found[0] = run.command();
                }
            }
            return Optional.empty();
        }, Style.EMPTY);
        return found[0];
    }

    /** Whether this looks like a re-print of the capture that just finished. */
    private static boolean isDuplicateReprint(String cleaned) {
        if (System.currentTimeMillis() - lastFinishedAt > DUPLICATE_WINDOW_MILLIS) {
            return false;
        }
        return CoProtParser.parseEntry(cleaned) != null || CoProtParser.isFooter(cleaned);
    }

    /**
     * Collects each clickable page link on {@code message} as a command for its page, by
     * arrow for prev/next or by number, and stores it in {@code lookup}.
     */
    private static void collectPageCommands(Component message, Lookup lookup, int currentPage) {
        message.visit((style, text) -> {
            ClickEvent click = style.getClickEvent();
            if (click instanceof ClickEvent.RunCommand run) {
                String label = text.strip();
                if (containsAny(label, FORWARD_ARROWS)) {
                    // A forward arrow always maps to the page after the current one and a back
                    // arrow to the page before. If several links point at the same page, the last
                    // one visited wins.
                    lookup.pageCommands().put(currentPage + 1, run.command());
                } else if (containsAny(label, BACK_ARROWS)) {
                    lookup.pageCommands().put(currentPage - 1, run.command());
                } else {
                    // A label such as "3" maps to page 3. A label like "2/5" has two numbers and
                    // is skipped.
                    Integer page = soleNumber(label);
                    if (page != null) {
                        lookup.pageCommands().put(page, run.command());
                    }
                }
            }
            return Optional.empty();
        }, Style.EMPTY);
    }

    private static boolean containsAny(String text, String[] needles) {
        for (String needle : needles) {
            if (text.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the link's page number when its visible text is exactly one integer. */
    private static Integer soleNumber(String label) {
        // Uses find, not matches, so the number may sit among other text. "p7" gives 7, "1 2"
        // gives null. A digit run too large for an int also gives null.
        Matcher matcher = DIGITS.matcher(label);
        if (!matcher.find()) {
            return null;
        }
        String first = matcher.group();
        if (matcher.find()) {
            return null;
        }
        try {
            return Integer.valueOf(first);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Reads every head the tab list is holding and writes anything new to disk. */
    private static void sweepSkins(Minecraft minecraft) {
        // Without a connection there is no tab list to read, and nothing is saved this sweep.
        if (minecraft.getConnection() == null) {
            return;
        }
        for (PlayerInfo info : minecraft.getConnection().getListedOnlinePlayers()) {
            SkinCache.remember(info.getProfile());
        }
        SkinCache.saveIfDirty();
        HistoryStore.save();
    }

    private static void tick() {
        Notices.tick();
        RadiusPreview.tick();
        // Runs first, so a result from a previous server is gone before any key can reopen it.
        forgetAnotherServersResult();
        Minecraft minecraft = Minecraft.getInstance();
        // Sweep the tab list only every so often, so file writes stay rare.
        if (++skinTicks >= SKIN_SWEEP_TICKS) {
            skinTicks = 0;
            sweepSkins(minecraft);
        }
        // An open result window ticks every tick.
        if (minecraft.gui.screen() instanceof CoProtScreen screen) {
            screen.clientTick();
        }
        // Each queued press without data posts its own notice. The window opens only when no
        // screen is shown.
        while (openKey != null && openKey.consumeClick()) {
            if (minecraft.gui.screen() == null) {
                if (lastFinished == null) {
                    notice(Lang.str("cpg.chat.no_data"));
                    continue;
                }
                minecraft.gui.setScreen(new CoProtScreen(lastFinished));
            }
        }
        while (inspectKey != null && inspectKey.consumeClick()) {
            runCommand(minecraft, "co inspect");
        }
        while (nearKey != null && nearKey.consumeClick()) {
            runCommand(minecraft, "co near");
        }
        openWindow(minecraft, commandsKey, () -> new CommandsScreen(null));
        openWindow(minecraft, lookupKey, () -> new LookupScreen(null));
        openWindow(minecraft, rollbackKey, () -> new RollbackScreen(null));
        openWindow(minecraft, restoreKey, () -> new RestoreScreen(null));
        openWindow(minecraft, purgeKey, () -> new PurgeScreen(null));
        if (expectingResultTicks > 0) {
            expectingResultTicks--;
        }
        // The reply opens on the 41st tick after its last line, because the counter must exceed
        // the limit.
        if (replyLines != null && ++replyIdleTicks > REPLY_QUIET_TICKS) {
            showReply();
        }
        if (helpLines != null && ++helpIdleTicks > HELP_TIMEOUT_TICKS) {
            finishHelp();
        }
        if (capturing == null) {
            return;
        }
        // After the footer, keep the capture open a few ticks for status lines like
        // "[X] results (time limit) ..." that arrive just after it.
        if (graceTicks > 0) {
            // A footer's six grace ticks end the capture on the sixth tick after it, whatever the
            // idle count is.
            if (--graceTicks == 0) {
                finish();
            }
            return;
        }
        // A capture with no output finishes on the 61st quiet tick.
        if (++idleTicks > CAPTURE_TIMEOUT_TICKS) {
            finish();
        }
    }

    /** Opens a subwindow once for a key, without stacking on an open screen. */
    private static void openWindow(Minecraft minecraft, KeyMapping key,
            Supplier<Screen> window) {
        if (key == null) {
            return;
        }
        boolean pressed = false;
        // All queued clicks are drained, so several presses in one tick open only one window.
        while (key.consumeClick()) {
            pressed = true;
        }
        if (pressed && minecraft.gui.screen() == null) {
            minecraft.gui.setScreen(window.get());
        }
    }

    private static void finishHelp() {
        List<String> lines = helpLines;
        helpLines = null;
        helpIdleTicks = 0;
        if (lines == null || lines.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // The current screen is passed in as the parent of the help screen.
        minecraft.gui.setScreen(new HelpResultScreen(minecraft.gui.screen(), HelpEntry.parse(lines)));
    }

    private static void openLiveFor(Lookup lookup) {
        // asked is true only when expectResult was called within the last 200 ticks. Opening a
        // lookup uses up that expectation and drops any reply lines gathered so far.
        boolean asked = expectingResultTicks > 0;
        expectingResultTicks = 0;
        if (asked) {
            replyLines = null;
            replyIdleTicks = 0;
        }
        if (!asked && !Config.get().autoOpen) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // An open result window takes the new lookup only while it is idle. Otherwise the capture
        // still runs and finish() applies it. A window replaces another screen only when the
        // command was asked for.
        if (minecraft.gui.screen() instanceof CoProtScreen screen) {
            if (screen.isIdle()) {
                screen.beginLive(lookup);
            }
        } else if (minecraft.gui.screen() == null || asked) {
            minecraft.gui.setScreen(new CoProtScreen(lookup));
        }
    }

    private static void finish() {
        // State is cleared before any early return, so a later header or tick never sees this
        // capture again. lastFinished is set even for empty or unreadable results.
        Lookup finished = capturing;
        capturing = null;
        idleTicks = 0;
        graceTicks = 0;
        if (finished == null) {
            return;
        }
        lastFinished = finished;
        lastFinishedServer = currentServer();
        lastFinishedAt = System.currentTimeMillis();
        long rememberStart = System.nanoTime();
        // Merged first, so a live query's window shows only what is actually new.
        int remembered = HistoryStore.remember(finished);
        long rememberMs = elapsedMs(rememberStart);
        if (remembered > 0) {
            finished.setNewRows(remembered);
        } else if (HistoryStore.allKnown(finished)) {
            finished.setNewRows(0);
        }
        Minecraft minecraft = Minecraft.getInstance();
        // A live window for this capture is already on screen: end it there.
        if (minecraft.gui.screen() instanceof CoProtScreen live && live.isLive(finished)) {
            if (finished.looksUnreadable()) {
                notice(Lang.str("cpg.chat.unreadable"));
                live.showRawBecauseUnreadable();
            }
            live.endLive(finished);
            return;
        }
        // Any other result window gets the finished page applied in place instead of a new window
        // opening.
        if (minecraft.gui.screen() instanceof CoProtScreen screen) {
            long t = System.nanoTime();
            screen.applyLookup(finished);
            logIfSlow("apply page", rememberMs, t, finished.rows().size());
            return;
        }
        // Unreadable output still opens, in the raw view.
        if (finished.looksUnreadable()) {
            notice(Lang.str("cpg.chat.unreadable"));
            if (minecraft.gui.screen() == null && Config.get().autoOpen) {
                long t = System.nanoTime();
                minecraft.gui.setScreen(new CoProtScreen(finished, ViewMode.RAW));
                logIfSlow("open window (raw)", rememberMs, t, finished.rows().size());
            }
            return;
        }
        if (finished.isEmpty()) {
            Notices.queue(Lang.str("cpg.chat.nothing"));
            return;
        }
        if (minecraft.gui.screen() == null && Config.get().autoOpen) {
            long t = System.nanoTime();
            minecraft.gui.setScreen(new CoProtScreen(finished));
            logIfSlow("open window", rememberMs, t, finished.rows().size());
        } else {
            Notices.queue(Lang.str("cpg.chat.found", finished.rows().size()));
        }
    }

    private static long elapsedMs(long startNanos) {
        // Integer division truncates, so 19.9 ms reports as 19 ms.
        return (System.nanoTime() - startNanos) / 1_000_000;
    }

    private static void logIfSlow(String what, long rememberMs, long screenStartNanos, int rows) {
        long screenMs = elapsedMs(screenStartNanos);
        // Warns when the history merge and screen build together take 20 ms or more.
        if (rememberMs + screenMs >= SLOW_THRESHOLD_MS) {
            LOGGER.warn("[CPG] {} took {}ms (history save {}ms, screen build {}ms, {} rows this page, {} rows remembered total)",
                    what, rememberMs + screenMs, rememberMs, screenMs, rows, HistoryStore.get().size());
        }
    }

    private static void collectReply(String text) {
        Minecraft minecraft = Minecraft.getInstance();
        // With the reply screen already open, lines go straight to it. They are not buffered and
        // the quiet timer is not reset.
        if (minecraft.gui.screen() instanceof CommandReplyScreen reply) {
            reply.add(text);
            return;
        }
        if (replyLines == null) {
            replyLines = new ArrayList<>();
        }
        replyLines.add(text);
        replyIdleTicks = 0;
    }

    private static void showReply() {
        List<String> lines = replyLines;
        replyLines = null;
        replyIdleTicks = 0;
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // The title is the last command passed to expectResult, which may be "".
        Minecraft.getInstance().gui.setScreen(new CommandReplyScreen(expectedCommand, lines));
    }

    private static void showStatus(String cleaned) {
        Notices.queue(Names.status(cleaned));
    }

    public static Lookup lastFinished() {
        return lastFinished;
    }

    /**
     * The last result belongs to the server it came from; it is dropped once the
     * player is on a different server.
     */
    private static void forgetAnotherServersResult() {
        String server = currentServer();
        // currentServer() is null when there is no current server data, so leaving a server also
        // counts as a change. Nothing is dropped while no result is kept. An in-progress capture
        // is dropped along with it.
        if (lastFinished == null || Objects.equals(server, lastFinishedServer)) {
            return;
        }
        lastFinished = null;
        lastFinishedServer = null;
        pages = null;
        capturing = null;
    }

    public static PageSet pages() {
        return pages;
    }

    public static void keepPages(PageSet set) {
        pages = set;
    }

    public static String currentServer() {
        ServerData data = Minecraft.getInstance().getCurrentServer();
        return data == null ? null : data.ip;
    }

    /** When results are not kept in memory, nothing is kept once the window is gone. */
    public static void releaseIfNotRetaining() {
        // With keepInMemory on, this does nothing.
        if (!Config.get().keepInMemory) {
            lastFinished = null;
            lastFinishedServer = null;
            pages = null;
            HistoryStore.forget();
        }
    }

    public static void notice(String message) {
        Notices.now(message);
    }

    private static void runCommand(Minecraft minecraft, String command) {
        // Commands are sent without a leading slash and dropped when not in a world.
        if (minecraft.getConnection() == null || minecraft.player == null) {
            return;
        }
        minecraft.getConnection().sendCommand(command);
    }
}

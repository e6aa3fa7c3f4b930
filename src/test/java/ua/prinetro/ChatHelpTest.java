/*
 * Checks that a plugin help listing in chat turns into HelpResultScreen, and how HelpEntry reads
 * its lines. The first test asks for help from the commands screen, waits for the help screen to
 * replace it, then clicks rows by their position. The second announces the help with expectHelp
 * and checks that a list too long for its area draws a scrollbar. The third feeds lines straight
 * to HelpEntry.parse.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;

/** Help output opens as the help screen, whose rows open forms or send commands. */
class ChatHelpTest {
    /** A help row's middle: rows are 34 pixels from y 40, in a 440-wide column. */
    private static void clickRow(int index) {
        // For index 2 this is 40 + 68 + 12 = 120, so the press and the release both land at (320,
        // 120).
        int y = 40 + 34 * index + 12;
        Game.run("click 320 " + y, "release 320 " + y);
    }

    @Test
    void helpOutputOpensTheHelpScreenWhoseRowsAct() {
        Game.MC.gui.setScreen(new CommandsScreen(null));
        // The commands list is scrolled twice before Plugin help is clicked, as in ChatKeysTest.
        Game.run("scroll 320 200 -1", "scroll 320 200 -1");
        Game.click("Plugin help");
        assertEquals("co help", Game.sent().getLast());
        Game.run("chat ----- " + Config.get().headerKeyword + " Help -----",
                "chat /co help - Display a list of commands.",
                "chat /co lookup <params> - Lookup block data.",
                "chat /co reload - Reload the configuration file.",
                "chat -----");
        // The help screen takes over only on the 21st tick after the footer. At 20 ticks the
        // commands screen is still up.
        Game.ticks(20);
        assertInstanceOf(CommandsScreen.class, Game.screen());
        Game.ticks(1);
        assertInstanceOf(HelpResultScreen.class, Game.screen());
        // The lookup row shows the mod's own description rather than the plugin's "Lookup block
        // data.", and no "/co" line is left in chat.
        assertTrue(Game.texts().containsAll(List.of("/co help", "/co lookup <params>", "/co reload",
                "Search the log by time, user, action, blocks and radius")), Game.texts().toString());
        assertFalse(Game.chat().stream().anyMatch(line -> line.startsWith("/co")));
        int sent = Game.sent().size();
        // Row 0 is /co help; clicking it sends nothing.
        clickRow(0);
        assertEquals(sent, Game.sent().size());
        // Row 2, reload, sends its command. Row 1, lookup, opens the lookup form instead.
        clickRow(2);
        assertEquals("co reload", Game.sent().getLast());
        clickRow(1);
        assertInstanceOf(LookupScreen.class, Game.screen());
        // Key 41 leads back to CommandsScreen, the screen the help was opened over.
        Game.run("press 41");
        assertInstanceOf(CommandsScreen.class, Game.screen());
    }

    @Test
    void aHelpListLongerThanItsAreaShowsItsBar() {
        Game.MC.gui.setScreen(null);
        // The help is announced with expectHelp here instead of being asked for from the commands
        // screen.
        CoreProtectGui.expectHelp();
        Game.run("chat ----- " + Config.get().headerKeyword + " Help -----");
        for (int i = 1; i <= 12; i++) {
            Game.run("chat /co cmd" + i + " - Command " + i + ".");
        }
        // Twelve command rows and no footer, and after 22 ticks the help screen is open.
        Game.ticks(22);
        assertInstanceOf(HelpResultScreen.class, Game.screen());
        // The thumb, 3 px wide at the right edge of the 440-wide column.
        assertTrue(Game.MC.gui.frame(0, 0).record().stream().anyMatch(d -> d instanceof GuiGraphicsExtractor.Fill f
                && f.x0() == 534 && f.x1() == 537 && f.colour() == 0x66FFFFFF));
    }

    @Test
    void parseKeepsCommandRowsAndProseAndDropsFrames() {
        String header = "----- " + Config.get().headerKeyword + " Help -----";
        // The header, the blank line and the footer are dropped. The command is lowercased, the
        // arguments and trimmed description are split out, and the untouched line is kept last.
        // "Available Commands:" and the "/co x" line are kept only as prose, with null command and
        // arguments.
        List<HelpEntry> entries = HelpEntry.parse(List.of(header, "  /co PURGE <time> - Delete old data. ", "",
                "Available Commands:", "/co x <a> <b> - two places", "/co status - Plugin status.", "-----"));
        assertEquals(List.of(
                new HelpEntry("purge", "<time>", "Delete old data.", "  /co PURGE <time> - Delete old data. "),
                new HelpEntry(null, null, "Available Commands:", "Available Commands:"),
                new HelpEntry(null, null, "/co x <a> <b> - two places", "/co x <a> <b> - two places"),
                new HelpEntry("status", null, "Plugin status.", "/co status - Plugin status.")), entries);
        // Only purge opens a screen and only status runs bare. describe gives the mod's wording
        // for those two and the plain text for the rest.
        assertEquals(List.of(true, false, false, false), entries.stream().map(HelpEntry::opensScreen).toList());
        assertEquals(List.of(false, false, false, true), entries.stream().map(HelpEntry::runsBare).toList());
        assertEquals(List.of("Delete log data older than a given age", "Available Commands:",
                "/co x <a> <b> - two places", "Show the plugin's version and status"),
                entries.stream().map(HelpEntry::describe).toList());
        // A command the mod has no wording for ("near") describes itself with the plugin's text
        // and neither opens a screen nor runs bare.
        HelpEntry other = HelpEntry.parse(List.of("/co near - Look nearby.")).getFirst();
        assertEquals("Look nearby.", other.describe());
        assertFalse(other.opensScreen() || other.runsBare());
    }
}

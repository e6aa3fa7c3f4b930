/*
 * Checks the open key, the keys that send bare commands, and the commands sheet, using Game's
 * simulated keys and clicks and looking at the screen opened and the commands sent. Each test
 * starts with one tick and no screen, key presses a name and then ticks once, and sentSince slices
 * off the commands sent after a marked index.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The open key, the bare-command keys and the commands sheet. */
class ChatKeysTest {
    /**
     * The chat message expected when the open key finds no last result.
     */
    private static final String NO_DATA = "No results yet. Run a /co lookup or use the inspector first.";

    @BeforeEach
    void noScreen() {
        Game.ticks(1);
        Game.MC.gui.setScreen(null);
    }

    private static void key(String name) {
        Game.run("key " + name);
        Game.ticks(1);
    }

    private static List<String> sentSince(int from) {
        return Game.sent().subList(from, Game.sent().size());
    }

    @Test
    void openKeyReopensTheLastResultUntilTheServerChanges() {
        // A full lookup on localhost leaves a last result for the open key to reopen.
        Game.run("server localhost", "chat ----- Lookup Results ----- (x2/y2/z2)",
                "chat 1.00/w ago - Zed broke ice.", "chat Page 1/1");
        Lookup last = CoreProtectGui.lastFinished();
        Game.MC.gui.setScreen(null);
        key("key.cpg.open");
        assertSame(last, assertInstanceOf(CoProtScreen.class, Game.screen()).lookup());
        Game.MC.gui.setScreen(null);
        // Switching server forgets the last result, so the open key opens nothing and posts
        // NO_DATA in chat instead.
        Game.run("server play.example.org");
        int lines = Game.chat().size();
        key("key.cpg.open");
        assertNull(Game.screen());
        assertNull(CoreProtectGui.lastFinished());
        // Colour codes and status prefix 1 are stripped from the new chat lines before they are
        // compared with NO_DATA.
        assertEquals(List.of(NO_DATA), Game.chat().subList(lines, Game.chat().size()).stream()
                .map(line -> line.replaceAll("§.", "").replace(Config.get().statusPrefixes.get(1), "")).toList());
        // Goes back to localhost so the server matches what the first step of this test set.
        Game.run("server localhost");
    }

    @Test
    void inspectAndNearKeysSendBareCommands() {
        int from = Game.sent().size();
        key("key.cpg.inspect");
        key("key.cpg.near");
        assertEquals(List.of("co inspect", "co near"), sentSince(from));
        assertNull(Game.screen());
    }

    @Test
    void theCommandsSheetSendsAndAsksTwiceForUndoAndApply() {
        key("key.cpg.commands");
        assertInstanceOf(CommandsScreen.class, Game.screen());
        int from = Game.sent().size();
        // Undo and apply each take two clicks, and the first only relabels the button. Arming
        // apply puts undo back, since undo is then found and clicked under its first label.
        Game.click("Undo last rollback (/co undo)");
        Game.click("Apply preview (/co apply)");
        assertEquals(List.of(), sentSince(from));
        Game.click("Click again to apply");
        Game.widget("Apply preview (/co apply)");
        Game.click("Undo last rollback (/co undo)");
        // Clicking Inspector between the two undo clicks disarms undo again. The next Undo click
        // only re-arms it, and the "Click again to undo" click is what sends.
        Game.click("Inspector (/co inspect)");
        Game.click("Undo last rollback (/co undo)");
        Game.click("Click again to undo");
        Game.widget("Undo last rollback (/co undo)");
        Game.click("Nearby (/co near)");
        Game.click("Cancel preview (/co cancel)");
        // The sheet is scrolled down before the lower buttons are clicked.
        Game.run("scroll 320 200 -1", "scroll 320 200 -1");
        Game.click("Reload plugin (/co reload)");
        Game.click("Plugin status (/co status)");
        Game.click("Plugin help");
        assertEquals(List.of("co apply", "co inspect", "co undo", "co near", "co cancel", "co reload", "co status",
                "co help"), sentSince(from));
    }
}

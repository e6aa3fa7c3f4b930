/*
 * Checks the reply window that opens with the plugin's status lines after a command sent by the
 * mod. Each test first lets 250 ticks pass, so nothing a test before was waiting for is still
 * pending, and starts from the commands screen.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The status lines answering a command the mod sent open in the reply window. */
class ChatReplyTest {
    @BeforeEach
    void fresh() {
        // Whatever a test before was waiting for has lapsed.
        Game.ticks(250);
        Game.MC.gui.setScreen(new CommandsScreen(null));
    }

    @Test
    void theAnswerToASentCommandOpensTheReplyWindow() {
        String prefix = Config.get().statusPrefixes.get(1);
        Game.click("Cancel preview (/co cancel)");
        assertEquals("co cancel", Game.sent().getLast());
        Game.run("chat " + prefix + "No pending rollback/restore.", "chat " + prefix + "Inspector now enabled.");
        // The reply window opens on the 41st tick after the last status line; at 40 ticks the
        // commands screen is still up.
        Game.ticks(40);
        assertInstanceOf(CommandsScreen.class, Game.screen());
        Game.ticks(1);
        assertInstanceOf(CommandReplyScreen.class, Game.screen());
        // A line arriving while the window is open joins it.
        Game.run("chat " + prefix + "One more.");
        // The window title, the sent command and each reply show, with known messages reworded by
        // Names.status. None of the reply lines stays in chat.
        List<String> texts = Game.texts();
        assertTrue(texts.containsAll(List.of("Plugin reply", "/co cancel", "No pending rollback/restore.",
                "Inspector enabled.", "One more.")), texts.toString());
        assertFalse(Game.chat().stream().anyMatch(line -> line.contains("pending") || line.contains("One more")));
    }

    @Test
    void aLookupAnswerUsesUpTheWaitAndOpensOverTheOpenScreen() {
        Game.click("Nearby (/co near)");
        // After a sent /co near, the lookup header opens the result window straight over the
        // commands screen.
        Game.run("chat ----- Lookup Results ----- (x0/y64/z0)", "chat 2.00/s ago - Kai placed torch.");
        assertInstanceOf(CoProtScreen.class, Game.screen());
        Game.run("chat Page 1/1", "chat " + Config.get().statusPrefixes.get(1) + "Inspector now enabled.");
        Game.ticks(60);
        // The clock jumps far ahead so any queued notice is sent. The status line after the lookup
        // then arrives as a chat notice, and no reply window opens.
        Notices.clock = () -> Long.MAX_VALUE / 2;
        Game.ticks(1);
        assertInstanceOf(CoProtScreen.class, Game.screen());
        assertTrue(Game.chat().getLast().endsWith("Inspector enabled."), Game.chat().getLast());
    }
}

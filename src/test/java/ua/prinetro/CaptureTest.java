package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CaptureTest {
    @Test
    void lookupFromChatOpensTheResultWindowAndLeavesChat() {
        Game.run("chat ----- Lookup Results ----- (x10/y64/z-5)",
                "chat 2.50/h ago - Steve broke stone.",
                "chat ^ (x10/y64/z-5/world)",
                "chat Page 1/1");
        Game.ticks(2);
        assertInstanceOf(CoProtScreen.class, Game.screen());
        assertTrue(Game.texts().containsAll(java.util.List.of("Steve", "Stone", "10, 64, -5")), Game.texts().toString());
        assertFalse(Game.chat().stream().anyMatch(line -> line.contains("Steve")));
    }
}

/*
 * Drives the Flags and Radius pickers of the command forms. The radius picker, while open with a
 * radius set, draws one always-on-top box around the player each tick, read back through
 * Gizmos.drawn().
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PickFlagRadiusTest {

    @BeforeEach
    void closeAll() {
        Game.MC.gui.setScreen(null);
    }

    /** Flags toggle onto the command, rolledback and restored exclusive, and only the verb's own offered. */
    @Test
    void flagsToggleOntoTheCommand() {
        Game.run("key key.cpg.lookup");
        Game.ticks(1);
        Game.clickText("Flags");
        Game.clickText("Verbose (#verbose)");
        // Ticking #restored after #rolledback clears #rolledback, which is why only #verbose
        // #restored remain.
        Game.clickText("Rolled back only (#rolledback)");
        Game.clickText("Restored only (#restored)");
        Game.click("Done");
        assertTrue(Game.texts().containsAll(List.of("#verbose #restored", "Sends /co lookup #verbose #restored")),
                Game.texts().toString());

        Game.MC.gui.setScreen(null);
        Game.run("key key.cpg.rollback");
        Game.ticks(1);
        Game.clickText("Flags");
        assertTrue(Game.texts().contains("Count only (#count)"));
        assertFalse(Game.texts().contains("Restored only (#restored)"));
    }

    /** Presets and steppers set the radius and show it around the player each tick until the picker closes. */
    @Test
    void radiusIsPickedAndPreviewedInTheWorld() {
        Game.run("player 10 70 -5", "key key.cpg.lookup");
        Game.ticks(1);
        Game.clickText("Radius");
        Game.click("25 blocks");
        Game.ticks(1);
        List<GizmoProperties> drawn = Gizmos.drawn();
        assertEquals(1, drawn.size());
        // With the player at 10, 70, −5 and radius 25 the box runs from 10 − 25 = −15 to 10 + 25 +
        // 1 = 36 in x, −30 to 21 in z, one block high.
        assertEquals(new AABB(-15, 70, -30, 36, 71, 21), drawn.get(0).box());
        assertTrue(drawn.get(0).alwaysOnTop());

        // 25 + 10 − 1 gives 34, and −100 passes zero, which clears the radius to Default.
        Game.click("+10");
        Game.click("−1");
        assertTrue(Game.texts().contains("34 blocks"));
        Game.click("−100");
        assertTrue(Game.texts().contains("Default"));
        Game.ticks(1);
        assertEquals(List.of(), Gizmos.drawn(), "no radius, nothing shown");

        Game.click(Game.widgets("Radius").get(0));
        Game.run("type 500");
        // A typed 500 is over the preview's 192-block limit, so the show button is disabled.
        assertFalse(Game.widget("Show radius in the world").active);
        assertTrue(Game.texts().contains("The preview reaches 192 blocks at most."));
        // Three presses of key 42, one per digit of 500, precede typing 40.
        Game.run("press 42", "press 42", "press 42", "type 40");
        Game.ticks(1);
        assertEquals(List.of(), Gizmos.drawn(), "typing alone shows nothing");
        Game.click("Show radius in the world");
        Game.ticks(1);
        // Radius 40 gives −30 to 51 in x and −45 to 36 in z around the same player.
        assertEquals(new AABB(-30, 70, -45, 51, 71, 36), Gizmos.drawn().get(0).box());
        Game.click("Done");
        Game.ticks(1);
        assertEquals(List.of(), Gizmos.drawn(), "closing the picker ends the preview");
        assertTrue(Game.texts().containsAll(List.of("40 blocks", "Sends /co lookup r:40")), Game.texts().toString());
    }
}

/*
 * Opens a two-row result with the player in survival. Steve's location line carries a /co tp link;
 * the chest row's location line has none. Each click passes a button number and a modifier flag to
 * ResultWindow.click. A plain click sets a map waypoint when journeymap is loaded. A shift-click
 * runs the location's command and closes the window. A right-click opens a popup to give the item,
 * roll the action back or restore it, and the last two fire only on a confirming second click.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import journeymap.api.v2.client.StandInClientAPI;
import journeymap.api.v2.common.waypoint.Waypoint;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A click on a row (map mark, teleport) and its right-click popup (give, roll back, restore). */
class WindowRowTest {
    @BeforeEach
    void open() {
        // Survival matters for the inventory option below.
        Game.run("player 0.5 64 0.5 survival");
        ResultWindow.open("----- Lookup Results ----- (x10/y64/z-5)",
                "2.50/h ago - Steve broke stone.",
                "{\"text\":\"^ (x10/y64/z-5/world)\",\"click_event\":{\"action\":\"run_command\","
                        + "\"command\":\"/co tp 10 64 -5\"}}",
                "1.00/d ago - #chest withdrew x3 diamond.",
                "^ (x2/y64/z1/world)",
                "Page 1/1");
    }

    /**
     * Counts the commands sent so far, so a test can show that a click sent none.
     */
    private static int sent() {
        return Game.sent().size();
    }

    @Test
    void clickMarksTheRowOnTheMap() {
        ResultWindow.click("Steve", 1, 0);
        assertTrue(ResultWindow.noticed("No map mod with waypoints is loaded."));
        // With the map plugin enabled, the same click adds a waypoint.
        Game.run("journeymap");
        ResultWindow.click("Steve", 1, 0);
        assertTrue(ResultWindow.noticed("Waypoint set at 10, 64, -5."));
        Waypoint mark = ((StandInClientAPI) JourneyMapPlugin.api).waypoints().getFirst();
        // The name is actor · action, and the location's world becomes the overworld dimension.
        assertEquals("Steve · broke 10 64 -5 minecraft:overworld", mark.getName() + " " + mark.getX() + " "
                + mark.getY() + " " + mark.getZ() + " " + mark.getDimension().identifier());
    }

    @Test
    void shiftClickTeleportsWithTheLocationLinesCommand() {
        int before = sent();
        ResultWindow.click("chest", 1, 1);
        // The chest's location line has no command, so shift-click marks the row and the window
        // stays open.
        assertEquals(before, sent(), "a row without a command is marked instead");
        assertInstanceOf(CoProtScreen.class, Game.screen());
        ResultWindow.click("Steve", 1, 1);
        assertEquals("co tp 10 64 -5", Game.sent().getLast());
        // The teleport closes the window.
        assertNull(Game.screen());
    }

    @Test
    void popupGivesTheItemToTheActorMeOrTheInventory() {
        ResultWindow.click("Steve", 3, 0);
        ResultWindow.click("Give to Steve", 1, 0);
        // Gives the row's item and count to the actor the row names.
        assertEquals("give Steve minecraft:stone 1", Game.sent().getLast());
        ResultWindow.click("chest", 3, 0);
        int before = sent();
        ResultWindow.click("Give to chest", 1, 0);
        ResultWindow.click("chest", 3, 0);
        ResultWindow.click("Put in my inventory", 1, 0);
        // #chest is no player, and survival offers no direct inventory route, so both choices send
        // nothing.
        assertEquals(before, sent(), "a container cannot hold it, and survival has no inventory route");
        ResultWindow.click("chest", 3, 0);
        ResultWindow.click("Give to me", 1, 0);
        // Give to me uses the local player's name and the row's count of 3.
        assertEquals("give Player minecraft:diamond 3", Game.sent().getLast());

        Game.run("player 0.5 64 0.5 creative");
        ResultWindow.click("chest", 3, 0);
        ResultWindow.click("Put in my inventory", 1, 0);
        // In creative the item goes through the creative slot 36, which lands in inventory index
        // 0.
        assertEquals("slot 36 3 minecraft:diamond", Game.MC.gameMode.creativeSlots().getLast());
        assertEquals(3, Game.MC.player.getInventory().getItem(0).getCount());
        assertTrue(ResultWindow.noticed("The item is in your inventory."));
    }

    @Test
    void rollbackAndRestoreFireOnTheSecondClick() {
        int before = sent();
        ResultWindow.click("Steve", 3, 0);
        ResultWindow.click("Roll back this action", 1, 0);
        assertEquals(before, sent());
        // The first click only turns the entry into a prompt; this second click sends the command.
        ResultWindow.click("Click again to roll it back in the world", 1, 0);
        // The command names the actor, a time that covers the 2.5 h age, the block action and the
        // item.
        assertEquals("co rollback u:Steve t:2h33m r:10 a:-block i:stone", Game.sent().getLast());
        assertTrue(ResultWindow.noticed("Sent /co rollback u:Steve t:2h33m r:10 a:-block i:stone"));

        ResultWindow.click("chest", 3, 0);
        ResultWindow.click("Roll back this action", 1, 0);
        // For a container row the prompt says that the items go back into the container.
        assertTrue(ResultWindow.drawn("Click again: the items go back into the container"));
        ResultWindow.click("Restore this action", 1, 0);
        ResultWindow.click("Click again to restore it", 1, 0);
        // The chest row uses a:-container, and its time covers the one-day age.
        assertEquals("co restore u:#chest t:1d16m r:2 a:-container i:diamond", Game.sent().getLast());
    }
}

/*
 * Sets the highlight config, presses the button on a result that mixes located and unlocated rows,
 * and inspects what one tick draws. OUTLINE draws gizmo boxes, GHOST_BLOCK draws lightened copies
 * of the rows' blocks, and GHOST_OUTLINE draws both. The first test also waits out its five
 * seconds to see the colour fade in the last quarter and the boxes stop. Config is shared between
 * the tests, so each test sets the highlight fields it relies on.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import org.junit.jupiter.api.Test;

/** The result window's highlight button marks the located rows in the world for the configured time. */
class WindowHighlightTest {
    @Test
    void theButtonMarksLocatedRowsThenTheBoxesFadeAndStop() throws InterruptedException {
        // Five seconds keep the waits below short; save writes the settings before the window
        // opens.
        Config.get().highlightSeconds = 5;
        Config.get().highlightFadeColour = false;
        Config.get().highlightStyle = HighlightStyle.OUTLINE.name();
        Config.get().save();
        // Bob's row has no location line and Old's is two days old, so only Steve's and Alex's
        // blocks are marked.
        ResultWindow.open("----- Lookup Results ----- (x10/y64/z-5)",
                "2.50/h ago - Steve broke stone.", "^ (x10/y64/z-5/world)",
                "3.00/m ago + Alex placed dirt.", "^ (x11/y64/z-5/world)",
                "1.00/m ago - Bob broke sand.",
                "2.00/d ago - Old broke gravel.", "^ (x12/y64/z-5/world)",
                "Page 1/1");
        Game.click("Highlight blocks");
        assertTrue(Game.chat().getLast().endsWith("Highlighting 2 blocks for 5 seconds."), Game.chat().toString());
        // Boxes are drawn during a tick, so one tick runs before they are read.
        Game.ticks(1);
        List<GizmoProperties> boxes = Gizmos.drawn();
        assertEquals(2, boxes.size(), "no box for a row without a location or older than the range");
        List<Row> rows = CoreProtectGui.lastFinished().rows();
        for (GizmoProperties box : boxes) {
            // Each box is matched to its row by the block's x, which differs between the rows.
            Row row = rows.stream().filter(r -> r.hasLocation() && r.location().x() == box.box().minX).findFirst().orElseThrow();
            // The stroke is the action colour's RGB with the alpha forced to 255.
            assertEquals(0xFF000000 | ActionColours.of(row.entry()) & 0xFFFFFF, box.stroke(), "the action's colour");
        }

        // After 4 of the 5 seconds the box is in its last quarter. Fading is switched on only now,
        // so the next tick must read the setting afresh.
        Thread.sleep(4_000);
        Config.get().highlightFadeColour = true;
        Game.ticks(1);
        int stroke = Gizmos.drawn().getFirst().stroke();
        assertTrue(stroke >>> 24 < 0xFF, "the last quarter fades");
        assertTrue((stroke >> 16 & 0xFF) > (stroke >> 8 & 0xFF), "the hue has run from green towards red");
        // 1.1 s more runs past the five seconds.
        Thread.sleep(1_100);
        Game.ticks(1);
        assertEquals(List.of(), Gizmos.drawn(), "the time is up");
    }

    /** The ghost styles draw each located row's block, lightened; a row whose item is no block gets none. */
    @Test
    void ghostStylesDrawTheRowsBlocks() {
        // 180 s keeps the highlight alive for the whole test.
        Config.get().highlightSeconds = 180;
        Config.get().highlightFadeColour = false;
        Config.get().highlightStyle = HighlightStyle.GHOST_BLOCK.name();
        ResultWindow.open("----- Lookup Results ----- (x20/y64/z-5)",
                "2.00/h ago - Cat broke stone.", "^ (x20/y64/z-5/world)",
                "4.00/m ago + Dan placed dirt.", "^ (x21/y64/z-5/world)",
                "5.00/m ago - Eve killed zombie.", "^ (x22/y64/z-5/world)",
                "Page 1/1");
        Game.click("Highlight blocks");
        Game.ticks(1);
        assertEquals(List.of(), Gizmos.drawn(), "a ghost block has no outline");
        List<BlockRenderDispatcher.Drawn> blocks = Game.MC.getBlockRenderer().drawn();
        assertEquals(2, blocks.size(), blocks.toString());
        for (BlockRenderDispatcher.Drawn block : blocks) {
            Row row = CoreProtectGui.lastFinished().rows().stream()
                    .filter(r -> r.location().x() == block.pos().getX()).findFirst().orElseThrow();
            int tint = ActionColours.of(row.entry());
            // Each channel moves 3/5 of the way to 255 and the alpha is 130; a channel of 100
            // becomes 100 + 155 * 3 / 5 = 193.
            int r = tint >> 16 & 255, g = tint >> 8 & 255, b = tint & 255;
            assertEquals(130 << 24 | r + (255 - r) * 3 / 5 << 16 | g + (255 - g) * 3 / 5 << 8 | b + (255 - b) * 3 / 5,
                    block.argb());
            assertEquals(1.008F, block.scale());
            // The zombie row names no block, so only stone and dirt are drawn.
            assertEquals(row.entry().rawId(), block.state().getBlock().asItem().toString(), "stone and dirt");
            assertFalse(block.throughWalls());
        }

        // The new style applies on the next tick without another press. There are three outlines,
        // one for the zombie row too, and the two ghosts are now drawn through walls.
        Config.get().highlightStyle = HighlightStyle.GHOST_OUTLINE.name();
        Game.ticks(1);
        assertEquals(3, Gizmos.drawn().size());
        assertEquals(2, Game.MC.getBlockRenderer().drawn().size());
        assertTrue(Game.MC.getBlockRenderer().drawn().getFirst().throughWalls());
    }
}

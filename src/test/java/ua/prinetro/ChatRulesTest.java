/*
 * Checks the chat rules that need no running game: Lookup collecting raw lines and rows from a
 * captured result, Structure turning coloured text runs into a LogEntry, splitLegacy cutting §
 * codes into runs, and Notices merging repeated messages. The Structure cases share a fixed
 * Registry and the read helper. That helper builds runs shaped like a real entry line, so each
 * case changes only the sign colour and the parts. The Notices test swaps in a fake clock and a
 * list as sink, then resets before queueing. Time only moves when the test advances the
 * AtomicLong.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

/** What a capture is collected into (Lookup), the styled fallback (Structure) and how notices collapse. */
class ChatRulesTest {
    /**
     * Colours are given as 0xRRGGBB values; the read helper passes -1 for the plain parts between
     * accents.
     */
    private static final int GREY = 0xAAAAAA;
    private static final int RED = 0xFF5555;
    private static final int AQUA = 0x55FFFF;

    /** Names the client knows: stone and cow, cow an entity. */
    private static final Structure.Registry REGISTRY = new Structure.Registry() {
        @Override
        public boolean isKnown(String name) {
            return Set.of("stone", "cow").contains(name);
        }

        @Override
        public boolean isEntity(String name) {
            return name.equals("cow");
        }
    };

    /**
     * Builds a Row around an entry of the actor breaking one stone an hour ago, with the other Row
     * fields null; only the actor differs, so two rows stay distinct in equality checks.
     */
    private static Row row(String actor) {
        return new Row(new LogEntry(1, 'h', false, actor, "broke", 1, "stone", null, 1), null, null, null);
    }

    /** "1/h ", the sign in its own run, then runs that take turns: accent, plain, accent, ... */
    private static LogEntry read(int signColour, String sign, String... parts) {
        // The uncoloured leading "1/h " run is where every read result gets its amount 1 and unit
        // 'h'.
        List<Structure.Run> runs = new ArrayList<>(List.of(new Structure.Run("1/h "), new Structure.Run(sign, signColour)));
        for (int i = 0; i < parts.length; i++) {
            // Even indexes get aqua and odd ones -1, so in " Ivo", " took x5 ", "stone", " (x2)"
            // the name and block are accents and " (x2)" at index 3 is plain.
            runs.add(new Structure.Run(parts[i], i % 2 == 0 ? AQUA : -1));
        }
        return Structure.read(runs, REGISTRY);
    }

    @Test
    void lookupAttachesLocationsToTheNewestRowAndJudgesReadability() {
        // The header's three numbers are what coordinates() later prints as "1, 2, 3".
        CoProtParser.Header header = new CoProtParser.Header("Lookup Results", 1, 2, 3);
        CoProtParser.Location at = new CoProtParser.Location(4, 5, 6, "world", "");
        Lookup lookup = new Lookup(header);
        // With no row yet there is nothing to attach to, so attachLocation returns false and
        // hasLocations stays false.
        assertFalse(lookup.attachLocation(at, "/tp 4 5 6"));
        assertFalse(lookup.hasLocations());
        // Header, page and rule lines go in flagged true; with only those, looksUnreadable is
        // false and there are still no rows.
        lookup.addRaw("----- Lookup Results ----- (x1/y2/z3)", true);
        lookup.addRaw("Page 1/1", true);
        lookup.addRaw("-----", true);
        assertFalse(lookup.looksUnreadable());
        assertTrue(lookup.isEmpty());
        // A single line flagged false, while no rows exist, makes the capture look unreadable;
        // rawLines keeps it last with its flag.
        lookup.addRaw("odd words", false);
        assertTrue(lookup.looksUnreadable());
        assertEquals(new Lookup.RawLine("odd words", false), lookup.rawLines().getLast());

        Row first = row("Ann");
        Row second = row("Ben");
        lookup.add(first);
        lookup.add(second);
        // A location goes onto the newest row only: second gets it and first stays without one,
        // and with a null command the row cannot teleport.
        assertTrue(lookup.attachLocation(at, null));
        assertSame(at, second.location());
        assertFalse(first.hasLocation());
        assertFalse(second.canTeleport());
        // Attaching again with a command sets it on the same newest row; once rows and a location
        // exist, looksUnreadable reads false despite the odd line.
        assertTrue(lookup.attachLocation(at, "/tp 4 5 6"));
        assertEquals("/tp 4 5 6", second.teleportCommand());
        assertTrue(lookup.hasLocations());
        assertFalse(lookup.looksUnreadable());
        assertFalse(lookup.isEmpty());
        assertEquals(List.of(first, second), lookup.rows());
        assertEquals("1, 2, 3", lookup.coordinates());
        // A header built with a fifth argument of false prints no coordinates at all.
        assertEquals("", new Lookup(new CoProtParser.Header("x", 1, 2, 3, false)).coordinates());
    }

    @Test
    void structureReadsActorTargetAndVerbFromColours() {
        // A full line: grey time, red " - " sign, aqua actor, grey verb text, aqua target; "
        // smashed " still reads as broke and the count defaults to 1.
        List<Structure.Run> runs = List.of(new Structure.Run("3.00/m ago", GREY), new Structure.Run(" - ", RED),
                new Structure.Run("Ivo", AQUA), new Structure.Run(" smashed ", GREY), new Structure.Run("glass", AQUA));
        assertEquals(new LogEntry(3, 'm', false, "Ivo", "broke", 1, "glass", null, 1), Structure.read(runs, REGISTRY));
        // A white minus is a click, a white plus still a placing; a count makes a removal or an addition; an
        // entity target a kill, swapped round when the known id comes first.
        assertEquals("clicked", read(0xFFFFFF, "-", " Ivo", " on ", "lever").verb());
        assertEquals("placed", read(0xFFFFFF, "+", " Ivo", " ", "stone").verb());
        assertEquals("added", read(RED, "+", " Ivo", " x3 ", "stone").verb());
        // " took x5 " gives removed with count 5, and the trailing " (x2)" fills the last field
        // with 2.
        assertEquals(new LogEntry(1, 'h', false, "Ivo", "removed", 5, "stone", null, 2),
                read(RED, "-", " Ivo", " took x5 ", "stone", " (x2)"));
        // Without an x count the count stays 1, while " (x3)" still fills the last field.
        assertEquals(new LogEntry(1, 'h', false, "Ivo", "broke", 1, "stone", null, 3),
                read(RED, "-", " Ivo", " broke ", "stone", " (x3)"));
        // "cow by Ivo": cow is the entity and comes first, so actor and target swap round to Ivo
        // killed cow.
        assertEquals(new LogEntry(1, 'h', false, "Ivo", "killed", 1, "cow", null, 1), read(RED, "-", " cow", " by ", "Ivo"));

        // Each null below breaks the shape: the target merged into plain text, a target the
        // registry does not know, no space before the name after the sign, no time run, and no
        // runs at all.
        assertNull(read(RED, "-", " Ivo", " broke stone"));
        assertNull(read(RED, "-", " Ivo", " broke ", "oak log"));
        assertNull(read(RED, "-", "Ivo", " broke ", "stone"));
        assertNull(Structure.read(List.of(new Structure.Run("Ivo", AQUA), new Structure.Run(" - "),
                new Structure.Run("stone", AQUA)), REGISTRY));
        assertNull(Structure.read(List.of(), REGISTRY));
    }

    @Test
    void legacyCodesSplitIntoColouredRuns() {
        List<Structure.Run> runs = new ArrayList<>();
        // §c switches to red; the unknown §z is dropped without a colour change, so b and c merge;
        // §R goes back to the base 0x123; a lone trailing § stays as text.
        Structure.splitLegacy(runs, "a§cb§zc§Rd§", 0x123);
        assertEquals(List.of(new Structure.Run("a", 0x123), new Structure.Run("bc", RED), new Structure.Run("d§", 0x123)),
                runs);
        runs.clear();
        // With base -1, a legacy-coded line splits into runs that read like the coloured ones,
        // here five seconds ago.
        Structure.splitLegacy(runs, "§75/s §c- §bIvo §7broke §bstone", -1);
        assertEquals(new LogEntry(5, 's', false, "Ivo", "broke", 1, "stone", null, 1), Structure.read(runs, REGISTRY));
    }

    @Test
    void noticesCollapseRepeatsUntilQuietOrTooLong() {
        // Fake clock in milliseconds starting at 10 000; the sink collects what would reach chat.
        AtomicLong now = new AtomicLong(10_000);
        List<String> out = new ArrayList<>();
        Notices.clock = now::get;
        Notices.sink = out::add;
        Notices.reset();
        // Three "a" then a "b": the different text closes the a run, so "a §7×3" goes out at once
        // while b waits.
        Notices.queue("a");
        Notices.queue("a");
        Notices.queue("a");
        Notices.queue("b");
        assertEquals(List.of("a §7×3"), out);
        // b waits for 700 ms of quiet: after 699 ms a tick emits nothing, and after 700 ms it
        // does.
        now.addAndGet(699);
        Notices.tick();
        assertEquals(1, out.size());
        now.addAndGet(1);
        Notices.tick();
        assertEquals(List.of("a §7×3", "b"), out);
        // A repeat every 500 ms keeps the run open, but never past 4 s from its start.
        Notices.queue("c");
        // Seven repeats 500 ms apart bring the run to 3 500 ms; each gap is under 700 ms, so
        // nothing is emitted yet.
        for (int i = 0; i < 7; i++) {
            now.addAndGet(500);
            Notices.queue("c");
            Notices.tick();
        }
        assertEquals(2, out.size());
        // At 4 000 ms from the first c the run closes without any quiet gap, with eight in all.
        now.addAndGet(500);
        Notices.tick();
        assertEquals("c §7×8", out.getLast());
        // now sends at once but first lets out the waiting d, so chat keeps the order d then e.
        Notices.queue("d");
        Notices.now("e");
        assertEquals(List.of("d", "e"), out.subList(3, 5));
        // Nothing is left queued after now, so this tick adds nothing.
        Notices.tick();
        assertEquals(5, out.size());
    }
}

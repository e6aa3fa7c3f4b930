/*
 * Tests the single-line rules of CoProtParser that the capture builds on. These cover cleaning
 * chat formatting, spotting headers, reading entries in several languages, locations, page lines,
 * footers and status lines. The last tests also check status-line wording from Names and words the
 * user adds in Config. Tests that change the shared Config restore it in finally blocks, because
 * later tests read the same instance.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The line rules the capture rests on: cleaning, headers, entries, locations, pages, footers, status lines. */
class ChatParserTest {

    private static LogEntry entry(double amount, char unit, boolean added, String actor, String verb, int count,
            String id, String sign, int grouped) {
        return new LogEntry(amount, unit, added, actor, verb, count, id, sign, grouped);
    }

    @Test
    void cleanPeelsColoursHeadsMarkersAndChatTimestamps() {
        // Colour codes, a leading chat time, "[!]" markers and head tags such as "[Steve head]"
        // are peeled off. A time glued to text ("12:30text") is kept, and a line of nothing but
        // colour codes cleans to empty.
        assertEquals("Steve broke", CoProtParser.clean("§a12:30 [!] §7Steve[Steve head] broke"));
        assertEquals("x", CoProtParser.clean("  [!] 1:02:03 [!] 23:59 x "));
        assertEquals("12:30text", CoProtParser.clean("12:30text"));
        assertEquals("", CoProtParser.clean("§c §l"));
    }

    @Test
    void headersNeedCoordinatesOrTheKeyword() {
        // The flag is true when the header carries coordinates. A "Net | " lead-in is dropped from
        // the type.
        assertEquals(new CoProtParser.Header("Lookup Results", 10, 64, -5, true),
                CoProtParser.parseHeader("----- Lookup Results ----- (x10/y64/z-5)"));
        assertEquals(new CoProtParser.Header("Container Transactions", 1, 2, 3, true),
                CoProtParser.parseHeader("---- Net | Container Transactions ---- (x1/y2/z3)"));
        String keyword = Config.get().headerKeyword;
        // Without coordinates a header needs the keyword, matched in any case, and gets zero
        // coordinates.
        assertEquals(new CoProtParser.Header("Lookup Results", 0, 0, 0, false),
                CoProtParser.parseHeader("----- " + keyword.toUpperCase() + " | Lookup Results -----"));
        assertNull(CoProtParser.parseHeader("----- Server rules -----"));
        assertNull(CoProtParser.parseHeader("-----------"));
        // Two dashes are too few to frame a header, even with coordinates.
        assertNull(CoProtParser.parseHeader("-- Lookup Results -- (x1/y2/z3)"));
        // With an empty keyword any dashed title counts as a header, but a line of dashes alone
        // still does not.
        Config.get().headerKeyword = "";
        try {
            assertEquals("Server rules", CoProtParser.parseHeader("----- Server rules -----").type());
            assertNull(CoProtParser.parseHeader("-----------"));
        } finally {
            Config.get().headerKeyword = keyword;
        }
    }

    @Test
    void entriesReadInTheVerbSignAndGrammarForms() {
        assertEquals(entry(2.5, 'h', false, "Steve", "broke", 1, "stone", null, 1),
                CoProtParser.parseEntry("2.50/h ago - Steve broke stone."));
        // A "+" sign marks an added entry, "x12" is the count and a trailing "(x3)" the number
        // grouped.
        assertEquals(entry(0.5, 'm', true, "#hopper", "added", 12, "minecraft:iron_ingot", null, 3),
                CoProtParser.parseEntry("0.50/m ago + #hopper added x12 minecraft:iron_ingot (x3)"));
        // "Actor: text" reads as a sign entry, and the text keeps its own colon.
        assertEquals(entry(3, 'd', false, "Alex", "sign", 1, null, "Hello: there", 2),
                CoProtParser.parseEntry("3/d ago - Alex: Hello: there (x2)"));
        assertEquals(entry(1, 'w', false, "Bob", "logged in", 1, null, null, 1),
                CoProtParser.parseEntry("1/w ago - Bob logged in"));
        // One spelling, two senses: bare it broke, counted it removed.
        assertEquals("broke", CoProtParser.parseEntry("vor 1.00/h - Steve entfernt stone").verb());
        assertEquals(entry(1, 'h', false, "#chest", "removed", 5, "stone", null, 1),
                CoProtParser.parseEntry("vor 1.00/h - #chest entfernt x5 stone"));
        assertEquals(entry(5, 's', true, "Steve", "added", 12, "dirt", null, 1),
                CoProtParser.parseEntry("5.00/s 前 + Steveがx12個のdirtを追加した"));
        assertEquals(entry(2, 'y', false, "Steve", "broke", 1, "oak_log", null, 4),
                CoProtParser.parseEntry("2/y 前 - Steveがoak_logを破壊した。 (x4)"));
        assertEquals(entry(1, 'd', true, "Steve", "logged in", 1, null, null, 1),
                CoProtParser.parseEntry("1/d 前 + Steveのログインがログに記録されます"));
        // An unknown short unit reads as '?', while a long unit word or a missing sign rejects the
        // whole line.
        assertEquals('?', CoProtParser.parseEntry("1/sa ago - Steve broke stone").unit());
        assertNull(CoProtParser.parseEntry("2.50/hours ago - Steve broke stone."));
        assertNull(CoProtParser.parseEntry("Steve broke stone."));
        assertNull(CoProtParser.parseEntry("2.50/h ago Steve broke stone."));
    }

    @Test
    void locationsPagesAndFooters() {
        // The world and the "(a:...)" action are optional; uppercase axis letters and a missing
        // axis are rejected.
        assertEquals(new CoProtParser.Location(10, 64, -5, "world_nether", "break"),
                CoProtParser.parseLocation("^ (x10/y64/z-5/world_nether) (a:break)"));
        CoProtParser.Location bare = CoProtParser.parseLocation("^(x1/y2/z3)");
        assertEquals(new CoProtParser.Location(1, 2, 3, "", ""), bare);
        assertEquals("1, 2, 3", bare.toString());
        assertNull(CoProtParser.parseLocation("^ (x1/y2)"));
        assertNull(CoProtParser.parseLocation("^ (X1/Y2/Z3)"));

        // A page word is needed before or after the numbers, in any of the languages shown.
        // "Pages" does not count and neither do bare numbers in parentheses.
        assertEquals(new CoProtParser.Page(2, 5), CoProtParser.parsePage("◀ Page 2/5 ▶"));
        assertEquals(new CoProtParser.Page(3, 4), CoProtParser.parsePage("страница 3 / 4"));
        assertEquals(new CoProtParser.Page(2, 7), CoProtParser.parsePage("2/7 ページ目"));
        assertNull(CoProtParser.parsePage("Pages 2/5"));
        assertNull(CoProtParser.parsePage("(2/5)"));
        // parsePageNumbers takes bare numbers but refuses page 0, a page beyond the total and
        // decimals. "(3/2) and 1/2" gives null even though a valid pair follows.
        assertEquals(new CoProtParser.Page(2, 7), CoProtParser.parsePageNumbers("« (2/7) »"));
        assertNull(CoProtParser.parsePageNumbers("(0/5)"));
        assertNull(CoProtParser.parsePageNumbers("(3/2) and 1/2"));
        assertNull(CoProtParser.parsePageNumbers("1.5/3"));

        // Three or more dashes with only trailing spaces make a footer.
        assertTrue(CoProtParser.isFooter("---  "));
        assertFalse(CoProtParser.isFooter("--"));
        assertFalse(CoProtParser.isFooter("----- x"));
    }

    @Test
    void statusLinesByConfiguredPrefixes() {
        List<String> prefixes = Config.get().statusPrefixes;
        // A status prefix must start the line; a leading space already breaks it. statusBody
        // strips the prefix and trims, and returns a line without a prefix as it is.
        assertTrue(CoProtParser.isStatusLine(prefixes.get(0) + "x"));
        assertFalse(CoProtParser.isStatusLine(" " + prefixes.get(1) + "x"));
        assertEquals("Done.", CoProtParser.statusBody(prefixes.get(1) + "  Done. "));
        assertEquals("no prefix ", CoProtParser.statusBody("no prefix "));
        // Names.status rewrites known plugin messages into the mod's wording and keeps others as
        // they are.
        assertEquals("Inspector enabled.", Names.status(prefixes.get(0) + "Inspector now enabled."));
        assertEquals("Searching the log, please wait…", Names.status(prefixes.get(1) + "Lookup searching. Please wait..."));
        assertEquals("Something else", Names.status(prefixes.get(1) + "Something else"));
        // An empty prefix does not make every line a status line, while an added prefix works at
        // once. Both are removed in finally.
        prefixes.add(0, "");
        prefixes.add("[Log] ");
        try {
            assertFalse(CoProtParser.isStatusLine("anything"));
            assertTrue(CoProtParser.isStatusLine("[Log] hi"));
            assertEquals("You don't have permission to do that.",
                    Names.status("[Log] You do not have permission to do that."));
        } finally {
            prefixes.removeFirst();
            prefixes.removeLast();
        }
    }

    @Test
    void configuredWordsJoinTheVocabularyOnceSaved() {
        Config config = Config.get();
        String line = "1.00/h since - Steve zapped stone";
        // Before the extra words exist, "since" and "zapped" leave the line unread.
        assertNull(CoProtParser.parseEntry(line));
        config.extraVerbs.put("zapped", "broke");
        config.extraAgoWords.add(" since ");
        config.extraPageWords.add("Blatt");
        try {
            config.save();
            // After save, the added ago word and verb read the line and the added page word reads
            // a page line.
            assertEquals(entry(1, 'h', false, "Steve", "broke", 1, "stone", null, 1), CoProtParser.parseEntry(line));
            assertEquals(new CoProtParser.Page(2, 3), CoProtParser.parsePage("Blatt 2/3"));
            // Put after the save and with no save of its own, the override of the built-in
            // "placed" already shows in canonical, matched regardless of case.
            config.extraVerbs.put("placed", "killed");
            assertEquals("killed", Vocabulary.canonical("Placed"));
        } finally {
            config.extraVerbs.clear();
            config.extraAgoWords.clear();
            config.extraPageWords.clear();
            config.save();
        }
        // Clearing the lists and saving again makes the line unreadable once more.
        assertNull(CoProtParser.parseEntry(line));
    }
}

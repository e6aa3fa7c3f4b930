/*
 * Renders one small result set through Exporter in each export format and checks the exact text:
 * CSV quoting, Markdown and HTML escaping, and the JSON fields. Two fixed rows feed every test.
 * One is a sign row whose actor and text hold a semicolon, quotes, a pipe, a newline and markup
 * characters. The other is a located placed row with an exact time and a hover line. render builds
 * summary groups only for summary views, so list views pass an empty group list. The filter text
 * carries markup characters too, so its escaping shows in the headers.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** The export formats' escaping and fields (Exporter), over rows built as a capture builds them. */
class ResultExporterTest {
    /**
     * Reading Game.MC in a static initializer makes the Game class initialise when this test class
     * loads, before any test touches game types.
     */
    private static final Object GAME = Game.MC;
    private static final Lookup LOOKUP = new Lookup(new CoProtParser.Header("Lookup Results", 1, 2, -3));

    /** A sign row whose actor and text carry every character some format must escape. */
    private static Row sign() {
        LogEntry entry = new LogEntry(1, 'h', false, "A;b", "sign", 1, null, "say \"hi\", a|b\n<x>&", 1);
        return new Row(entry, null, null, null);
    }

    /** A located row with an exact time and an enchantment line in its hover. */
    private static Row located() {
        // The age of two minutes is 120 seconds, which the JSON test reads back as secondsAgo; the
        // attached location is what later puts x, y, z and world into the JSON.
        Row row = new Row(CoProtParser.parseEntry("2.00/m ago + Steve placed x4 stone."), null, "2024-03-05 14:30:00",
                Component.literal("Sharpness V"));
        row.attachLocation(new CoProtParser.Location(1, 2, -3, "world", ""));
        return row;
    }

    private static String render(ExportFormat format, ViewMode mode, List<Row> rows) {
        List<Summary.Group> groups = mode.isSummary() ? Summary.build(rows, mode.groupBy()) : List.of();
        return Exporter.render(new Exporter.Payload(format, mode, LOOKUP, rows, groups, "1", 5, true, null,
                "player=<A&B>"));
    }

    @Test
    void csvQuotesOnlyCellsThatNeedItAndMarkdownEscapesPipes() {
        String csv = render(ExportFormat.CSV, ViewMode.LIST, List.of(sign(), located()));
        // Cells are split by semicolons, so only the actor holding one and the sign text holding
        // quotes get wrapped, with their inner quotes doubled. The newline inside the sign text
        // comes out as a space, so each row stays on one line.
        assertEquals(List.of("time;player;action;item;item_id;count;direction",
                "1 hour ago;\"A;b\";wrote;\"say \"\"hi\"\", a|b <x>&\";;1;removed",
                located().exactTimeLocal() + ";Steve;placed;Stone;stone;4;added"), List.of(csv.split("\n")));
        assertTrue(csv.endsWith("\n"));

        String md = render(ExportFormat.MARKDOWN, ViewMode.LIST, List.of(sign()));
        assertTrue(md.startsWith("# Log export: Lookup results\n\n**Location: 1, 2, -3**  \n"), md);
        // The Markdown table escapes the pipe with a backslash and flattens the newline, and the
        // sign row's count cell stays empty.
        assertTrue(md.endsWith("| Time | Player | Item | Count |\n| --- | --- | --- | ---: |\n"
                + "| 1 hour ago | A;b | say \"hi\", a\\|b <x>& |  |\n"), md);
        // Worked example for the action summary: wrote has one action, nothing added and one
        // removed, so its net is -1; placed has one action adding four, so its net is 4.
        assertTrue(render(ExportFormat.MARKDOWN, ViewMode.SUMMARY_ACTION, List.of(sign(), located()))
                .endsWith("| ---: |\n| wrote | 1 | 0 | 1 | -1 |\n| placed | 1 | 4 | 0 | 4 |\n"));
    }

    @Test
    void htmlEscapesEachCharacterOnce() {
        String html = render(ExportFormat.HTML, ViewMode.LIST, List.of(sign()));
        // HTML keeps the newline but turns quotes, angle brackets and ampersands into entities
        // exactly once. The next lines check this by ruling out raw markup and doubled escaping,
        // also in the filter text.
        assertTrue(html.contains("<td>A;b</td><td>say &quot;hi&quot;, a|b\n&lt;x&gt;&amp;</td><td class=\"n rem\">"),
                html);
        assertTrue(html.contains("Rows: 1 of 5 (filtered)  ·  Filters: player=&lt;A&amp;B&gt;  ·  Exported "), html);
        assertFalse(html.contains("<x>") || html.contains("&amp;lt;"));
        assertTrue(html.contains("width:100%}"), "the template's percent sign survives formatting");
    }

    @Test
    void jsonKeepsTheRawFieldsAndLeavesOutWhatARowLacks() {
        JsonObject root = JsonParser.parseString(render(ExportFormat.JSON, ViewMode.LIST, List.of(located(), sign())))
                .getAsJsonObject();
        assertEquals("list", root.get("view").getAsString());
        assertEquals("", root.get("command").getAsString());
        assertEquals("player=<A&B>", root.get("filters").getAsString());
        assertEquals(5, root.get("loadedRows").getAsInt());
        JsonArray entries = root.getAsJsonArray("entries");
        JsonObject placed = entries.get(0).getAsJsonObject();
        assertEquals(located().exactTimeLocal(), placed.get("time").getAsString());
        // 120 is the two-minute age of the located row.
        assertEquals(120, placed.get("secondsAgo").getAsLong());
        assertEquals("placed", placed.get("action").getAsString());
        assertEquals("{\"x\":1,\"y\":2,\"z\":-3,\"world\":\"world\"}", placed.get("location").toString());
        assertEquals("[\"Sharpness V\"]", placed.get("details").toString());
        JsonObject sign = entries.get(1).getAsJsonObject();
        // Fields the sign row lacks are left out rather than written as null, while the raw sign
        // text keeps its newline and container is still written as false.
        assertFalse(sign.has("time") || sign.has("itemName") || sign.has("location") || sign.has("itemId"));
        assertEquals("say \"hi\", a|b\n<x>&", sign.get("sign").getAsString());
        assertTrue(sign.get("container").isJsonPrimitive() && !sign.get("container").getAsBoolean());
    }
}

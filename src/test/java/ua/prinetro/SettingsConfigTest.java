/*
 * Checks how Config.reload treats cpg.json and the older coprotua.json, using a temporary game
 * directory that is new for each test. Each test writes a file by hand, reloads, and then checks
 * both the returned Config and what stays on disk. Defaults are taken from a freshly constructed
 * Config, so the assertions follow whatever the defaults are.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file's rules: first run, legacy migration, salvage and the sanitising of hand edits. */
class SettingsConfigTest {
    /**
     * A new temporary game directory is made for each test, so one test's files cannot leak into
     * the next.
     */
    @TempDir
    Path game;
    /**
     * The config folder inside the game directory, which is where cpg.json and coprotua.json are
     * expected.
     */
    Path dir;

    @BeforeEach
    void inFreshGameDir() throws IOException {
        // The game directory must be set before any reload so that Config resolves its files under
        // this test's temporary folder.
        FMLPaths.setGameDir(game);
        dir = Files.createDirectories(game.resolve("config"));
    }

    @Test
    void firstRunWritesDefaultsAndLegacyFileIsMigratedOnce() throws IOException {
        // There is no file yet, so reload writes the defaults: rowHeight 22 and no revision key.
        Config fresh = Config.reload();
        String written = Files.readString(dir.resolve("cpg.json"));
        assertTrue(written.contains("\"rowHeight\": 22"));
        assertFalse(written.contains("revision"));
        assertEquals(new Config().actionColours, fresh.actionColours);

        // With cpg.json gone and coprotua.json present, the next reload migrates the legacy file.
        Files.delete(dir.resolve("cpg.json"));
        // The legacy flat templates and history move under the "lookup" command. Flat history at 5
        // merges with the existing lookup entry at 1, giving the order 1, 5, and both flat fields
        // end up empty.
        String legacy = "{\"rowHeight\": 30, \"commandTemplates\": {\"mine\": {\"time\": \"2h\"}},"
                + " \"commandHistory\": [{\"at\": 5}], \"historyByCommand\": {\"lookup\": [{\"at\": 1}]}}";
        Files.writeString(dir.resolve("coprotua.json"), legacy);
        Config carried = Config.reload();
        assertEquals(30, carried.rowHeight);
        assertEquals("2h", carried.templatesByCommand.get("lookup").get("mine").time);
        assertEquals(List.of(1L, 5L), carried.historyByCommand.get("lookup").stream().map(r -> r.at).toList());
        assertTrue(carried.commandTemplates.isEmpty() && carried.commandHistory.isEmpty());
        assertTrue(Files.readString(dir.resolve("cpg.json")).contains("\"rowHeight\": 30"));
        // Migration writes cpg.json but leaves the legacy file byte for byte as it was.
        assertEquals(legacy, Files.readString(dir.resolve("coprotua.json")));

        // Once cpg.json exists, the legacy file is no longer read, so rowHeight stays 30 rather
        // than 40.
        Files.writeString(dir.resolve("coprotua.json"), "{\"rowHeight\": 40}");
        assertEquals(30, Config.reload().rowHeight);
    }

    @Test
    void unreadableFileIsKeptAsideAndItsReadableCollectionsSalvaged() throws IOException {
        // The string rowHeight makes the whole file unparseable. Well-typed collections
        // (blockGroups, extraAgoWords) are kept, numeric extraVerbs is dropped, and scalars such
        // as autoOpen fall back to their defaults instead of the file's false.
        String broken = "{\"rowHeight\": \"tall\", \"autoOpen\": false, \"blockGroups\": {\"ores\": [\"iron_ore\"]},"
                + " \"extraVerbs\": [1, 2], \"extraAgoWords\": [\"geleden\"]}";
        Files.writeString(dir.resolve("cpg.json"), broken);
        Config rescued = Config.reload();
        assertEquals(Map.of("ores", List.of("iron_ore")), rescued.blockGroups);
        assertEquals(List.of("geleden"), rescued.extraAgoWords);
        assertTrue(rescued.extraVerbs.isEmpty());
        assertEquals(22, rescued.rowHeight);
        assertTrue(rescued.autoOpen);
        // The unreadable file is left in place, and a copy is written beside it under a name
        // beginning cpg.json.unreadable-.
        assertEquals(broken, Files.readString(dir.resolve("cpg.json")));
        try (var files = Files.list(dir)) {
            Path backup = files.filter(p -> p.getFileName().toString().startsWith("cpg.json.unreadable-"))
                    .findFirst().orElseThrow();
            assertEquals(broken, Files.readString(backup));
        }

        // A top-level value that is not an object yields nothing to salvage, so blockGroups stays
        // at its default.
        Files.writeString(dir.resolve("cpg.json"), "[not, an object");
        assertEquals(new Config().blockGroups, Config.reload().blockGroups);
    }

    @Test
    void handEditsAreClampedAndMissingPartsRefilled() throws IOException {
        // Expected results after clamping: configVersion 0→1, rowHeight 10→14, tableWidth
        // 5000→900, offset 900→840, requestGapTicks 0→2, historyMaxEntries 5→1000, pickerColumns
        // 40→12. Empty or blank values fall back to defaults, and null lists become empty.
        Files.writeString(dir.resolve("cpg.json"), "{\"configVersion\": 0, \"rowHeight\": 10, \"tableWidth\": 5000,"
                + " \"serverUtcOffsetMinutes\": 900, \"requestGapTicks\": 0, \"historyMaxEntries\": 5,"
                + " \"pickerColumns\": 40, \"statusPrefixes\": [], \"headerKeyword\": \" \", \"actionColours\": {},"
                + " \"extraAgoWords\": null, \"extraVerbs\": null, \"blockGroups\": null}");
        Config c = Config.reload();
        assertEquals(List.of(1, 14, 900, 840, 2, 1000, 12), List.of(c.configVersion, c.rowHeight, c.tableWidth,
                c.serverUtcOffsetMinutes, c.requestGapTicks, c.historyMaxEntries, c.pickerColumns));
        assertEquals(new Config().statusPrefixes, c.statusPrefixes);
        assertEquals("coreprotect", c.headerKeyword);
        assertEquals(ActionColours.DEFAULTS, c.actionColours);
        assertTrue(c.extraAgoWords.isEmpty() && c.extraVerbs.isEmpty() && c.blockGroups.isEmpty());

        // A blank file reads as defaults but is not rewritten; only reset() writes the defaults
        // over it.
        Files.writeString(dir.resolve("cpg.json"), "  ");
        assertEquals(22, Config.reload().rowHeight);
        assertEquals("  ", Files.readString(dir.resolve("cpg.json")));
        Config.reset();
        assertTrue(Files.readString(dir.resolve("cpg.json")).contains("\"tableWidth\": 470"));
    }

    @Test
    void wordsInAReloadedFileReachTheParser() throws IOException {
        // The age word in this line is not built in, so the line only parses once the word is
        // listed in extraAgoWords.
        String line = "1.00/h geleden - Steve broke stone.";
        Files.writeString(dir.resolve("cpg.json"), "{}");
        Config.reload();
        assertEquals(null, CoProtParser.parseEntry(line));
        Files.writeString(dir.resolve("cpg.json"), "{\"extraAgoWords\": [\"geleden\"]}");
        // Reload must hand the new word list to the parser, which is why the same line now yields
        // the actor.
        Config.reload();
        assertEquals("Steve", CoProtParser.parseEntry(line).actor());
    }
}

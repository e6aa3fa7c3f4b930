/*
 * Checks that lookup rows are stored per server in JSON files under coreprotectgui-data, along
 * with the skin cache in config. Saves happen on shutdown, on a server switch and periodically on
 * ticks, and some run off the test thread, which is why results are polled. HistoryStore.toStored
 * decides which rows are kept and under what block key, and remember applies the keepHistory and
 * historyMaxEntries settings.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The per-server history and the skin cache kept on disk. */
class StoreHistoryTest {
    /**
     * Settings changed by one test, such as keepHistory or historyMaxEntries, are put back before
     * the next.
     */
    @BeforeEach
    void defaultSettings() {
        Config.reset();
    }

    private static Path data(String file) {
        // One history file per server, named history-<server key>.json.
        return Game.DIR.toPath().resolve("coreprotectgui-data").resolve(file);
    }

    /** A stamped row, as the time hover gives it, at the header's block. */
    private static void lookup(String actor, String stamp) {
        // Closing the screen first lets the lookup open a fresh results window.
        Game.MC.gui.setScreen(null);
        Game.run("chat ----- Lookup Results ----- (x10/y64/z-5)",
                "chat " + ResultWindow.row("1.00/h ago", stamp, " - " + actor + " broke stone."), "chat Page 1/1");
        Game.ticks(2);
    }

    /**
     * Polls every 50 ms, up to 100 times (about five seconds), and fails if the text never shows
     * up.
     */
    private static String waitFor(Path file, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (Files.exists(file) && Files.readString(file).contains(text)) {
                return Files.readString(file);
            }
            Thread.sleep(50);
        }
        throw new AssertionError(file + " never held " + text);
    }

    @Test
    void historyIsSavedPerServerOnShutdownAndPeriodicallyWithTheSkinCache() throws Exception {
        Game.run("server localhost");
        lookup("Steve", "2026-03-01 10:00:00");
        // The shutdown event forces a save; the block key is the dimension joined to the header's
        // coordinates.
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
        String local = Files.readString(data("history-localhost.json"));
        assertTrue(local.contains("\"actor\": \"Steve\"") && local.contains("overworld:10:64:-5"), local);

        lookup("Ann", "2026-03-01 10:30:00");
        // Switching server saves localhost's history, which now includes Ann. The new key is
        // lowercased, with ':' turned into '_'.
        Game.run("server Play.Example.org:25565");
        lookup("Bob", "2026-03-01 11:00:00");
        waitFor(data("history-localhost.json"), "Ann");
        PropertyMap textures = new PropertyMap(ImmutableMultimap.of("textures", new Property("textures", "abc")));
        Game.MC.getConnection().setPlayers(List.of(new PlayerInfo(new GameProfile(UUID.randomUUID(), "Zed", textures))));
        // Two hundred ticks trigger the periodic save of both the history and the skin cache, and
        // skins record the server key.
        Game.ticks(200);
        String remote = waitFor(data("history-play.example.org_25565.json"), "Bob");
        assertFalse(remote.contains("Steve"));
        String skins = waitFor(Game.DIR.toPath().resolve("config/cpg-skins.json"), "Zed");
        assertTrue(skins.contains("\"server\": \"play.example.org_25565\""), skins);
        assertFalse(Files.readString(data("history-localhost.json")).contains("Bob"));
        // Puts back the server and tab list that later tests expect.
        Game.run("server localhost", "tab Player");
    }

    private static Row row(String actor, String stamp) {
        return new Row(new LogEntry(1, 'h', false, actor, "broke", 1, "stone", null, 0), null, stamp, null);
    }

    @Test
    void onlyStampedLocatedRowsAreKeptAtTheirOwnOrTheHeadersBlock() {
        // attachLocation applies to the row added just before it (Alex), so Steve keeps the
        // header's block. Nobody has no stamp and is dropped.
        Lookup lookup = new Lookup(new CoProtParser.Header("block", 10, 64, -5));
        lookup.add(row("Steve", "2026-01-01 10:00:00"));
        lookup.add(row("Alex", "2026-01-01 11:00:00"));
        lookup.attachLocation(new CoProtParser.Location(1, 2, 3, "minecraft:the_nether", null), null);
        lookup.add(row("Nobody", null));
        List<StoredEntry> stored = HistoryStore.toStored(lookup, lookup.rows());
        assertEquals(List.of("minecraft:overworld:10:64:-5", "minecraft:the_nether:1:2:3"),
                stored.stream().map(StoredEntry::blockKey).toList());

        // A header with no block and rows with no location of their own leave nothing to store.
        Lookup unlocated = new Lookup(new CoProtParser.Header("near", 0, 0, 0, false));
        unlocated.add(row("Steve", "2026-01-01 10:00:00"));
        assertTrue(HistoryStore.toStored(unlocated, unlocated.rows()).isEmpty());
    }

    @Test
    void settingsDecideWhatIsKeptAndTheFileIsPrunedAndReread() throws Exception {
        Game.run("server rules.example");
        Config config = Config.get();
        Lookup lookup = new Lookup(new CoProtParser.Header("block", 7, 7, 7));
        for (int hour = 10; hour < 13; hour++) {
            lookup.add(row("Steve", "2026-01-01 " + hour + ":00:00"));
        }
        config.keepHistory = false;
        // With history off, remember takes no rows.
        assertEquals(0, HistoryStore.remember(lookup));
        config.keepHistory = true;
        config.historyMaxEntries = 2;
        config.keepInMemory = false;
        // All three rows are counted, but the file keeps only the newest two, so 10:00 is pruned.
        // get() then rereads those two.
        assertEquals(3, HistoryStore.remember(lookup));
        String file = waitFor(data("history-rules.example.json"), "12:00:00");
        assertFalse(file.contains("10:00:00"), file);
        assertEquals(2, HistoryStore.get().size());

        Files.writeString(data("history-rules.example.json"), "{ not json");
        // After forget clears memory, an unparseable file reads as empty.
        HistoryStore.forget();
        assertEquals(0, HistoryStore.get().size());
        // A file that cannot be read is not overwritten by the next save.
        assertEquals(3, HistoryStore.remember(lookup));
        // Gives any background save time to run before checking that the file is unchanged.
        Thread.sleep(300);
        assertEquals("{ not json", Files.readString(data("history-rules.example.json")));

        // Two results in a row: the second is merged into the file the first one's save wrote.
        Files.delete(data("history-rules.example.json"));
        // The cap is raised so that rows from both lookups fit.
        config.historyMaxEntries = 10;
        Lookup other = new Lookup(new CoProtParser.Header("block", 8, 8, 8));
        other.add(row("Alex", "2026-01-02 10:00:00"));
        HistoryStore.remember(lookup);
        HistoryStore.remember(other);
        assertTrue(waitFor(data("history-rules.example.json"), ":8:8:8").contains(":7:7:7"));
        Game.run("server localhost");
    }
}

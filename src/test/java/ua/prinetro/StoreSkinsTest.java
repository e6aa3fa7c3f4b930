/*
 * Checks which face is drawn for a player name: the tab list first, then the on-disk skin cache
 * for the current server, then the default skin derived from an offline UUID. Also covers failed
 * profile lookups and the cache's own rules: keys that ignore case, a no-op save when nothing
 * changed, and a limit of 500 entries.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.DefaultPlayerSkin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Whose face a row and the user picker draw, and the skin cache behind it. */
class StoreSkinsTest {
    /**
     * The skin cache file, kept in the config folder rather than with the history.
     */
    private static final Path FILE = Game.DIR.toPath().resolve("config/cpg-skins.json");

    /** A cache file from an earlier session, read on first use. */
    @BeforeAll
    static void earlierSession() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"old\": {\"name\": \"Old\", \"uuid\": \"not-a-uuid\", \"textures\": \"t\","
                + " \"signature\": \"sig\", \"seen\": 1, \"server\": \"localhost\"}}");
    }

    private static GameProfile textured(String name, String textures) {
        return new GameProfile(UUID.randomUUID(), name,
                new PropertyMap(ImmutableMultimap.of("textures", new Property("textures", textures))));
    }

    private static Set<String> faces() {
        // Renders one frame and collects the texture of every face drawn in it.
        return Game.MC.gui.frame(0, 0).record().stream().filter(d -> d instanceof GuiGraphicsExtractor.Face)
                .map(d -> ((GuiGraphicsExtractor.Face) d).texture()).collect(Collectors.toSet());
    }

    private static String defaultFace(String seed) {
        // The default skin for the UUID built from the seed bytes; the tests pass "OfflinePlayer:"
        // plus a name.
        return DefaultPlayerSkin.get(UUID.nameUUIDFromBytes(seed.getBytes())).texture();
    }

    @Test
    void rowsAndThePickerDrawTabListThenCachedThenDefaultFaces() throws Exception {
        // The periodic sweep stores Cachy's tab-list skin on disk before Cachy leaves the tab
        // list.
        Game.run("server localhost", "tab Player Cachy");
        Game.ticks(200);
        assertTrue(Files.readString(FILE).contains("\"Cachy\""), "the sweep keeps the tab list's skins on disk");
        Game.run("server elsewhere.net");
        SkinCache.remember(textured("Faraway", "f"));
        Game.run("server localhost", "tab Player Tabby");
        Game.MC.gui.setScreen(null);
        Game.run("chat ----- Lookup Results ----- (x10/y64/z-5)", "chat 1.00/h ago - Tabby broke stone.",
                "chat 2.00/h ago - Cachy broke stone.", "chat 3.00/h ago - Nobody1 broke stone.", "chat Page 1/1");
        Game.ticks(2);
        // Tabby comes from the tab list, Cachy from the cache and Nobody1 from the default skin.
        assertEquals(Set.of("skins/Tabby", "skins/Cachy", defaultFace("OfflinePlayer:Nobody1")), faces());

        Game.MC.gui.setScreen(new PlayerAddScreen(null, new ArrayList<>(), () -> { }));
        assertTrue(faces().containsAll(List.of("skins/Tabby", "skins/Cachy", "skins/Player")));
        assertTrue(Game.texts().contains("Cachy"));
        // Faraway was cached for another server, so the picker on localhost does not offer it.
        assertFalse(Game.texts().contains("Faraway"));
        Game.MC.gui.setScreen(null);
    }

    @Test
    void aFailedProfileLookupKeepsTheDefaultFaceAndMarksTheNameFailed() throws Exception {
        // Reads the private set of names whose lookup failed, since no accessor exposes it.
        var field = Skins.class.getDeclaredField("FAILED");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Set<String> failed = (Set<String>) field.get(null);
        // The default face comes back at once while the lookup runs in the background.
        assertEquals(defaultFace("OfflinePlayer:Ghost_7"), Skins.skin("Ghost_7").texture());
        assertTrue(Skins.skin("no such name").isDefault());
        // Failed names are stored lowercased; this polls every 50 ms for up to about ten seconds.
        for (int i = 0; i < 200 && !failed.containsAll(Set.of("ghost_7", "no such name")); i++) {
            Thread.sleep(50);
        }
        assertTrue(failed.containsAll(Set.of("ghost_7", "no such name")), failed.toString());
    }

    @Test
    void theCacheReadsItsFileKeysByNameIgnoringCaseAndKeepsFiveHundred() throws Exception {
        GameProfile old = SkinCache.profileFor("OLD");
        // Lookup ignores case. The unparseable uuid is replaced by the offline one for the stored
        // name, while the signature is kept.
        assertEquals(SkinCache.offlineUuid("Old"), old.id());
        assertEquals("sig", old.properties().get("textures").iterator().next().signature());
        assertNull(SkinCache.profileFor("Bare"));
        // A profile without textures is not cached.
        SkinCache.remember(new GameProfile(UUID.randomUUID(), "Bare"));
        assertNull(SkinCache.profileFor("bare"));

        SkinCache.remember(textured("Same", "s"));
        SkinCache.saveIfDirty();
        Files.writeString(FILE, "{}");
        SkinCache.remember(textured("SAME", "s"));
        SkinCache.saveIfDirty();
        // The same name in different case with the same textures counts as no change, so nothing
        // is written over {}.
        assertEquals("{}", Files.readString(FILE));

        Game.run("server trim.example");
        for (int i = 0; i < 505; i++) {
            SkinCache.remember(textured("n" + i, "x"));
        }
        // All 505 names are held until the save, which trims to 500; Old, seen at 1, is among
        // those dropped from memory and file.
        assertEquals(505, SkinCache.knownNicks().size());
        SkinCache.saveIfDirty();
        assertEquals(500, SkinCache.size());
        assertNull(SkinCache.profileFor("old"));
        assertFalse(Files.readString(FILE).contains("\"Old\""));
        Game.run("server localhost");
    }
}

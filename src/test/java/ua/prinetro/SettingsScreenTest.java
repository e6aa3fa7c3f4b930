/*
 * Drives the settings screen through the Game test harness: opening it from the mods list, the mod
 * menu and the results window's gear, toggles, steppers, typed values, reload and reset. It also
 * covers detecting the server's clock offset from the time stamps in rows. The last test calls
 * ServerOffset directly with a fixed "now", so it does not depend on the clock.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

/** The settings screen, its file, and the server clock offset. */
class SettingsScreenTest {
    /**
     * The same pattern as the exact-time hover text that rows carry.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The {@code index}-th control drawn on the row captioned {@code caption}. */
    private static AbstractWidget control(String caption, int index) {
        // Controls on a row share its caption's y minus 6 and sit to the right of it. The index
        // picks among them in render order; for example, index 1 on "Row height" is the stepper
        // that raises the value.
        GuiGraphicsExtractor.Text t = Game.text(caption);
        return Game.screen().renderables().stream()
                .filter(w -> w.visible && w.getY() == t.y() - 6 && w.getX() > t.x()).toList().get(index);
    }

    /** A one-page lookup whose rows, one hour old, carry the server's exact time at {@code offsetHours}. */
    private static void lookup(String actor, Integer offsetHours) {
        // Every row reads one hour old. Its hover stamp is UTC now plus offsetHours minus 1, plus
        // 40 seconds per row, so the implied server clock is UTC+offsetHours. A null offset leaves
        // out the hover, so the rows carry no stamp.
        Game.run("chat ----- Lookup Results ----- (x10/y64/z-5)");
        for (int i = 0; i < 3; i++) {
            String age = "{\"text\":\"1.00/h ago\"" + (offsetHours == null ? "" : ",\"hover_event\":{\"action\":"
                    + "\"show_text\",\"value\":\"" + LocalDateTime.now(ZoneOffset.UTC)
                    .plusHours(offsetHours - 1).plusSeconds(i * 40).format(STAMP) + "\"}") + "}";
            Game.run("chat {\"text\":\"\",\"extra\":[" + age + ",{\"text\":\" - " + actor + " broke stone.\"}]}");
        }
        Game.run("chat Page 1/1");
        // Two ticks let the lookup finish and its results window open.
        Game.ticks(2);
    }

    @Test
    void settingsOpenFromModsListModMenuAndGearAndToggleSaves() throws Exception {
        // Start with no screen open, so that Done can be checked to return to nothing.
        Game.MC.gui.setScreen(null);
        Game.run("mods");
        assertInstanceOf(ConfigScreen.class, Game.screen());
        boolean before = Config.get().animations;
        Game.click(control("Animations", 0));
        assertEquals(!before, Config.get().animations);
        assertEquals(before ? "Off" : "On", control("Animations", 0).getMessage().getString());
        // The toggle is written to the file straight away, without waiting for Done.
        assertTrue(Files.readString(Config.path()).contains("\"animations\": " + !before));
        Game.click("Done");
        assertNull(Game.screen());

        lookup("Steve", null);
        Screen results = Game.screen();
        assertInstanceOf(CoProtScreen.class, results);
        Game.run("modmenu");
        assertInstanceOf(ConfigScreen.class, Game.screen());
        Game.click("Done");
        // Settings opened over the results return to that same screen instance, not to a new one.
        assertSame(results, Game.screen());
        Game.click("Settings");
        assertInstanceOf(ConfigScreen.class, Game.screen());
    }

    @Test
    void steppersAndTypedValuesClampAndReloadResetReadTheFile() throws Exception {
        Game.MC.gui.setScreen(null);
        // Start from defaults: rowHeight 22, tableWidth 470, offset 0.
        Config.reset();
        Game.run("mods");
        Game.click(control("Row height", 1));
        // One click of the raising stepper takes 22 to 24.
        assertEquals(24, Config.get().rowHeight);
        for (int i = 0; i < 10; i++) {
            Game.click(control("Server time zone", 0));
        }
        // Ten clicks of the first zone control go from 0 to -600 minutes, which is 60 minutes per
        // click.
        assertEquals(-600, Config.get().serverUtcOffsetMinutes);
        assertTrue(Game.texts().contains("UTC-10"));

        // Clicking the shown value opens it for typing. 9999 is clamped to 900, and a non-numeric
        // entry leaves 900 unchanged.
        Game.clickText("470");
        Game.run("press 42", "press 42", "press 42", "type 9999", "press 40");
        assertEquals(900, Config.get().tableWidth);
        Game.clickText("900");
        Game.run("press 42", "press 42", "press 42", "type x1", "press 40");
        assertEquals(900, Config.get().tableWidth);

        String file = Files.readString(Config.path());
        assertTrue(file.contains("\"tableWidth\": 900"), file);
        // Edits the file behind the screen's back; the reload reads 300 as it is and clamps 99 to
        // 48.
        Files.writeString(Config.path(), file.replace("\"tableWidth\": 900", "\"tableWidth\": 300")
                .replace("\"rowHeight\": 24", "\"rowHeight\": 99"));
        Game.click("Reload from file");
        assertEquals(300, Config.get().tableWidth);
        assertEquals(48, Config.get().rowHeight);
        // The screen's fields are refreshed from the reloaded values, not just the config.
        assertTrue(Game.texts().containsAll(List.of("300", "48")), Game.texts().toString());

        Game.click("Reset to defaults");
        assertEquals(470, Config.get().tableWidth);
        assertTrue(Files.readString(Config.path()).contains("\"tableWidth\": 470"));
        assertTrue(Game.texts().containsAll(List.of("470", "22", "UTC")));
    }

    @Test
    void detectOffsetFillsTheSettingFromTheLastResult() {
        Game.MC.gui.setScreen(null);
        Config.reset();
        // Rows without stamps give nothing to detect from, so the offset stays at 0.
        lookup("Alex", null);
        Game.run("mods");
        Game.click("Detect server time zone");
        assertTrue(Game.chat().getLast().contains("Could not detect the time zone"));
        assertEquals(0, Config.get().serverUtcOffsetMinutes);

        Game.MC.gui.setScreen(null);
        lookup("Alex", 2);
        Game.run("mods");
        Game.click("Detect server time zone");
        // Rows stamped two hours ahead of UTC give 120 minutes.
        assertEquals(120, Config.get().serverUtcOffsetMinutes);
        assertTrue(Game.chat().getLast().endsWith("Server time zone set to UTC+2."), Game.chat().getLast());
        assertTrue(Game.texts().contains("UTC+2"));

        Game.MC.gui.setScreen(null);
        lookup("Alex", -13);
        Game.run("mods");
        Game.click("Detect server time zone");
        // A detected -13 hours is stored as -720, the lower end of the range that Config enforces.
        assertEquals(-720, Config.get().serverUtcOffsetMinutes);
        assertTrue(Game.chat().getLast().endsWith("Server time zone set to UTC-12."), Game.chat().getLast());
    }

    @Test
    void offsetRoundsToTheMinuteThenTheQuarterAndNeedsAFullStamp() {
        // now is 12:00 UTC on the given day in epoch seconds. An implied offset is the stamp minus
        // (now minus secondsAgo): 12:01:30 gives 1.5 minutes, rounded to 2; 3600 seconds ago
        // against 13:00:00.250 with trailing text gives 120.
        long now = LocalDateTime.of(2026, 1, 1, 12, 0).toEpochSecond(ZoneOffset.UTC);
        assertEquals(2, ServerOffset.impliedMinutes(row(0, "2026-01-01 12:01:30"), now));
        assertEquals(120, ServerOffset.impliedMinutes(row(3600, "2026-01-01 13:00:00.250 CET"), now));
        // A stamp without seconds, with an impossible month, or that is null yields no offset.
        assertNull(ServerOffset.impliedMinutes(row(0, "2026-01-01 12:00"), now));
        assertNull(ServerOffset.impliedMinutes(row(0, "2026-13-01 12:00:00"), now));
        assertNull(ServerOffset.impliedMinutes(row(0, null), now));
        assertNull(ServerOffset.detect(List.of(row(0, "yesterday at noon")), now));
        // Median (upper middle of an even count), then the nearest 15 minutes: 52 gives 45, 53 gives 60.
        assertEquals(45, ServerOffset.detect(List.of(row(0, "2026-01-01 12:52:00"),
                row(0, "2026-01-01 11:00:00")), now));
        // The offsets are 53, -60 and 180; the median 53 rounds to 60.
        assertEquals(60, ServerOffset.detect(List.of(row(0, "2026-01-01 12:53:00"),
                row(0, "2026-01-01 11:00:00"), row(0, "2026-01-01 15:00:00")), now));
        // Fifteen hours comes back as 900 unclamped; limiting to the range happens only when the
        // setting is stored.
        assertEquals(900, ServerOffset.detect(List.of(row(0, "2026-01-02 03:00:00")), now));
    }

    private static Row row(int secondsAgo, String stamp) {
        // The age is secondsAgo in unit 's', so now minus secondsAgo is the moment the stamp is
        // compared against.
        return new Row(new LogEntry(secondsAgo, 's', false, "Steve", "broke", 1, "stone", null, 0), null, stamp, null);
    }
}

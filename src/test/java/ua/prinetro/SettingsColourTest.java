/*
 * Drives the action colours screen and calls ActionColours and IconLibrary directly. It checks
 * picking a colour by preset, by hex text or with the HSV mixer, and picking an icon from the icon
 * folder. It also covers resetting one colour or all of them, and strict hex parsing. The icon
 * folder under the game directory is shared between tests, so clearIcons empties it and reloads
 * the library before and after the icon tests. The colour clicks are given in screen pixels, so
 * the coordinate arithmetic must follow the screen's layout.
 */
package ua.prinetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Action colours and icons, the icon folder included. */
class SettingsColourTest {
    private static final Path ICONS = Game.DIR.toPath().resolve("config/coreprotectgui-icons");

    /**
     * Creates the folder if needed, deletes every file in it and reloads, so IconLibrary then
     * lists nothing.
     */
    private static void clearIcons() throws IOException {
        Files.createDirectories(ICONS);
        try (var files = Files.list(ICONS)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
        IconLibrary.reload();
    }

    private static Path icon(String file) throws IOException {
        // An 8 by 8 ARGB picture, all transparent but for one opaque black pixel at 3, 3, written
        // as a PNG under the given name.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(3, 3, 0xFF000000);
        Path path = ICONS.resolve(file);
        ImageIO.write(image, "png", path.toFile());
        return path;
    }

    private static void openColours() {
        Config.get().animations = false; // the list fades in otherwise, drawing nothing on the first frame
        Game.MC.gui.setScreen(null);
        Game.run("mods");
        Game.click("Action colours and icons");
        assertInstanceOf(ColourScreen.class, Game.screen());
    }

    /** Replaces the hex field's text, as select-all and typing do. */
    private static void typeHex(String hex) {
        Game.click(Game.widget("Hex colour"));
        Game.run("press 74", "press 77 1", "type " + hex);
    }

    @Test
    void pickAColourAndAFolderIconThenResetThem() throws IOException {
        clearIcons();
        Path pickaxe = icon("pickaxe.png");
        openColours();
        // Choosing the broke row selects the action whose colour and icon the fields then edit.
        Game.clickText(Names.verb("broke"));
        typeHex("#123456");
        assertEquals("#123456", Config.get().actionColours.get("broke"));
        // With pickaxe the only picture in the folder, one step of the icon selector lands on it.
        Game.click("▶");
        assertEquals("pickaxe", Config.get().actionIcons.get("broke"));
        assertTrue(Game.texts().contains("pickaxe"), Game.texts().toString());
        Game.click("Done");
        String file = Files.readString(Config.path());
        // Done writes the config file, which then holds broke under both the colour map and the
        // icon map.
        assertTrue(file.contains("\"broke\": \"#123456\"") && file.contains("\"broke\": \"pickaxe\""), file);

        Game.click("Action colours and icons");
        Game.clickText(Names.verb("broke"));
        Files.delete(pickaxe);
        // After the picture is deleted, Rescan rereads the folder and drops the icon mapping that
        // named it.
        Game.click("Rescan");
        assertFalse(Config.get().actionIcons.containsKey("broke"));
        Game.click("Reset this one");
        assertEquals("#E08585", Config.get().actionColours.get("broke"));
        Config.get().actionColours.put("zapped", "#000001");
        // Reset all restores the defaults map exactly, which removes the added zapped entry as
        // well.
        Game.click("Reset all");
        assertEquals(ActionColours.DEFAULTS, Config.get().actionColours);
    }

    /** Every preset and typed colour comes back as itself through the screen's HSV split and ActionColours. */
    @Test
    void coloursSurviveTheHsvRoundTrip() {
        openColours();
        Game.clickText(Names.verb("placed"));
        // mixerX works out to 100 + 150 + 18 = 268.
        int mixerX = (640 - 440) / 2 + 150 + 18;
        for (int i = 0; i < ActionColours.PRESETS.size(); i++) {
            // Presets lie eight to a row in 16-pixel cells, and each click lands 5 pixels inside a
            // cell. Preset 9, for example, is clicked at x 268 + 16 + 5 = 289 and y 182 + 16 + 5 =
            // 203.
            int x = mixerX + (i % 8) * 16 + 5;
            int y = 182 + (i / 8) * 16 + 5;
            Game.run("click " + x + " " + y, "release " + x + " " + y);
            assertEquals(ActionColours.toHex(ActionColours.PRESETS.get(i)), Config.get().actionColours.get("placed"));
        }
        // Pure black, a grey, a near-black and mixed channels must each come back unchanged from
        // the HSV split.
        for (String hex : List.of("#FF0080", "#010203", "#808080", "#000000", "#FEFF01", "#7F00FF")) {
            typeHex(hex);
            assertEquals(hex, Config.get().actionColours.get("placed"));
        }
        // Half-way along the hue bar, then the field's grey left edge and back: the hue is kept.
        Game.run("click " + (mixerX + 48) + " 164", "release " + (mixerX + 48) + " 164", "click " + mixerX + " 66",
                "release " + mixerX + " 66", "click " + (mixerX + 90) + " 66", "release " + (mixerX + 90) + " 66");
        assertEquals("#0EE4E4", Config.get().actionColours.get("placed"));
        Game.MC.gui.setScreen(null);
    }

    @Test
    void hexTextParsesStrictlyAndDefaultsComeBack() {
        // Starts from the defaults, so the broke colour below is the default one.
        ActionColours.restoreAllDefaults();
        // Parsing trims spaces and takes one optional hash followed by exactly six hex digits;
        // anything else, null included, gives null.
        assertEquals(0xFF8000, ActionColours.parse(" #ff8000 "));
        assertEquals(0x0A0B0C, ActionColours.parse("0a0b0c"));
        assertNull(ActionColours.parse("#FF80"));
        assertNull(ActionColours.parse("#GG8000"));
        assertNull(ActionColours.parse("##FF8000"));
        assertNull(ActionColours.parse(null));
        // toHex drops the alpha byte, so 0x7FFF8000 prints as #FF8000.
        assertEquals("#FF8000", ActionColours.toHex(0x7FFF8000));
        // of returns the colour with full alpha. An action without a default colour, such as
        // melted, falls back here to the classic theme's removed colour.
        assertEquals(0xFFE08585, ActionColours.of("broke", false));
        assertEquals(Theme.CLASSIC.removed, ActionColours.of("melted", false));

        Config.get().actionColours.put("melted", "#010101");
        Config.get().actionColours.put("broke", "#010101");
        assertEquals(0xFF010101, ActionColours.of("melted", true));
        // restoreDefault removes a key that has no default and puts a key that has one back to its
        // default value.
        ActionColours.restoreDefault("melted");
        ActionColours.restoreDefault("broke");
        assertFalse(Config.get().actionColours.containsKey("melted"));
        assertEquals("#E08585", Config.get().actionColours.get("broke"));
    }

    @Test
    void iconFolderListsLoadablePicturesSortedAndRereadsOnReload() throws IOException {
        clearIcons();
        icon("b.png");
        icon("a.PNG");
        icon(".png");
        Files.writeString(ICONS.resolve("notes.txt"), "not a picture");
        Files.writeString(ICONS.resolve("broken.png"), "not a picture");
        IconLibrary.reload();
        // Names are sorted and lose a .png ending in any case, so a.PNG is listed as a, while .png
        // keeps its full name. The text file and the PNG that does not decode are left out.
        assertEquals(List.of(".png", "a", "b"), IconLibrary.names());
        assertNotNull(IconLibrary.shape("a"));
        assertNull(IconLibrary.shape("broken"));
        assertNull(IconLibrary.shape(""));
        // A file added after a reload stays unlisted until the next reload.
        icon("c.png");
        assertEquals(3, IconLibrary.names().size());
        IconLibrary.reload();
        assertEquals(List.of(".png", "a", "b", "c"), IconLibrary.names());
        clearIcons();
    }
}

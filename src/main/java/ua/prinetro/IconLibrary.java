package ua.prinetro;

import com.mojang.blaze3d.Blaze3D;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures in {@code coreprotectgui-icons/}, held as the cells they reduce to.
 *
 * <p>The folder is read on first use and kept until {@link #reload()}.</p>
 */
public final class IconLibrary {
    private IconLibrary() {
    }

    private static final org.slf4j.Logger LOGGER =
            org.slf4j.LoggerFactory.getLogger("coreprotectgui");

    private static final String FOLDER_NAME = "coreprotectgui-icons";

    /** Name to cells. Null until the folder has been read. */
    private static Map<String, String[]> loaded;

    /** Sorted by file name. */
    private static List<String> names = List.of();

    /** {@code null} when the config folder cannot be resolved. */
    public static Path folder() {
        try {
            return Platform.configDir().resolve(FOLDER_NAME);
        } catch (Throwable exception) {
            // Any failure, not only an I/O error, means there is no folder. Callers then see no
            // icons.
            return null;
        }
    }

    /** Every icon that can be given to an action. */
    public static List<String> names() {
        ensureScanned();
        return names;
    }

    /** The cells for a name, or {@code null} for one there is no file behind. */
    public static String[] shape(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        ensureScanned();
        // Names are file names without the extension, in the case they have on disk.
        return loaded.get(name);
    }

    /** Drops what was read, so a file added since takes effect. */
    public static void reload() {
        // The next names() or shape() reads the folder again.
        loaded = null;
        names = List.of();
    }

    private static void ensureScanned() {
        if (loaded != null) {
            return;
        }
        // The map is set before scanning. A failed scan then leaves it empty rather than null, and
        // it is not retried until reload().
        loaded = new HashMap<>();
        List<String> found = new ArrayList<>();
        Path directory = folder();
        if (directory == null) {
            names = List.of();
            return;
        }
        try {
            Files.createDirectories(directory);
        } catch (java.io.IOException exception) {
            LOGGER.warn("[CPG] Could not create the icon folder at {}", directory, exception);
            names = List.of();
            return;
        }
        try (var files = Files.list(directory)) {
            List<Path> pictures = files
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(
                            java.util.Locale.ROOT).endsWith(".png"))
                    .sorted()
                    .toList();
            for (Path picture : pictures) {
                String name = stripExtension(picture.getFileName().toString());
                try {
                    loaded.put(name, IconArt.load(picture));
                    found.add(name);
                } catch (java.io.IOException | RuntimeException exception) {
                    // One unreadable picture must not erase the rest of the folder.
                    LOGGER.warn("[CPG] Skipping icon {}: {}", picture.getFileName(),
                            exception.getMessage());
                }
            }
        } catch (java.io.IOException exception) {
            LOGGER.warn("[CPG] Could not read the icon folder at {}", directory, exception);
        }
        // Only pictures that loaded are listed, so every name has cells behind it.
        names = List.copyOf(found);
    }

    /** Opens the folder in the system's file manager. */
    public static void openFolder() {
        Path directory = folder();
        if (directory == null) {
            return;
        }
        try {
            // Asked before it is created: afterwards the folder always exists, and
            // a fresh folder should get its README.
            boolean firstOpen = !Files.isDirectory(directory);
            Files.createDirectories(directory);
            if (firstOpen) {
                writeReadme(directory);
            }
            Blaze3D.openPath(directory);
        } catch (java.io.IOException exception) {
            LOGGER.warn("[CPG] Could not open the icon folder at {}", directory, exception);
        }
    }

    /**
     * Writes a note explaining how pictures are used, unless one is already there.
     */
    private static void writeReadme(Path directory) {
        Path readme = directory.resolve("README.txt");
        try {
            // An existing README is never overwritten.
            if (!Files.exists(readme)) {
                Files.writeString(readme,
                        "CoreProtectGUI -- action icons\n"
                                + "\n"
                                + "Put PNG files here. Each one turns up in the colour screen, where it\n"
                                + "can be given to any action.\n"
                                + "\n"
                                + "What happens to a picture:\n"
                                + "\n"
                                + "* It is reduced to 8x8. Drawing it at that size to begin with gives\n"
                                + "  the sharpest result; anything larger is averaged down.\n"
                                + "* It is drawn in the action's own colour, not its own, so only the\n"
                                + "  shape survives -- the colour is the one set beside it on that\n"
                                + "  screen.\n"
                                + "* If the image has transparency, the opaque parts are the shape.\n"
                                + "  If it has none, the dark parts are the shape and the light parts\n"
                                + "  are treated as background.\n"
                                + "\n"
                                + "The file name is what the screen shows, so name them for what they\n"
                                + "are rather than icon1.png.\n");
            }
        } catch (java.io.IOException exception) {
            LOGGER.warn("[CPG] Could not write the icon folder note", exception);
        }
    }

    private static String stripExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A name that starts with its only dot, such as ".png", is kept whole. "a.b.png" becomes
        // "a.b".
        return dot <= 0 ? fileName : fileName.substring(0, dot);
    }
}

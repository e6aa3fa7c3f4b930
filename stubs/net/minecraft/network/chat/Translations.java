// Stand-in for Minecraft's language table (not served by any registry): en_us.json of every namespace on the class path.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Reads assets/&lt;namespace&gt;/lang/en_us.json once, on first use, and splits templates the way the game does. */
final class Translations {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> table;

    private Translations() {
    }

    /** The template's parts in order: plain strings and the arguments put in place of %s and %n$s. */
    static List<Object> decompose(String key, Object[] args) {
        // The table holds only en_us.json, whatever language is chosen, and is filled once and
        // never reloaded, whereas the game's client follows the selected language and reloads its
        // table with resource packs.
        String template = table().getOrDefault(key, key);
        try {
            return split(template, args);
        } catch (IllegalArgumentException e) {
            // As in the game, a template that does not fit its arguments shows as it is written.
            return List.of(template);
        }
    }

    private static List<Object> split(String template, Object[] args) {
        List<Object> parts = new ArrayList<>();
        int at = 0;
        int next = 0;
        Matcher m = FORMAT.matcher(template);
        while (m.find(at)) {
            addPlain(parts, template.substring(at, m.start()));
            String conversion = m.group(2);
            if ("%".equals(conversion) && m.end() - m.start() == 2) {
                parts.add("%");
            } else if ("s".equals(conversion)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    throw new IllegalArgumentException("no argument " + index);
                }
                Object arg = args[index];
                parts.add(arg instanceof Component ? arg : String.valueOf(arg));
            } else {
                throw new IllegalArgumentException("unsupported format " + m.group());
            }
            at = m.end();
        }
        addPlain(parts, template.substring(at));
        return parts;
    }

    private static void addPlain(List<Object> parts, String piece) {
        if (piece.indexOf('%') >= 0) {
            throw new IllegalArgumentException("stray %");
        }
        if (!piece.isEmpty()) {
            parts.add(piece);
        }
    }

    private static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = Translations.class.getClassLoader();
                }
                for (Enumeration<URL> roots = loader.getResources("assets"); roots.hasMoreElements(); ) {
                    readRoot(roots.nextElement());
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("cannot read the lang files", e);
            }
        }
        return table;
    }

    private static void readRoot(URL root) throws IOException, URISyntaxException {
        if ("file".equals(root.getProtocol())) {
            try (DirectoryStream<Path> spaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                for (Path space : spaces) {
                    Path file = space.resolve("lang/en_us.json");
                    if (Files.isRegularFile(file)) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in);
                        }
                    }
                }
            }
        } else if (root.openConnection() instanceof JarURLConnection connection) {
            JarFile jar = connection.getJarFile();
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (LANG_FILE.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in);
                    }
                }
            }
        }
    }

    private static void read(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                // Values go in as written, whereas the game's loader first turns %d and %f style
                // specifiers into %s; here such a template fails in split and shows as written.
                table.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}

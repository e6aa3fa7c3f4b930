package ua.prinetro;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;

/** Drives the result window for the Window* tests: opens a captured lookup, reads and clicks what a frame drew. */
final class ResultWindow {
    private ResultWindow() {
    }

    /** Posts the lines as chat with no screen open (motion off, so every row draws at once) and returns the window. */
    static CoProtScreen open(String... chatLines) {
        Config.get().animations = false;
        Game.MC.gui.setScreen(null);
        for (String line : chatLines) {
            Game.run("chat " + line);
        }
        Game.ticks(2);
        return (CoProtScreen) Game.screen();
    }

    /** The last drawn text that is {@code label}, or it and more after a space: rows and headers come after widgets. */
    static Text text(String label) {
        List<Text> texts = Game.MC.gui.frame(0, 0).texts();
        for (int i = texts.size() - 1; i >= 0; i--) {
            String t = texts.get(i).text();
            if (t.equals(label) || t.startsWith(label + " ")) return texts.get(i);
        }
        throw new AssertionError("nothing drawn as " + label + ": " + Game.texts());
    }

    /** A press and release on the drawn text, with a mouse button (1 left, 3 right) and modifiers (1 shift). */
    static void click(String label, int button, int mods) {
        Text t = text(label);
        String at = (t.x() + 2) + " " + (t.y() + 2);
        Game.run("click " + at + " " + button + " " + mods, "release " + at + " " + button);
    }

    /** The actor names of the list's rows, top to bottom. */
    static List<String> names() {
        return column(Filters.SortKey.ACTOR.label());
    }

    /** The texts drawn in the column under the header {@code header}, top to bottom. */
    static List<String> column(String header) {
        Text head = text(header);
        return Game.MC.gui.frame(0, 0).texts().stream()
                .filter(t -> t.x() == head.x() && t.y() > head.y() + 10 && t.y() < Game.MC.gui.height - 44)
                .sorted(Comparator.comparingInt(Text::y)).map(Text::text).toList();
    }

    static boolean drawn(String prefix) {
        return Game.texts().stream().anyMatch(t -> t.startsWith(prefix));
    }

    /** An entry line as JSON chat whose age {@code age} hovers the exact time {@code at}; {@code rest} follows it. */
    static String row(String age, String at, String rest) {
        return "{\"text\":\"\",\"extra\":[{\"text\":\"" + age
                + "\",\"hover_event\":{\"action\":\"show_text\",\"value\":\"" + at + "\"}},{\"text\":\"" + rest
                + "\"}]}";
    }

    /** Whether a chat line (a notice carries a coloured prefix) ends with {@code text}. */
    static boolean noticed(String text) {
        return Game.chat().stream().anyMatch(line -> line.endsWith(text));
    }
}

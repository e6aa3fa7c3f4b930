package ua.prinetro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

/**
 * The game as the start runs it, shared by the tests of one class (each class runs in a JVM of its own): the host
 * main in a temporary game directory, driven line by line and tick by tick.
 */
final class Game {
    static final File DIR;
    static final Main HOST;
    static final Minecraft MC;

    static {
        try {
            DIR = Files.createTempDirectory("cpg-game").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        HOST = new Main(DIR);
        MC = Minecraft.getInstance();
    }

    private Game() {
    }

    /** Runs typed lines as the start does (chat, key, click, type, press, server, ...). */
    static void run(String... lines) {
        for (String line : lines) {
            HOST.handle(line);
        }
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            HOST.tick();
        }
    }

    static Screen screen() {
        return MC.gui.screen();
    }

    /** The shown widget whose label is {@code label}; fails when there is none. */
    static AbstractWidget widget(String label) {
        return widgets(label).stream().findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label + " on " + screen()));
    }

    /** A left click in the middle of the widget labelled {@code label}, pressed and released. */
    static void click(String label) {
        click(widget(label));
    }

    /** The texts one frame of the open screen draws. */
    static List<String> texts() {
        GuiGraphicsExtractor frame = MC.gui.frame(0, 0);
        return frame == null ? List.of() : frame.texts().stream().map(t -> t.text()).toList();
    }

    static List<String> sent() {
        return MC.getConnection().sentCommands();
    }

    /** The lines that reached the chat, notices included. */
    static List<String> chat() {
        return MC.gui.hud.getChat().messages().stream().map(Component::getString).toList();
    }

    /** Every shown widget labelled {@code label}, in the order the screen added them. */
    static List<AbstractWidget> widgets(String label) {
        return screen().renderables().stream()
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).toList();
    }

    /** A left click in the middle of {@code w}, pressed and released. */
    static void click(AbstractWidget w) {
        int x = w.getX() + w.getWidth() / 2;
        int y = w.getY() + w.getHeight() / 2;
        run("click " + x + " " + y, "release " + x + " " + y);
    }

    /** The first text a frame draws as {@code text}; fails when there is none. */
    static GuiGraphicsExtractor.Text text(String text) {
        return MC.gui.frame(0, 0).texts().stream().filter(d -> d.text().equals(text))
                .findFirst().orElseThrow(() -> new AssertionError("no text " + text + " on " + screen()));
    }

    /** A left click on the first text a frame draws as {@code text} (form rows and picker lists are drawn, not widgets). */
    static void clickText(String text) {
        GuiGraphicsExtractor.Text t = text(text);
        run("click " + (t.x() + 1) + " " + (t.y() + 1), "release " + (t.x() + 1) + " " + (t.y() + 1));
    }

    /** Opens the command form of {@code verb} (lookup, rollback, restore, purge) with its key, from no screen. */
    static void openForm(String verb) {
        MC.gui.setScreen(null);
        run("key key.cpg." + verb);
        ticks(1);
    }

    /** Sets a form row through its picker: the row, the picker's button, Done. */
    static void pick(String row, String button) {
        clickText(row);
        click(button);
        click("Done");
    }
}
